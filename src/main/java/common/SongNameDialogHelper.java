package common;

import android.content.Context;
import android.widget.Toast;

/**
 * Short notices to the user (the player's mode changes): a toast.
 */
public class SongNameDialogHelper {

    /** duration: Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1). */
    public static Toast makeText(Context context, String text, int duration) {
        return Toast.makeText(context.getApplicationContext(), text, duration);
    }
}
