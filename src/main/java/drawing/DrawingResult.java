package drawing;

import java.io.Serializable;

/**
 * A drawing of the drawing board: the picture it was drawn on (background), the strokes alone
 * (drawing) and both flattened into one image (imagePath), all local paths. data and thumbnail
 * are the background and the drawing under the names some screens read.
 */
public class DrawingResult implements Serializable {
    public String background;
    public String drawing;
    public String imagePath;
    public String data;
    public String thumbnail;

    public DrawingResult(String background, String drawing) {
        this.background = background;
        this.drawing = drawing;
        this.data = background;
        this.thumbnail = drawing;
    }
}
