package share.rank;

import com.quanevan.service.social.model.eTimeScope;

/**
 * The words a rank shows for the period its stats cover, e.g. inside the "(…)" of a shared rank.
 */
public final class TimeScopeText {

    private TimeScopeText() {
    }

    /** The scope's name; empty when there is no scope. */
    public static String getText(eTimeScope scope) {
        return scope == null ? "" : scope.name();
    }
}
