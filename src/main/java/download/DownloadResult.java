package download;

/**
 * A finished download: the URL it came from and the local file it was saved to (localPath;
 * filePath is the same path under the name other screens read).
 */
public class DownloadResult {
    public String url;
    public String localPath;
    public String filePath;

    public DownloadResult(String url, String localPath) {
        this.url = url;
        this.localPath = localPath;
        this.filePath = localPath;
    }
}
