// Stand-in for the AndPermission SDK's activity Source (minified pn.a_2): only the members this app calls.
package pn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class a_2 {
    private final Activity activity;

    public a_2(Activity activity) {
        this.activity = activity;
    }

    public Context getContext() {
        return activity;
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
