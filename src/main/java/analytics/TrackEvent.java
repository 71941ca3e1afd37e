package analytics;

/**
 * A tracked usage event of the app.
 */
public class TrackEvent {

    /** The named values of one event; put can be chained. */
    public static class EventParams extends Analytics.Params {
        @Override
        public EventParams put(String key, String value) {
            super.put(key, value);
            return this;
        }
    }
}
