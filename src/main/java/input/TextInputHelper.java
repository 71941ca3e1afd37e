package input;

import com.quanevan.tyty.common.customView.InputDialog;

/**
 * Helpers for dialogs that ask for a text.
 */
public class TextInputHelper {
    /** Told of confirm (with the text entered) and of cancel (see InputDialog.OnInputListener). */
    public interface InputCallback extends InputDialog.OnInputListener {
    }
}
