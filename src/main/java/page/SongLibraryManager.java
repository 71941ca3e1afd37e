package page;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds the pages of a tabbed screen to the screen that hosts them.
 */
public class SongLibraryManager {
    private final Activity host;
    private final List<Object> pages = new ArrayList<>();

    public SongLibraryManager(Activity host) {
        this.host = host;
    }

    public void bindView(Object page) {
        if (page != null && !pages.contains(page)) {
            pages.add(page);
        }
    }
}
