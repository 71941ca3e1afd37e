// Stand-in for the AndPermission SDK's SettingService (minified mn.e_2): only the members this app calls.
package mn;

public interface e_2 {
    /** Opens the settings screen, with a result under requestCode. */
    void a(int requestCode);

    void cancel();
}
