/*
 * Builds a two-part table: a horizontal strip of title cells for the first assignment's group
 * elements, above a vertical list of rows served by an outside adapter, all inside a
 * pull-to-refresh layout. setAssignmentList fills the strip. After the next layout pass, a
 * one-shot global-layout listener measures the laid-out title cells and appends their widths to
 * itemWidths. The title adapter gets that list when it is built, and the row adapter is handed the
 * same list object, so both redraw with matching column widths. setRightContentAdapter has to run
 * before that pass, and setAssignmentList needs a list with at least one item.
 */
package com.quanevan.tyty.inst.customView.MultScrollView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanevan.common.app.eLan;
import com.quanevan.service.media.model.SElement;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.ui.base.LSDividerItemDecoration;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.customView.recycleview.WrapLinearLayoutManager;
import com.quanevan.tyty.inst.ui.adapter.CheckHomeworkRightNewAdapter;
import com.quanevan.tyty.inst.ui.adapter.CheckTaskRightTitleRecycleAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import library.SongLibraryManager;

import callback.ResultCallback;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import layout.LayoutSelector;

import resources.ResourceUtil;

import assignment.AssignmentItem;

import config.ISystemConfigManager;

public class MultDirectionView extends LinearLayout {

    private View rootView = null;
    private Context context = null;

    private RelativeLayout allTitleContainer;//右边所有title的layout
    private RecyclerView titleRecycler;// 右边题列表
    private LinearLayout leftTitleContainer;//左边所有title的layout
    private RecyclerView rightContentRecycler;//重点recyclerView
    private SmartRefreshLayout refreshLayout;

    /**
     * Only the first entry's group.elements feeds the title strip; it is stored by
     * setAssignmentList and handed back as is by getAssignmentList.
     */
    private List<AssignmentItem> assignmentList = null;
    private CheckHomeworkRightNewAdapter rightContentAdapter;
    /**
     * Created lazily on the first updateTitleList call; later calls only swap its elements.
     */
    private CheckTaskRightTitleRecycleAdapter titleAdapter;

    // 所有需要显示的item的width
    private List<Integer> itemWidths = new ArrayList<>();
    // 每个item的固定width
    private int titleItemWidth = AppContext.lsBase.screenAdapter.config().scaleWidth(459);
    /**
     * These fixed sizes go through the screen adapter config, so they scale with the device
     * screen.
     */
    private int rightItemWidth = AppContext.lsBase.screenAdapter.config().scaleWidth(306);
    // 每个item的分割线宽度
    private int dividerWidth = AppContext.lsBase.screenAdapter.config().scaleSize(100);

    private SongLibraryManager helper = new SongLibraryManager();

    public MultDirectionView(Context context) {
        this(context, null);
    }

    public MultDirectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // One of two layouts, chosen by LayoutSelector, is inflated straight into this view, so
        // initViews looks up children through rootView.
        rootView = LayoutInflater.from(context).inflate(LayoutSelector.selectLayout(R.layout.custom_mult_scrollview, R.layout.custom_mult_scrollview_port), this);

        initViews();
    }

    /**
     * 计算title列表的每一项需要显示的宽度
     */
    private void computeItemWidths(RecyclerView recycler, int measuredWidth, List<SElement> elements, CheckTaskRightTitleRecycleAdapter adapter) {
        // With no elements or an unmeasured strip nothing is recorded, and itemWidths stays empty.
        if (elements == null || elements.isEmpty() || measuredWidth <= 0) return;

        ISystemConfigManager config = AppContext.lsBase.screenAdapter.config();
        // This local value shadows the field dividerWidth; here the gap between two title cells
        // counts as one scaled unit.
        final int dividerWidth = config.scaleWidth(1);// 分隔符item的width为1
        // Only children currently laid out are counted, so titles outside the visible strip are
        // not part of the sum.
        int childCount = recycler.getChildCount();// 子child的数量
        if (childCount <= 0) return;
        int firstChildWidth = recycler.getChildAt(0).getMeasuredWidth();// 第一个child的宽度是固定值
        if (firstChildWidth == 0) return;

        // 计算所有child的真实宽度，childCount - 1 为 所有 分割线 的数量
        int childrenWidth = 0;
        for (int i =0; i<childCount;i++){
            childrenWidth = childrenWidth+recycler.getChildAt(i).getMeasuredWidth();
        }
        // Example: three cells of 200, 100 and 100 with a divider of 1 give 400 + 1 * 2 = 402.
        int titleWidth = childrenWidth + dividerWidth * (childCount - 1);
        int childSize = elements.size();
        // When the titles are wider than the strip, no widths are recorded here.
        if (measuredWidth >= titleWidth) {
            // 当前测量宽度不小于title的总宽度，需要把多余的宽度按比例分摊到第一个之后的每一个child上
            itemWidths.add(firstChildWidth);
            // The ratio stretches every cell after the first so they fill the space left after the
            // first cell. Example: measuredWidth 1000 and titleWidth 402 with a first cell of 200
            // give 800 / 202 ≈ 3.9604, so the cells become 200, 396 and 396. With only the first
            // cell present the ratio is 0.
            double averageWidth = titleWidth > firstChildWidth ? new BigDecimal(measuredWidth - firstChildWidth).divide(new BigDecimal(titleWidth - firstChildWidth), 10, RoundingMode.HALF_UP).doubleValue() : 0;
            for (int i = 1; i < childCount; i++) {
                double addWidth = averageWidth * recycler.getChildAt(i).getMeasuredWidth();
                itemWidths.add((int) Math.round(addWidth));
            }

            // rightContentAdapter is used here without a null check, so setRightContentAdapter
            // must have run before this layout pass.
            adapter.notifyDataSetChanged();
            // The rows' cells take the same widths, so each sits under its title.
            rightContentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新title数据
     */
    private void updateTitleList() {
        // assignmentList must be non-null and non-empty here, because its first item is read
        // before the emptiness check further down.
        if (titleAdapter == null) {//列表创建
            // The divider decoration goes on only when there are at least two titles, and only
            // once, because this branch runs only while titleAdapter is still null.
            if (assignmentList.get(0).group.elements.size() > 1) {
                LSDividerItemDecoration itemDecoration = new LSDividerItemDecoration(0, 1, ResourceUtil.getColor(R.color.ls_new_color_line))
                        .configure(assignmentList.get(0).group.elements.size(), true, false, false);
                titleRecycler.addItemDecoration(itemDecoration);
            }
            // Taps on title cells are accepted but trigger nothing.
            ResultCallback<Integer> clickListener = new ResultCallback<Integer>() {
                @Override
                public void onResult(Integer position) {
                }
            };
            // itemWidths is usually still empty at this point; computeItemWidths fills it after
            // layout.
            titleAdapter = new CheckTaskRightTitleRecycleAdapter(assignmentList.get(0).group.elements, itemWidths, clickListener);
            titleRecycler.setAdapter(titleAdapter);
        } else {
            titleAdapter.setElements(assignmentList.get(0).group.elements);
            titleAdapter.notifyDataSetChanged();
        }

        // Widths are computed once: after itemWidths has entries, later title updates keep the old
        // widths.
        if (itemWidths.isEmpty()) {
            if (assignmentList != null && !assignmentList.isEmpty() && !assignmentList.get(0).group.elements.isEmpty()) {
                titleRecycler.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int measuredWidth = titleRecycler.getMeasuredWidth();
                        if (!assignmentList.isEmpty() && !assignmentList.get(0).group.elements.isEmpty()) {
                            computeItemWidths(titleRecycler, measuredWidth, assignmentList.get(0).group.elements, titleAdapter);
                        }
                        // The listener removes itself after its first call, even when
                        // computeItemWidths recorded nothing, so no second attempt happens on its
                        // own.
                        titleRecycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        }
    }

    private void initViews() {
        allTitleContainer = rootView.findViewById(R.id.all_title_container);
        ((TextView) (rootView.findViewById(R.id.left_title_rank_tv))).setText(ResourceUtil.getString(R.string.description_x_hao));
        if (AppContext.settings.language != eLan.ch) {
            ((TextView) (rootView.findViewById(R.id.left_title_rank_tv))).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    AppContext.lsBase.screenAdapter.textScaler().scale(context.getResources().getDimensionPixelOffset(R.dimen.text_content_small_font)));
        }
        ((TextView) (rootView.findViewById(R.id.left_title_stuName_tv))).setText(ResourceUtil.getString(R.string.description_x_yuan));

        leftTitleContainer = rootView.findViewById(R.id.left_title_container);
        // Stays hidden until setAssignmentList supplies data.
        leftTitleContainer.setVisibility(GONE);

        rightContentRecycler = rootView.findViewById(R.id.rv_rightcontent);
        WrapLinearLayoutManager rightLayoutManager = new WrapLinearLayoutManager(context);
        rightContentRecycler.setLayoutManager(rightLayoutManager);
        if (!AppContext.hideListDividers()) {
            rightContentRecycler.addItemDecoration(new LSDividerItemDecoration(1, 8, 0));
        }
        // 下拉刷新过程中拦截列表的触摸事件
        rightContentRecycler.setOnTouchListener((arg0, arg1) -> {
            if (refreshLayout == null) {
                return false;
            } else {
                // Returning true consumes the touch so the rows cannot scroll during a refresh;
                // without a refresh layout every touch passes through.
                if (refreshLayout.getState() == RefreshState.Refreshing) {
                    return true;
                }
            }
            return false;
        });

        titleRecycler = rootView.findViewById(R.id.recy_rightitle);
        // 需要设置adapter后再去测量宽度等属性
        WrapLinearLayoutManager titleLayoutManager = new WrapLinearLayoutManager(context);
        titleLayoutManager.setOrientation(HORIZONTAL);
        // The strip uses its own horizontal manager; the widths are measured only after
        // setAssignmentList has set the adapter.
        titleRecycler.setLayoutManager(titleLayoutManager);
        refreshLayout = rootView.findViewById(R.id.smart_refresh);
    }

    public void setAssignmentList(List<AssignmentItem> assignmentList) {
        this.assignmentList = assignmentList;
        updateTitleList();
        // Runs after updateTitleList, so a list without items fails before the left titles are
        // shown.
        leftTitleContainer.setVisibility(VISIBLE);
    }

    /**
     * 右侧内容
     */
    public void setRightContentAdapter(CheckHomeworkRightNewAdapter adapter) {
        rightContentAdapter = adapter;
        // The adapter gets the same list object, so the widths that computeItemWidths appends
        // later reach the rows without being copied.
        adapter.itemWidths = itemWidths;
        rightContentRecycler.setAdapter(rightContentAdapter);
        rightContentRecycler.setHasFixedSize(true);
        // Keeps up to 50 off-screen rows bound so scrolling back does not rebind them.
        rightContentRecycler.setItemViewCacheSize(50);
        //把view的绘图缓存到内存
        rightContentRecycler.setDrawingCacheEnabled(true);
        rightContentRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }

    public RelativeLayout getAllTitleContainer() {
        return allTitleContainer;
    }

    public List<AssignmentItem> getAssignmentList() {
        return assignmentList;
    }

    public LinearLayout getLeftTitleContainer() {
        return leftTitleContainer;
    }

    public SmartRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    public RecyclerView getTitleRecyclerView() {
        return titleRecycler;
    }

    public void setRightContentData(List<AssignmentItem> list) {
        // setRightContentAdapter must have been called first, because rightContentAdapter is used
        // here without a null check.
        rightContentAdapter.setNewData(list);
    }

}
