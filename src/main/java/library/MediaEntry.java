package library;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A video or picture attached to a student's remark: fileType "video" has the video and its
 * thumbnail, the others a picture.
 */
public class MediaEntry implements Serializable {
    public String fileType;
    public String videoUrl;
    public String thumbnailUrl;
    public String imageUrl;

    /** The picture; a video's thumbnail when it has no picture of its own. */
    public String getImageUrl() {
        return !TextUtils.isEmpty(imageUrl) ? imageUrl : thumbnailUrl;
    }
}
