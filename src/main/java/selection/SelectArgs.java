package selection;

import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.SMedia;
import com.quanevan.service.media.model.eVoiceAssessType;
import com.quanevan.service.social.model.SShare;
import com.quanevan.service.social.model.TeachingMaterialInfo;
import com.quanevan.service.social.model.eBookType;

import java.io.Serializable;
import java.util.List;

/**
 * The content a picker handed over, whether it was picked as a book (SMedia) or as a share: what
 * the next step (lesson list, homework, sending) needs of it.
 */
public class SelectArgs implements Serializable {
    public String mediaId;
    public String contentId;
    public String title;
    public eContentType contentType;
    public eBookType bookType;
    public eVoiceAssessType voiceAssessType;
    public String sourceContentId;
    public eContentType sourceContentType;
    public String photoUrl;
    public int lessonCount;
    /** The teaching materials an exam book is limited to; null for other content. */
    public List<TeachingMaterialInfo> teachingMaterials;
    public String materialInfo;

    public static SelectArgs fromMedia(SMedia media) {
        SelectArgs args = new SelectArgs();
        args.mediaId = media.mediaId;
        args.contentId = media.mediaId;
        args.title = media.title;
        args.contentType = media.contentType;
        args.bookType = media.bookType;
        args.teachingMaterials = media.teachingMaterials;
        return args;
    }

    public static SelectArgs fromShare(SShare share) {
        SelectArgs args = new SelectArgs();
        args.mediaId = share.mediaId;
        args.contentId = share.mediaId;
        args.title = share.title;
        args.contentType = share.contentType;
        args.bookType = share.bookType;
        args.sourceContentId = share.sourceContentId;
        args.sourceContentType = share.sourceContentType;
        args.photoUrl = share.snapshotUrl;
        args.lessonCount = share.lessonCount;
        return args;
    }

    /** A share of the picked content, as the playlist takes it. */
    public SShare toShare() {
        SShare share = new SShare();
        share.mediaId = mediaId;
        share.title = title;
        share.contentType = contentType;
        share.bookType = bookType;
        share.sourceContentId = sourceContentId;
        share.sourceContentType = sourceContentType;
        share.snapshotUrl = photoUrl;
        share.lessonCount = lessonCount;
        return share;
    }
}
