package agcrequest;

import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.social.model.SAgcContent;
import com.quanevan.service.social.model.eAgcType;

import java.io.Serializable;

/**
 * What a new work (AGC) is made for: its title, the content it answers (id and type), its kind,
 * and, for a work recorded on video over a piece of music, the local music file and its title.
 * content is the work's content when it is already started.
 */
public class AgcRequestBuilder implements Serializable {
    public String title;
    public String contentId;
    public eContentType contentType;
    public eAgcType agcType;
    public boolean recordVideo;
    public String musicFile;
    public String musicTitle;
    public SAgcContent content;

    public static AgcRequestBuilder create(String title, String contentId, eContentType contentType, eAgcType agcType) {
        AgcRequestBuilder builder = new AgcRequestBuilder();
        builder.title = title;
        builder.contentId = contentId;
        builder.contentType = contentType;
        builder.agcType = agcType;
        return builder;
    }

    public static AgcRequestBuilder of(String title, String contentId, eContentType contentType, eAgcType agcType) {
        return create(title, contentId, contentType, agcType);
    }

    /** recordVideo: the work is recorded on video; musicFile and musicTitle: the music played with it (may be null). */
    public static AgcRequestBuilder createWithSource(String title, String contentId, eContentType contentType, eAgcType agcType,
                                                     boolean recordVideo, String musicFile, String musicTitle) {
        AgcRequestBuilder builder = create(title, contentId, contentType, agcType);
        builder.recordVideo = recordVideo;
        builder.musicFile = musicFile;
        builder.musicTitle = musicTitle;
        return builder;
    }

    public static AgcRequestBuilder ofMusic(String title, String contentId, eContentType contentType, eAgcType agcType,
                                            boolean recordVideo, String musicFile, String musicTitle) {
        return createWithSource(title, contentId, contentType, agcType, recordVideo, musicFile, musicTitle);
    }
}
