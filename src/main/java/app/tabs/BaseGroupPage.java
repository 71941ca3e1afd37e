package app.tabs;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.common.iRightBaseViewListener;

import java.util.EnumMap;
import java.util.Map;

import events.EventCallback;
import header.HeaderBinder;
import ui.base.BaseSubview;

/**
 * A page of a group screen (a tab or the right-hand pane): its layout (fragment_right_base unless
 * given) framed by an optional header bar, a row of column titles and a bottom bar. The page makes
 * its refreshable list or grid on demand, and hears its life in steps: onCreate, onInit,
 * onLoadView, onSetupView, initListView and onViewReady once the view is built; onVisibleChanged /
 * onUserVisible, onResumeRefresh, onPageStop, onDetach and onReleaseViews later.
 */
public class BaseGroupPage<V, P> extends BaseSubview<V, P> {
    /** The page is shown in a dialog rather than on a screen. */
    protected boolean isDialog;

    private LinearLayout frame;
    private FrameLayout headerContainer;
    private FrameLayout subHeaderContainer;
    private ColumnHeader columnHeader;
    private FrameLayout container;
    private FrameLayout bottomBar;
    private final Map<iRightBaseViewListener.eContentStyle, View> contentViews = new EnumMap<>(iRightBaseViewListener.eContentStyle.class);
    private boolean progressShown;
    private boolean shownBefore;

    public BaseGroupPage(BaseActivity activity) {
        this(activity, R.layout.fragment_right_base);
    }

    public BaseGroupPage(BaseActivity activity, int layoutId) {
        super(activity, layoutId);
        buildFrame(activity);
    }

    public BaseGroupPage(BaseActivity activity, boolean isDialog) {
        this(activity);
        this.isDialog = isDialog;
    }

    // ---------- the frame ----------

    /** The frame is there from the start, so bars can be set before the page is first shown. */
    private void buildFrame(Context context) {
        frame = new LinearLayout(context);
        frame.setOrientation(LinearLayout.VERTICAL);
        headerContainer = new FrameLayout(context);
        headerContainer.setVisibility(View.GONE);
        frame.addView(headerContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        subHeaderContainer = new FrameLayout(context);
        subHeaderContainer.setVisibility(View.GONE);
        frame.addView(subHeaderContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        columnHeader = new ColumnHeader(context);
        columnHeader.setVisibility(View.GONE);
        frame.addView(columnHeader, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container = new FrameLayout(context);
        frame.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        bottomBar = new FrameLayout(context);
        bottomBar.setVisibility(View.GONE);
        frame.addView(bottomBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** The page's layout goes into the frame: header, column titles, content, bottom bar. */
    @Override
    public void setRootView(View content) {
        if (content == null || content == frame || frame == null) {
            super.setRootView(content);
            return;
        }
        container.removeAllViews();
        container.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        super.setRootView(frame);
    }

    /** The page's view, made for parent on first attach. */
    protected View onCreateView(ViewGroup parent) {
        return getRootView();
    }

    /** The whole page: header, column titles, content and bottom bar. */
    public ViewGroup getRootLayout() {
        return frame;
    }

    /** The content area, which holds the page's layout. */
    public ViewGroup getContainer() {
        return container;
    }

    protected ViewGroup bindContainer() {
        return getContainer();
    }

    public View getView() {
        return getRootView();
    }

    public View getContentView() {
        return getRootView();
    }

    public Context getContext() {
        return getActivity();
    }

    public Context getHostContext() {
        return getActivity();
    }

    public Context getLayoutContext() {
        return getActivity();
    }

    public Context getViewContext() {
        return getActivity();
    }

    public BaseActivity activity() {
        return getActivity();
    }

    // ---------- the header bar ----------

    /** The binder's layout becomes the header bar. */
    public void setHeader(HeaderBinder binder) {
        setHeaderWithHeight(binder, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** The header bar is height pixels high. */
    public void setHeaderWithHeight(HeaderBinder binder, int height) {
        bindInto(headerContainer, binder, height);
    }

    public void setMainHeader(HeaderBinder binder) {
        setHeader(binder);
    }

    /** The binder's layout becomes the second bar, under the header bar. */
    public void setSubHeader(HeaderBinder binder) {
        bindInto(subHeaderContainer, binder, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void addSecondaryHeader(HeaderBinder binder) {
        setSubHeader(binder);
    }

    private static void bindInto(FrameLayout area, HeaderBinder binder, int height) {
        area.removeAllViews();
        View bar = LayoutInflater.from(area.getContext()).inflate(binder.getLayoutId(), area, false);
        area.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        area.setVisibility(View.VISIBLE);
        binder.bindView(bar);
    }

    public void setTitleBar(HeaderBinder titleBar) {
        setHeader(titleBar);
    }

    public void addHeaderBuilder(HeaderBinder builder) {
        setHeader(builder);
    }

    /** The header bar shows the builder's tabs. */
    public void setupTabs(HeaderBinder tabMenuBuilder) {
        setHeader(tabMenuBuilder);
    }

    // ---------- the bottom bar ----------

    /**
     * The layout is put in the bottom bar through a ViewStub, which is returned inflated: showing
     * or hiding the stub shows or hides the layout.
     */
    public ViewStub inflateStub(int layoutId) {
        ViewStub stub = new ViewStub(bottomBar.getContext(), layoutId);
        bottomBar.addView(stub);
        bottomBar.setVisibility(View.VISIBLE);
        stub.inflate();
        return stub;
    }

    /** The builder's button goes in the bottom bar. */
    public void addButtonBuilder(HeaderBinder buttonBuilder) {
        View view = LayoutInflater.from(bottomBar.getContext()).inflate(buttonBuilder.getLayoutId(), bottomBar, false);
        bottomBar.addView(view);
        bottomBar.setVisibility(View.VISIBLE);
        buttonBuilder.bindView(view);
    }

    /** The bar becomes the page's bottom bar. */
    public void setBottomBar(HeaderBinder bar) {
        bottomBar.removeAllViews();
        addButtonBuilder(bar);
    }

    // ---------- column titles ----------

    /** The row of column titles above the list. */
    public ColumnHeader getColumnHeader() {
        return columnHeader;
    }

    /** A column title taking weight of the row's width; returns its view. */
    public TextView addColumn(String title, float weight) {
        TextView column = new TextView(columnHeader.getContext());
        column.setText(title);
        column.setGravity(Gravity.CENTER);
        column.setTextColor(columnHeader.getResources().getColor(R.color.ls_color_gray));
        int pad = Math.round(10 * columnHeader.getResources().getDisplayMetrics().density);
        column.setPadding(0, pad, 0, pad);
        columnHeader.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        columnHeader.setVisibility(View.VISIBLE);
        return column;
    }

    /** weight given as text, such as "19". */
    public TextView addColumn(String title, String weight) {
        return addColumn(title, Float.parseFloat(weight));
    }

    /** A column title that can be tapped, such as a filter. */
    public TextView addClickableColumn(String title, float weight, View.OnClickListener listener) {
        TextView column = addColumn(title, weight);
        column.setOnClickListener(listener);
        return column;
    }

    public TextView addClickableColumn(String title, String weight, View.OnClickListener listener) {
        return addClickableColumn(title, Float.parseFloat(weight), listener);
    }

    public TextView addHeaderColumn(String title, float weight) {
        return addColumn(title, weight);
    }

    public TextView addHeaderTab(String title, float weight) {
        return addColumn(title, weight);
    }

    /** A tappable column title with drawables to its left and right (0 for none). */
    public TextView addHeaderButton(String title, float weight, int leftDrawable, int rightDrawable, View.OnClickListener listener) {
        TextView column = addClickableColumn(title, weight, listener);
        column.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, 0, rightDrawable, 0);
        return column;
    }

    /** A column title from a string resource. */
    public TextView addDescription(int titleRes, float weight) {
        return addColumn(getActivity().getString(titleRes), weight);
    }

    /** Lays the column titles out again after they changed. */
    public void refreshDescriptions() {
        columnHeader.setVisibility(columnHeader.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        columnHeader.requestLayout();
    }

    // ---------- the refreshable content ----------

    /**
     * The page's pull-to-refresh list or grid, made from the layout's stub the first time it is
     * asked for.
     */
    public View createContentView(iRightBaseViewListener.eContentStyle style) {
        View view = contentViews.get(style);
        if (view != null) {
            return view;
        }
        boolean grid = style == iRightBaseViewListener.eContentStyle.ePullToRefreshGrid;
        View stub = container.findViewById(grid ? R.id.gridview_stub : R.id.listview_stub);
        int layout = grid ? R.layout.base_search_grid_fragment : R.layout.brf_pulltorefresh_listview;
        View inflated;
        if (stub instanceof ViewStub) {
            ((ViewStub) stub).setLayoutResource(layout);
            inflated = ((ViewStub) stub).inflate();
        } else {
            // A layout without the stub gets the content laid over it.
            inflated = LayoutInflater.from(container.getContext()).inflate(layout, container, false);
            container.addView(inflated);
        }
        view = inflated.findViewById(grid ? R.id.base_search_grid_fragment_grid : R.id.listview_fbr);
        contentViews.put(style, view);
        return view;
    }

    public View findContentView(iRightBaseViewListener.eContentStyle style) {
        return createContentView(style);
    }

    public View getContentView(iRightBaseViewListener.eContentStyle style) {
        return createContentView(style);
    }

    public View createContent(iRightBaseViewListener.eContentStyle style) {
        return createContentView(style);
    }

    public View findViewByKey(iRightBaseViewListener.eContentStyle style) {
        return createContentView(style);
    }

    // ---------- helpers ----------

    public void setViewVisible(View view, boolean visible) {
        setViewShown(view, visible);
    }

    /** A tab's label from a string resource. */
    public void setTabTextRes(TextView tab, int textRes) {
        setTextRes(tab, textRes);
    }

    /** The callback hears each of the events, on the main thread, until the page is destroyed. */
    public void registerEventListener(EventCallback callback, int... eventIds) {
        for (int id : eventIds) {
            registerEvent(id, callback);
        }
    }

    public void registerEventListener(int eventId, EventCallback callback) {
        registerEvent(eventId, callback);
    }

    public void addSignalListener(int eventId, EventCallback callback) {
        registerEvent(eventId, callback);
    }

    /** The page can act: its screen is alive and no blocking load is running. */
    public boolean canOperate() {
        return getActivity() != null && getActivity().isAlive() && !progressShown;
    }

    public void showProgressDialog() {
        progressShown = true;
        showLoading();
    }

    public void dismissProgressDialog() {
        progressShown = false;
        hideLoading();
    }

    /** A load the page waited for is over. */
    public void onLoadFinished() {
        dismissProgressDialog();
    }

    /** Reloads the page's content. */
    public void refresh() {
        onRefresh();
    }

    // ---------- life ----------

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        onCreate();
        onInit();
        onLoadView();
        onSetupView();
        initListView();
        onViewReady();
    }

    protected void onCreate() {
    }

    protected void onInit() {
    }

    protected void onLoadView() {
    }

    protected void onSetupView() {
    }

    protected void initListView() {
    }

    public void onViewReady() {
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        onVisibleChanged(visible);
        onUserVisible(visible);
        if (visible) {
            boolean isFirst = !shownBefore;
            shownBefore = true;
            onShow(isFirst);
            onResumeRefresh();
        }
    }

    /** The page is shown; isFirst the first time it is. */
    public void onShow(boolean isFirst) {
    }

    public void onVisibleChanged(boolean visible) {
    }

    public void onUserVisible(boolean visibleToUser) {
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeRefresh();
    }

    /** The page is shown again and may bring its content up to date. */
    public void onResumeRefresh() {
    }

    @Override
    public void onStop() {
        super.onStop();
        onPageStop();
    }

    public void onPageStop() {
    }

    @Override
    public void onDetachView() {
        super.onDetachView();
        onDetach();
    }

    public void onDetach() {
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        onReleaseViews();
    }

    public void onReleaseViews() {
    }

    /** The row of column titles. */
    public static class ColumnHeader extends LinearLayout {
        public ColumnHeader(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
        }

        public void setHeaderBackground(int drawableRes) {
            setBackgroundResource(drawableRes);
        }
    }
}
