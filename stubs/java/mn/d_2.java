// Stand-in for the AndPermission SDK's RequestExecutor (minified mn.d_2): only the members this app calls.
package mn;

public interface d_2 {
    void execute();

    void cancel();
}
