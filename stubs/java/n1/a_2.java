// Stand-in for an analytics SDK's dialog-click hook (minified n1.a_2): only the members this app calls.
package n1;

import android.content.DialogInterface;

public class a_2 {
    /** Click tracking hook; records nothing here. */
    public static void f(DialogInterface dialog, int which) {
    }
}
