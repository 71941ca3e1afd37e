package features;

import com.quanevan.tyty.common.app.AppContext;

/**
 * Whether the homework lists offer the query-scope menu (mine or the whole class). It is on
 * unless the local setting turns it off.
 */
public class FeatureSwitch {
    private static final String KEY = "feature_query_scope";

    public static boolean isEnabled() {
        return AppContext.setting == null || !"0".equals(AppContext.setting.getStringValueByKey(KEY));
    }
}
