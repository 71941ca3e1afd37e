package prepare;

import com.quanevan.common.UI.base.BaseView;

/**
 * The lesson-preparation screen as its presenter sees it.
 */
public interface PrepareView extends BaseView {
}
