/*
 * Keeps a TabMenu and a RecyclerView showing the same word lists in step through one selected
 * index. setItems fills both, requests each non-book list's word count through
 * ServiceHub.wordListApi and picks a starting list; replies then update their row. A generation
 * counter ties each reply to the setItems call that asked for it.
 */
package wordpresenter;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.eWordListType;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.TabMenu;
import com.quanevan.tyty.inst.R;

import java.util.ArrayList;
import java.util.List;

import wordcontract.WordListContract;
import wordmodel.WordListItem;

/**
 * The word lists of a user (new, reviewing, grasped, collected, wrong, and a book's words): one
 * tab and one row each, the row with the number of words the server counts in the list. Picking a
 * row picks its tab and the other way round.
 */
public class WordListPresenter {
    private final BaseActivity activity;
    private final RecyclerView recyclerView;
    private final TabMenu tabMenu;
    private final boolean selectable;
    private final boolean showAllWords;
    private final WordListContract view;
    private final List<WordListItem> items = new ArrayList<>();
    /**
     * Parallel to items: the count text of the list at the same index, empty until its reply
     * arrives, and always empty for book lists.
     */
    private final List<String> counts = new ArrayList<>();
    private final ListAdapter adapter = new ListAdapter();
    /**
     * Index into items of the picked list, or -1 before any pick; decides which row title is
     * highlighted.
     */
    private int selected = -1;
    /**
     * Raised by each setItems; loadCount captures it so a late reply for an earlier set of lists
     * can't write into the current one.
     */
    private int generation = 0;

    /**
     * userId: whose lists are shown (the server counts the words of the signed-in user);
     * selectable: words may be picked, so the view starts on its plain list; showAllWords: lists
     * that hold no words are shown too.
     */
    public WordListPresenter(BaseActivity activity, String userId, RecyclerView recyclerView, TabMenu tabMenu,
                             boolean selectable, boolean showAllWords, WordListContract view) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.tabMenu = tabMenu;
        this.selectable = selectable;
        this.showAllWords = showAllWords;
        this.view = view;
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
    }

    /** The word service of the signed-in user: the subject the app is set to. */
    public void loadForSelf(ResponseCallback<String> callback) {
        // Answers at once without a request: the subject from settings, or an empty string when
        // settings are null, with a null error.
        callback.onResponse(serviceType(), null);
    }

    /** The word service the lists of userId are read in: the app's subject as well. */
    public void loadForUser(String userId, ResponseCallback<String> callback) {
        callback.onResponse(serviceType(), null);
    }

    private static String serviceType() {
        return AppContext.setting == null ? "" : AppContext.setting.subjectModel;
    }

    /** The lists to show; the first is picked. sortKey names the list to pick instead, if given. */
    public void setItems(List<WordListItem> lists, String sortKey) {
        // Bumped before clearing so replies still pending for the previous items fail the check in
        // loadCount.
        generation++;
        items.clear();
        counts.clear();
        if (lists != null) {
            items.addAll(lists);
        }
        for (int i = 0; i < items.size(); i++) {
            // The placeholder gives the reply's counts.set a slot at this index.
            counts.add("");
            loadCount(i);
        }
        if (selectable) {
            view.setShowingCheckable(false);
        }
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            tabMenu.addTab(title(items.get(i)));
            View tab = tabMenu.getTabView(i);
            if (tab != null) {
                // Tab clicks go through the same select as row taps; a tab with no view gets no
                // listener.
                tab.setOnClickListener(v -> select(index));
            }
        }
        int first = 0;
        // No break: if several items match sortKey the last one wins; with no match or an empty
        // key the first item is picked.
        for (int i = 0; i < items.size(); i++) {
            if (!TextUtils.isEmpty(sortKey) && sortKey.equals(items.get(i).type.name())) {
                first = i;
            }
        }
        adapter.notifyDataSetChanged();
        if (!items.isEmpty()) {
            select(first);
        }
    }

    private void loadCount(int index) {
        WordListItem item = items.get(index);
        // Book lists get no count request, so their count stays empty and their row always shows.
        if (item.type == eWordListType.bookAllWord) {
            return;
        }
        final int request = generation;
        ServiceHub.wordListApi.fetchWordCounts(item.type, (response, e) -> {
            // A reply is used only if its generation is current, its index still exists and it
            // succeeded with counts; otherwise the row keeps its text.
            if (request == generation && index < counts.size() && response != null && response.isSucceeded() && response.counts != null) {
                counts.set(index, response.counts);
                adapter.notifyItemChanged(index);
            }
        });
    }

    private void select(int index) {
        selected = index;
        tabMenu.setSelectedTab(index);
        // Rebinds every row so the previously picked title loses its highlight colour.
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(index);
    }

    private String title(WordListItem item) {
        switch (item.type) {
            case bookAllWord:
                // A book list uses its book name, or the generic all-words title when the name is
                // empty; unknown types show their enum name.
                return TextUtils.isEmpty(item.bookName) ? activity.getString(R.string.e1_words_all) : item.bookName;
            case newlyLearned:
                return activity.getString(R.string.e1_words_new);
            case reviewing:
                return activity.getString(R.string.e1_words_reviewing);
            case lexiconGrasp:
                return activity.getString(R.string.e1_words_grasped);
            case lexiconCollect:
                return activity.getString(R.string.e1_words_collected);
            case lexiconWrong:
                return activity.getString(R.string.e1_words_wrong);
            default:
                return item.type.name();
        }
    }

    private boolean isShown(int position) {
        // A row is hidden only when showAllWords is off and its count is exactly "0"; an empty
        // count (not loaded yet, or a book list) keeps it visible.
        return showAllWords || TextUtils.isEmpty(counts.get(position)) || !"0".equals(counts.get(position));
    }

    private class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            int pad = Math.round(16 * parent.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView title = new TextView(parent.getContext());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView count = new TextView(parent.getContext());
            count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            count.setTextColor(Color.parseColor("#757575"));
            row.addView(count);
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            LinearLayout row = (LinearLayout) holder.itemView;
            TextView title = (TextView) row.getChildAt(0);
            // Title and count are found by child index, 0 and 1, in the order onCreateViewHolder
            // added them.
            TextView count = (TextView) row.getChildAt(1);
            row.setVisibility(isShown(position) ? View.VISIBLE : View.GONE);
            title.setText(title(items.get(position)));
            title.setTextColor(position == selected ? Color.parseColor("#1E88E5") : Color.parseColor("#212121"));
            count.setText(counts.get(position));
            // The position is read at tap time instead of captured at bind, so it stays right if
            // rows move after binding.
            row.setOnClickListener(v -> select(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
