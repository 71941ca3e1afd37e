// Stand-in for the ShareSDK (cn.sharesdk.framework): only the members this app calls.
package cn.sharesdk.framework;

/** What a platform stored about its last authorization (empty until one succeeds). */
public class PlatformDb {
    private final String platformName;
    private String token;
    private String userId;

    PlatformDb(String platformName) {
        this.platformName = platformName;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getPlatformNname() {
        return platformName;
    }
}
