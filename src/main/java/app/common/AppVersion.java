/*
 * Parses a dotted version string into four integer parts, keeps the raw text, and derives one long
 * code from the parts; compareTo and format read the parts only.
 */
package app.common;

public class AppVersion {
    public int major = 0;
    public int minor = 0;
    public int patch = 0;
    public int build = 0;

    public String versionText;
    public Long code;

    public AppVersion(String versionText) {
        parse(versionText);
    }

    /**
     * Returns the difference of the first part that differs, so only the sign matters: 1.2 against
     * 1.5 gives -3.
     */
    public int compareTo(AppVersion other) {
        if (this.major != other.major)
            return this.major - other.major;
        if (this.minor != other.minor)
            return this.minor - other.minor;
        if (this.patch != other.patch)
            return this.patch - other.patch;
        if (this.build != other.build)
            return this.build - other.build;
        return 0;
    }

    /**
     * A part that is not an integer, such as the empty middle of "1..2", prints the stack trace
     * and counts as 0.
     */
    public int parsePart(String text) {
        int ret = 0;
        try {
            ret = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void parse(String versionText) {
        major = 0;
        minor = 0;
        patch = 0;
        build = 0;
        this.versionText = versionText;
        // Null or empty text sets code to null and returns before computeCode, as on a new
        // instance.
        if (versionText == null || versionText.isEmpty()) {
            code = null;
            return;
        }

        // Parts past the fourth are ignored, and "2.5" leaves patch and build at 0.
        String[] splits = versionText.split("\\.");
        if (splits != null) {
            if (splits.length > 0) {
                major = parsePart(splits[0].trim());
            }
            if (splits.length > 1) {
                minor = parsePart(splits[1].trim());
            }
            if (splits.length > 2) {
                patch = parsePart(splits[2].trim());
            }
            if (splits.length > 3) {
                build = parsePart(splits[3].trim());
            }
        }

        computeCode();
    }

    private void computeCode() {
        code = build + patch * 1000000L + minor * 1000000L * 100L + major * 1000000L
                * 100L * 100L;
    }

    public String format() {
        return major + "." + minor + "." + patch + "." + build;
    }
}
