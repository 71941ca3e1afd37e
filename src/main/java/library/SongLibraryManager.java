package library;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One student of a lecture, as the remark dialog gets him: who he is and the photos and videos
 * taken of him in class.
 */
public class SongLibraryManager implements Serializable {
    public String studentId;
    public String studentName;
    public List<MediaEntry> mediaList = new ArrayList<>();
}
