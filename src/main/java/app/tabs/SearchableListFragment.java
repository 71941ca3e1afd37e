/*
 * Pages that inflate either a pull-to-refresh grid or list into their root view according to the
 * requested content style, with the search button hidden in both cases. The constructors mirror
 * the base page's, and the three-argument form also records whether the page is shown as a dialog,
 * which changes the grid's column count and styling.
 */
package app.tabs;

import android.view.View;
import android.view.ViewStub;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.SearchButton;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.common.iRightBaseViewListener;

import resources.ResourceUtil;

import uikit.ActivityTracker;

public class SearchableListFragment extends BaseGroupPage {

    protected SearchButton searchButton;

	/**
	 * Inflates from a ViewStub, which can be inflated only once, so each style can be created at
	 * most once per root view.
	 */
	public PullToRefreshAdapterViewBase createRefreshView(iRightBaseViewListener.eContentStyle type) {

		if (type == iRightBaseViewListener.eContentStyle.ePullToRefreshGrid) {
			ViewStub viewStub = (ViewStub) getRootView().findViewById(R.id.gridview_stub);
			viewStub.setLayoutResource(R.layout.base_search_grid_fragment);
			viewStub.inflate();

			PullToRefreshGridView mGridView = (PullToRefreshGridView) getRootView().findViewById(R.id.base_search_grid_fragment_grid);
			// Portrait uses 3 columns; landscape uses 5 in a dialog and 4 otherwise.
			mGridView.getRefreshableView().setNumColumns(AppContext.isPortrait() ? 3 : (this.isDialog ? 5 : 4));

			if(this.isDialog){
				// Dialog grids take their spacing from ResourceUtil instead of the settings below.
				ResourceUtil.setupDialogGrid(mGridView.getRefreshableView());
			}else {
				mGridView.getRefreshableView().setVerticalSpacing(ActivityTracker.getDimensionPixelSize(getActivity(), R.dimen.grid_cell_divider_height));
				mGridView.getRefreshableView().setColumnWidth(AppContext.isPortrait() ? 3 : 4);
			}

			// Looked up from the whole root view in both branches, so the layouts share this id.
			searchButton = (SearchButton) getRootView().findViewById(R.id.base_search_grid_fragment_search_btn);
			searchButton.setVisibility(View.GONE);
			return mGridView;
		} else {
			ViewStub viewStub2 = (ViewStub) getRootView().findViewById(R.id.listview_stub);
			viewStub2.setLayoutResource(R.layout.brf_pulltorefresh_listview);
			viewStub2.inflate();
			PullToRefreshListView myListView = (PullToRefreshListView) getRootView().findViewById(R.id.listview_fbr);

			searchButton = (SearchButton) getRootView().findViewById(R.id.base_search_grid_fragment_search_btn);
			searchButton.setVisibility(View.GONE);
			return myListView;
		}
	}

	public SearchableListFragment(BaseActivity context) {
		super(context);
	}

    public SearchableListFragment(BaseActivity context, int pageId) {
        super(context, pageId);
    }
	public SearchableListFragment(BaseActivity activity, int fragmentId, boolean isDialog) {
		super(activity, fragmentId);
		// isDialog is assigned only after super(...) has returned.
		this.isDialog = isDialog;
	}
}
