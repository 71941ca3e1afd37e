package analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's usage statistics: each tracked event is written to the log with its parameters.
 */
public class Analytics {
    private static final String TAG = "Analytics";

    public void track(Params params) {
        Log.i(TAG, params.values.toString());
    }

    /** The named values of one tracked event. */
    public static class Params {
        final Map<String, String> values = new LinkedHashMap<>();

        public Params put(String key, String value) {
            values.put(key, value);
            return this;
        }
    }
}
