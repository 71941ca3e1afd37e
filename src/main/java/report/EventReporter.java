package report;

import android.content.Context;

import com.quanevan.common.app.AppTracker;

import java.util.Map;

import analytics.Analytics;

/**
 * Reports a usage event (its named values) to the app's usage log.
 */
public class EventReporter {

    public static void report(Context context, Map<String, Object> values) {
        Analytics.Params params = new Analytics.Params();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            params.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        AppTracker.instance.track(params);
    }
}
