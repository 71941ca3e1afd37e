package library;

import android.text.TextUtils;

/**
 * The institution's own material (song) library of a subject, as the server configures it: which
 * library it is, and whether audio materials may be used from it.
 */
public class MaterialLibrary {
    public String libraryId;
    public String title;
    public boolean audioEnabled = true;

    /** A library is set up to pick from. */
    public boolean isReady() {
        return !TextUtils.isEmpty(libraryId);
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }
}
