// Stand-in for the AndPermission SDK's Rationale (minified mn.b_2): only the members this app calls.
package mn;

import android.content.Context;

import java.util.List;

public interface b_2 {
    void a(Context context, List<String> permissions, d_2 executor);
}
