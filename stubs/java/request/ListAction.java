// Stand-in for the AndPermission SDK's list action (minified package "request"): only the members this app calls.
package request;

import java.util.List;

public interface ListAction {
    void execute(List<String> permissions);
}
