/*
 * Shows a hidden overlay that lists category strings inside a given parent view and reports the
 * tapped entry to a listener. The constructor inflates the view, can resize its container, and
 * attaches it to the parent. It then makes taps on the close button or the backdrop hide it, and
 * binds a RecyclerView whose data source returns the whole category list in one call. show records
 * which row to highlight, reloads the rows and makes the overlay visible. Tapping a row hides the
 * overlay, stores that row as selected, redraws and forwards the tap to the listener.
 */
package com.quanevan.tyty.inst.ui.select.media;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import adapters.SelectionAdapter;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.ColorFiltImageView;
import com.quanevan.tyty.common.model.UserSelectable;
import com.quanevan.tyty.common.model.DataCallback;
import com.quanevan.tyty.common.ui.base.RecyclerAdapterBase;
import com.quanevan.tyty.common.ui.base.RecyclerViewBinder;
import com.quanevan.tyty.common.ui.base.ViewHolderBase;
import com.quanevan.tyty.inst.R;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.List;

import tracking.ClickTracker;
import resources.ResourceUtil;

public class BookCategoryPopup {
    private BaseActivity activity;
    private RecyclerViewBinder recyclerBinder;
    private List<String> categories = new ArrayList<>();

    private int layoutResId;
    private View popupView;
    private ViewGroup parentGroup;
    private ColorFiltImageView closeButton;
    private int containerHeight;
    private AutoRelativeLayout categoryContainer;

    /**
     * Called unguarded on every row tap, so setItemListener must run before the overlay is first
     * shown.
     */
    private RecyclerAdapterBase.OnItemClickListener itemListener;

    public BookCategoryPopup(BaseActivity activity, ViewGroup parentGroup, int containerHeight) {
        this(activity, R.layout.select_book_category_popup_view, parentGroup, new ArrayList<>(), containerHeight);
    }

    public BookCategoryPopup(BaseActivity activity, ViewGroup parentGroup, List<String> categories, int containerHeight) {
        this(activity, R.layout.select_book_category_popup_view, parentGroup, categories, containerHeight);
    }

    /**
     * setup runs from the constructor, so the view is already inflated and attached to parentGroup
     * once construction returns.
     */
    private BookCategoryPopup(BaseActivity activity, int layoutResId, ViewGroup parentGroup, List<String> categories, int containerHeight) {
        this.activity = activity;
        this.layoutResId = layoutResId;
        this.parentGroup = parentGroup;
        this.categories = categories;
        this.containerHeight = containerHeight;
        setup();
    }

    private void setup() {
        initViews();
        initRecyclerView();
    }

    /**
     * Read by onBindItem for each row. show sets it and row taps set it, and the rows are
     * refreshed after each change so the highlight follows.
     */
    private int selectedIndex = 0;

    private void initRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) popupView.findViewById(R.id.rv_select_book_category);

        recyclerBinder = new RecyclerViewBinder(activity, recyclerView, null, 5, 1);
        SelectionAdapter<String> adapter = new SelectionAdapter<String>() {
            @Override
            public CategoryViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
                return new CategoryViewHolder(R.layout.item_select_book_category, parent, viewType);
            }


            @Override
            public void onBindItem(RecyclerView.ViewHolder holder, int position, String category) {

                CategoryViewHolder itemHolder = (CategoryViewHolder) holder;
                itemHolder.bind(position, selectedIndex, category);

                // Only the final row shows the spacer; with 4 categories, position 3 shows it and
                // positions 0 to 2 hide it. Both branches are set because recycled holders keep
                // their old visibility.
                if (position == categories.size() - 1) {
                    itemHolder.lastItemSpacer.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.lastItemSpacer.setVisibility(View.GONE);
                }
            }

        };

        recyclerBinder.setup(new UserSelectable() {
            @Override
            public void fetchData(int currentStartPosition, int pageSize, DataCallback callback) {
                // The categories field is read when the fetch runs, so a list swapped in by
                // setCategories appears on the next refresh. Paging arguments are ignored and
                // every fetch returns the full list.
                callback.onResult(categories, null);
            }
        }, adapter, -1);

        recyclerBinder.setOnItemClickListener((holder, position, item) -> onItemClicked(holder, position, item));
        recyclerBinder.refresh();

    }

    private void onItemClicked(RecyclerView.ViewHolder holder, int position, Object item) {
        // The overlay hides before the listener runs, and the new selection is stored first so the
        // next show starts with it highlighted unless show overrides it.
        popupView.setVisibility(View.GONE);
        selectedIndex = position;
        recyclerBinder.notifyDataChanged();
        itemListener.onItemClick(holder, position, item);

    }


    private void initViews() {
        // Inflated without a root and hidden; it is added to parentGroup further down and stays
        // out of sight until show.
        popupView = LayoutInflater.from(activity).inflate(layoutResId, null, false);
        popupView.setVisibility(View.GONE);

        // Zero keeps the container height from the layout. Any other value goes through the app's
        // height scaler before it replaces the container's height.
        if (containerHeight != 0) {
            categoryContainer = (AutoRelativeLayout) popupView.findViewById(R.id.category_container);
            ViewGroup.LayoutParams categoryLayoutParam = categoryContainer.getLayoutParams();
            int defaultHeight = AppContext.shared.layoutScaler.getHeightScaler().scale(containerHeight);
            categoryLayoutParam.height = defaultHeight;
            categoryContainer.setLayoutParams(categoryLayoutParam);
        }

        closeButton = (ColorFiltImageView) popupView.findViewById(R.id.iv_close);
        parentGroup.addView(popupView);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.onClick(view);
                hide();
            }
        });

        // Taps that reach the root view itself, outside any child that consumes them, close the
        // overlay just like the close button.
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.onClick(view);
                hide();
            }
        });
    }

    public void show(int selectedIndex) {
        // Stored before refresh so the rebound rows pick up this highlight.
        this.selectedIndex = selectedIndex;
        recyclerBinder.refresh();
        popupView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        popupView.setVisibility(View.GONE);
    }

    /**
     * Row view for one category. It adds a scaled bottom margin under each row and switches text
     * colour, tint and background depending on whether the row is the selected one.
     */
    class CategoryViewHolder extends ViewHolderBase {

        private int normalTextColor = ResourceUtil.getColor(R.color.black_text_color_2);
        private int selectedTextColor = ResourceUtil.getColor(R.color.ls_color_white);

        private TextView categoryText;
        private View typeContainer;
        public View lastItemSpacer;

        public CategoryViewHolder(@LayoutRes int layoutResId, ViewGroup parent, int type) {
            super(layoutResId, parent, type);

            typeContainer = (View) findChild(R.id.type_container);
            categoryText = (TextView) findChild(R.id.category_child);
            lastItemSpacer = (View) findChild(R.id.view_last_item_height);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            // Each row gets a 20-unit bottom gap, converted by the app's layout scaler.
            layoutParams.bottomMargin = AppContext.shared.layoutScaler.getScaler().scaleXY(20, 20);
            itemView.setLayoutParams(layoutParams);
        }

        public void bind(int position, int selectedIndex, String category) {
            // The selected row uses the white text colour and the other rows use the dark text
            // colour. The tint and background below follow the same test.
            categoryText.setTextColor(position == selectedIndex ? selectedTextColor : normalTextColor);

            if (position == selectedIndex) {
                ResourceUtil.setTintColor(categoryText, R.color.ls_color_theme);
                typeContainer.setBackground(ResourceUtil.getDrawable(R.drawable.sync_type_view_select_new_background));
            } else {
                ResourceUtil.setTintColor(categoryText, R.color.ls_color_userlist_loop_light_gray);
                typeContainer.setBackground(ResourceUtil.getDrawable(R.drawable.sync_type_view_normal_new_background));
            }
            categoryText.setText(category);
        }
    }

    /**
     * Only swaps the list; rows change on the next refresh, which show performs.
     */
    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public void setItemListener(RecyclerAdapterBase.OnItemClickListener itemListener) {
        this.itemListener = itemListener;
    }
}
