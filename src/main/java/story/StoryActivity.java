package story;

import com.quanevan.tyty.common.activity.ExtrasActivity;

/**
 * The screen that plays or edits a story (a lesson's content) once StoryLoader has loaded it:
 * opened with the share (JSON), how it is loaded, shown and opened, and the mode (play, edit,
 * preview).
 */
public class StoryActivity extends ExtrasActivity {
    public static final String EXTRA_SHARE = "share";
    public static final String EXTRA_LOAD_TYPE = "loadType";
    public static final String EXTRA_SHOW_TYPE = "showType";
    public static final String EXTRA_OPEN_TYPE = "openType";
    public static final String EXTRA_MODE = "mode";
}
