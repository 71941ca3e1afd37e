package books;

import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The books chosen for a serial task (their media ids and titles, in order), carried between
 * screens in a Bundle.
 */
public class SelectedBooks implements Serializable {
    private static final String KEY_IDS = "selected_book_ids";
    private static final String KEY_TITLES = "selected_book_titles";

    public final ArrayList<String> mediaIds = new ArrayList<>();
    public final ArrayList<String> titles = new ArrayList<>();

    /** The books in the bundle; none for a missing bundle. */
    public static SelectedBooks fromBundle(Bundle bundle) {
        SelectedBooks books = new SelectedBooks();
        if (bundle != null) {
            ArrayList<String> ids = bundle.getStringArrayList(KEY_IDS);
            ArrayList<String> names = bundle.getStringArrayList(KEY_TITLES);
            if (ids != null) {
                books.mediaIds.addAll(ids);
            }
            if (names != null) {
                books.titles.addAll(names);
            }
        }
        return books;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(KEY_IDS, new ArrayList<>(mediaIds));
        bundle.putStringArrayList(KEY_TITLES, new ArrayList<>(titles));
        return bundle;
    }
}
