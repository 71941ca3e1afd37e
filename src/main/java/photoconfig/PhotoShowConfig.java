package photoconfig;

import java.io.Serializable;

/**
 * The settings a picture-book page is shown with, as its host gives them.
 */
public class PhotoShowConfig implements Serializable {
}
