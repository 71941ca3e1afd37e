package teachview;

import com.quanevan.common.UI.base.BaseView;

/**
 * The view of the teaching flow: which step is shown, and where the pages stand.
 */
public interface TeachFlowView extends BaseView {
    /** index is 1-based. */
    void showStep(int index, String title);

    /** page is 1-based, out of count. */
    void showPages(int page, int count);
}
