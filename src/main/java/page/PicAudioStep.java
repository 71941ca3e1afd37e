package page;

/**
 * A step of a lesson's teaching procedure that shows a picture while its audio plays (a
 * listen-and-read step), kept by the procedure's id.
 */
public class PicAudioStep {
    public final String procedureId;
    public String pictureUrl;
    public String audioUrl;

    public PicAudioStep(String procedureId) {
        this.procedureId = procedureId;
    }
}
