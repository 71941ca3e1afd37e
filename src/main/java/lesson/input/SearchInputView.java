package lesson.input;

import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.media.model.SMedia;
import com.quanevan.service.social.model.eBookType;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;

import java.util.ArrayList;
import java.util.List;

import app.listloader.MediaListLoader;
import ui.base.BaseSubview;

/**
 * The textbooks of a user, listed by title and filtered by a name typed in. Only the signed-in
 * user's own books can be listed; for another user the list stays empty.
 */
public class SearchInputView extends BaseSubview<Object, Object> {
    private static final int PAGE_SIZE = 20;

    private final String userId;
    private final boolean editable;
    private final List<SMedia> books = new ArrayList<>();
    private String filter = "";
    private boolean more;
    private ArrayAdapter<String> adapter;
    private TextView emptyView;

    /** editable: the books are the user's own to change (the page offers the editing). */
    public SearchInputView(BaseActivity activity, String userId, boolean editable) {
        super(activity, R.layout.area_e4_tools_search_list);
        this.userId = userId;
        this.editable = editable;
    }

    @Override
    protected void onInitViews() {
        ListView listView = findView(R.id.e4_search_list);
        emptyView = findView(R.id.e4_search_empty);
        adapter = new ArrayAdapter<>(getBaseActivity(), android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        // The next page loads as the list reaches its end.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
                if (more && visibleCount > 0 && firstVisible + visibleCount >= totalCount) {
                    loadBooks();
                }
            }
        });
        loadBooks();
    }

    /** Shows the books whose title holds text ("" shows all). */
    public void setFilter(String text) {
        filter = text == null ? "" : text.trim();
        showBooks();
    }

    private void loadBooks() {
        if (userId != null && !AppContext.roles.isCurrentUser(userId)) {
            showBooks();
            return;
        }
        more = false;
        MediaListLoader.createAll(getBaseActivity(), eBookType.book, null).load(books.size(), PAGE_SIZE, (medias, e) -> {
            if (medias != null) {
                books.addAll(medias);
                more = medias.size() == PAGE_SIZE;
            }
            showBooks();
        });
    }

    private void showBooks() {
        if (adapter == null) {
            return;
        }
        List<String> titles = new ArrayList<>();
        for (SMedia book : books) {
            String title = book.title == null ? "" : book.title;
            if (TextUtils.isEmpty(filter) || title.contains(filter)) {
                titles.add(title);
            }
        }
        adapter.clear();
        adapter.addAll(titles);
        emptyView.setVisibility(titles.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
