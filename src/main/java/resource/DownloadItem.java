package resource;

import java.io.Serializable;

/**
 * One file to download, by its address.
 */
public class DownloadItem implements Serializable {
    public final String url;

    public DownloadItem(String url) {
        this.url = url;
    }
}
