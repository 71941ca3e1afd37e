/*
 * Shows a ListView of Paper rows fetched from ServiceHub.paperService and handles the picks.
 * attach puts the list in a container and calls load. load chooses the category from agcType and
 * the mine or school call, asking for up to 200 papers that match keyword. onLoaded filters out
 * folders unless they are wanted and redraws the list. onPaperClick routes each tap: an unpickable
 * folder or group is opened through the listener, a multiple-choice tap toggles the paper in
 * selected, and a single pick is left to the listener, whose true answer finishes the activity
 * through onConfirmClick.
 */
package presenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.Paper;
import com.quanevan.service.social.model.PapersResponse;
import com.quanevan.service.social.model.eAgcType;
import com.quanevan.service.social.model.eCategoryType;
import com.quanevan.tyty.common.R;
import com.quanevan.tyty.common.customView.ColorFiltButton;
import com.quanevan.tyty.common.customView.InputDialog;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import listener.ListCallback;
import selection.PaperSelectListener;

/**
 * The list of creation coursewares to pick from: the user's own (isMine) or the institution's, of
 * the kind of the AGC type (music scores or other coursewares), searchable by name. With multiple
 * choice the rows are ticked and confirmed together; otherwise a tap picks the row. Folders are
 * listed when showFolders, and may themselves be picked when canPickFolders.
 */
public class AgcGroupsPresenter {
    /**
     * Only the first 200 results are asked for; any further ones are not listed.
     */
    private static final int MAX_ITEMS = 200;

    private final BaseActivity activity;
    private final PaperSelectListener selectListener;
    private final boolean multiChoose;
    private final boolean showFolders;
    private final eAgcType agcType;
    private final boolean isMine;
    private final boolean canPickFolders;
    private final List<Paper> papers = new ArrayList<>();
    /**
     * A LinkedHashSet holds no duplicates and keeps tick order, so the listener gets the papers in
     * the order they were ticked.
     */
    private final Set<Paper> selected = new LinkedHashSet<>();
    private final PaperAdapter adapter = new PaperAdapter();
    private ListCallback selectChangeListener;
    /**
     * Empty means no search; non-empty also means the search button currently shows the cancel
     * label.
     */
    private String keyword = "";

    public AgcGroupsPresenter(BaseActivity activity, PaperSelectListener selectListener, boolean multiChoose, boolean showFolders,
                              eAgcType agcType, boolean isMine, boolean canPickFolders) {
        this.activity = activity;
        this.selectListener = selectListener;
        this.multiChoose = multiChoose;
        this.showFolders = showFolders;
        this.agcType = agcType;
        this.isMine = isMine;
        this.canPickFolders = canPickFolders;
    }

    /** Told whether anything is ticked, and what is. */
    public void setSelectChangeListener(ListCallback listener) {
        this.selectChangeListener = listener;
    }

    /** Shows the list in the container and loads it. */
    public void attach(ViewGroup container) {
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        // The ListView has no headers, so the position indexes papers directly.
        list.setOnItemClickListener((parent, view, position, id) -> onPaperClick(papers.get(position)));
        // Calling attach again replaces the earlier list instead of stacking a second one.
        container.removeAllViews();
        container.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        load();
    }

    /** Searches by a name asked for; while a search is shown, clears it instead. */
    public void onSearchClick(ColorFiltButton button) {
        // The button works as a toggle: while a search is active, a tap clears it and reloads the
        // full list.
        if (!TextUtils.isEmpty(keyword)) {
            keyword = "";
            button.setText(R.string.button_s_suo);
            load();
            return;
        }
        new InputDialog(activity, activity.getString(R.string.button_s_suo), "", activity.getString(R.string.message_tst_input_name), text -> {
            // An empty entry leaves the search and the button as they were.
            if (!TextUtils.isEmpty(text)) {
                keyword = text;
                button.setText(R.string.button_q_xiao);
                load();
            }
        }).show();
    }

    /** Hands the ticked coursewares back to the screen that asked and closes. */
    public void onConfirmClick() {
        Intent data = new Intent();
        if (selectListener != null) {
            selectListener.fillResult(data);
        }
        // Without a listener, RESULT_OK is still sent with an empty Intent.
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    private void load() {
        // music_score maps to music_inst_all; every other type maps to courseware_inst_all.
        eCategoryType category = agcType == eAgcType.music_score ? eCategoryType.music_inst_all : eCategoryType.courseware_inst_all;
        if (isMine) {
            ServiceHub.paperService.listMyPapers(0, MAX_ITEMS, keyword, category, this::onLoaded);
        } else {
            ServiceHub.paperService.listSchoolPapers(0, MAX_ITEMS, keyword, category, this::onLoaded);
        }
    }

    private void onLoaded(PapersResponse response, Exception e) {
        // If the check fails, nothing below runs and the rows already shown stay.
        if (!ResponseChecker.check(activity, response, e, activity.getString(R.string.e3_get_coursewares))) {
            return;
        }
        papers.clear();
        if (response.papers != null) {
            for (Paper paper : response.papers) {
                // Folders are kept only when showFolders is set; other papers are always kept.
                if (showFolders || !paper.isFolder()) {
                    papers.add(paper);
                }
            }
        }
        // Ticks on papers missing from the new list (for example after a search) are dropped, so
        // the reported selection only covers rows shown.
        selected.retainAll(papers);
        adapter.notifyDataSetChanged();
        notifySelection();
    }

    private void onPaperClick(Paper paper) {
        // Without canPickFolders, folders and groups are opened instead of picked; with it, they
        // are ticked or picked like any paper.
        if ((paper.isFolder() || paper.isCoursewareGroup()) && !canPickFolders) {
            if (selectListener != null) {
                selectListener.onOpenPaper(paper, ok -> {
                });
            }
            return;
        }
        if (multiChoose) {
            // remove returns false when the paper was not ticked, and then it is added, so each
            // tap flips the tick.
            if (!selected.remove(paper)) {
                selected.add(paper);
            }
            if (selectListener != null) {
                selectListener.onTogglePaper(paper);
            }
            adapter.notifyDataSetChanged();
            notifySelection();
        } else if (selectListener != null) {
            // For a single pick the listener answers; true confirms at once and closes the screen.
            selectListener.onPickPaper(paper, ok -> {
                if (ok) {
                    onConfirmClick();
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    private void notifySelection() {
        if (selectChangeListener != null) {
            // A copy is passed, so later ticks do not change the list the listener received.
            selectChangeListener.onChanged(!selected.isEmpty(), new ArrayList<>(selected));
        }
    }

    private class PaperAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return papers.size();
        }

        @Override
        public Object getItem(int position) {
            return papers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused when the recycled view is one of this adapter's TextViews.
            TextView row = convertView instanceof TextView ? (TextView) convertView : newRow();
            Paper paper = papers.get(position);
            // The tick marks appear only in multiple choice; in single choice the row shows just
            // the folder mark and title.
            String mark = multiChoose ? (selected.contains(paper) ? "☑ " : "☐ ") : "";
            row.setText(mark + (paper.isFolder() ? "📁 " : "") + paper.title);
            return row;
        }

        private TextView newRow() {
            TextView row = new TextView(activity);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            row.setTextColor(Color.parseColor("#333333"));
            row.setGravity(Gravity.CENTER_VERTICAL);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics());
            row.setPadding(pad, pad, pad, pad);
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return row;
        }
    }
}
