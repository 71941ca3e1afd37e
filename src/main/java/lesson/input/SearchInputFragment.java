/*
 * Shows a single-tab search pane whose one text button turns a filter on a SearchInputView on and
 * off. With no filter active, a click opens a text input dialog, and the entered text becomes the
 * filter. With a filter active, a click clears it to the empty string. filterActive and the button
 * label change together, so the next click knows which branch to take.
 */
package lesson.input;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.customView.ColorFiltButton;
import com.quanevan.tyty.common.customView.TextInputDialog;
import com.quanevan.tyty.inst.R;

import app.tabs.TabFragment;

import resources.ResourceUtil;

import tracking.ClickTracker;

public class SearchInputFragment extends TabFragment {

    private final String userId;
    private SearchInputView adapter;
    private boolean filterActive;
    private final String tag;
    private boolean editable;

    public SearchInputFragment(BaseActivity activity, String userId, String tag, boolean b) {
        super(activity);
        this.userId = userId;
        this.tag = tag;
        this.editable = b;
    }

    private void resetButton(ColorFiltButton btnSousuo) {
        this.filterActive = false;
        ResourceUtil.setText(btnSousuo, R.string.button_s_suo);
        adapter.setFilter("");
    }

    protected void toggleInput(ColorFiltButton btnSousuo) {
        if (this.filterActive) {
            resetButton(btnSousuo);
        } else {
            // The dialog starts with empty text. If its callback is never invoked, filterActive
            // stays false and the label is unchanged.
            new TextInputDialog(getBaseActivity(), ResourceUtil.getString(R.string.button_s_suo), "", ResourceUtil.getString(R.string.description_qsrkbmc), (s) -> applyInput(btnSousuo, s)).show();
        }
    }

    private void applyInput(ColorFiltButton btnSousuo, String s) {
        this.filterActive = true;
        ResourceUtil.setText(btnSousuo, R.string.button_q_xiao);
        adapter.setFilter(s);
    }

    @Override
    public void initTabs() {
        setContainerBackground(new ColorDrawable(0));
        getTabMenu().setVisibility(View.GONE);
        // The adapter is created before the button below gets its listener, so every click finds
        // it non-null.
        this.adapter = new SearchInputView(getBaseActivity(), userId, editable);
        addTab(tag, adapter);

        ColorFiltButton c = this.createTextButton(R.string.button_s_suo);
        c.setOnClickListener(v -> {
            ClickTracker.onClick(v);
            toggleInput(c);
        });
    }
}
