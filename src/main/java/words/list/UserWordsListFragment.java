/*
 * Shows a user's word lists in a subview. onBindViews wires the header and the back and check
 * buttons, and creates a WordListPresenter over the recycler view and tab menu. It then loads
 * either the current user's or another user's data and hands the presenter a fixed set of list
 * items. The check button either opens the features page or fetches the user's info and opens the
 * exam paper screen with it. setShowingCheckable, from WordListContract, swaps the recycler view
 * for the checkable container.
 */
package words.list;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.tabs.TabController;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.UserInfoResponse;
import com.quanevan.service.social.model.eWordListType;
import com.quanevan.tyty.common.app.AppConfig;
import com.quanevan.tyty.common.customView.TabMenu;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.manage.MyFeaturesPageActivity;
import com.quanevan.tyty.inst.ui.manage.UserExamPaperActivity;
import com.zhy.autolayout.AutoConstraintLayout;

import java.util.ArrayList;
import java.util.List;

import header.HeaderBinder;

import resources.ResourceUtil;

import tracking.ClickTracker;

import ui.base.BaseSubview;

import wordcontract.WordListContract;

import wordmodel.WordListItem;

import wordpresenter.WordListPresenter;

public class UserWordsListFragment extends BaseSubview implements WordListContract {

    private WordListPresenter presenter;

    private TabController tabController;
    private TabMenu tabMenu;
    private RecyclerView recyclerView;
    private ViewGroup checkableContainer;
    public boolean selectable;
    private View backButton;
    private String userId;
    private String sortKey;
    private boolean showBookWords = false;
    private String bookId;
    private String bookName;
    private boolean showAllWords;
    private boolean showBackButton = true;
    private boolean showCheckButton;

    /**
     * Mirrors the last value passed to setShowingCheckable.
     */
    private boolean editing;

    @Override
    public void setShowingCheckable(boolean isShow) {
        this.editing = isShow;
        checkableContainer.setVisibility(isShow ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    /**
     * Leaves showBookWords false, so buildWordLists adds no book list.
     */
    public UserWordsListFragment(BaseActivity baseActivity, String userId, boolean selectable, boolean showCheckButton, String sortKey, boolean showAllWords, boolean showBackButton) {
        super(baseActivity, R.layout.activity_user_words_list);
        this.selectable = selectable;
        this.showCheckButton = showCheckButton;
        this.userId = userId;
        this.sortKey = sortKey;
        this.showAllWords = showAllWords;
        this.showBackButton = showBackButton;
    }

    /**
     * Leaves showAllWords false and showBackButton true, so this variant always shows the back
     * button.
     */
    public UserWordsListFragment(BaseActivity baseActivity, String userId, boolean selectable, boolean showCheckButton, String sortKey, boolean showBookWords, String bookId, String bookName) {
        super(baseActivity, R.layout.activity_user_words_list);
        this.selectable = selectable;
        this.showCheckButton = showCheckButton;
        this.userId = userId;
        this.sortKey = sortKey;
        this.showBookWords = showBookWords;
        this.bookId = bookId;
        this.bookName = bookName;
    }

    public void attachHeader(HeaderBinder binder) {
        // A ViewStub can be inflated only once, so this must run a single time per view; the
        // binder then binds the inflated header view.
        ViewStub header = findView(R.id.header_fbr);
        header.setLayoutResource(binder.getLayoutId());
        binder.bindView(header.inflate());
    }

    @Override
    protected void onBindViews() {
        super.onBindViews();

        // Without a user id nothing is bound or loaded. Returning right after finish keeps the
        // later lookups and listeners from running.
        if (TextUtils.isEmpty(userId)) {
            getBaseActivity().finish();
            return;
        }

        this.tabController = new TabController();
        attachHeader(tabController);
        tabMenu = tabController.getMenu();

        this.backButton = findView(R.id.words_list_back_btn);
        recyclerView = findView(R.id.tab_recycle_view);

        if (!this.showBackButton) {
            backButton.setVisibility(View.GONE);
            // With the back button gone, the content margins are zeroed, so the list and container
            // no longer keep their side margins.
            resetContentMargins();
        }

        backButton.setOnClickListener(v -> {
            ClickTracker.onClick(v);
            getBaseActivity().finish();
        });

        View checkButton = findView(R.id.check_dccg);
        checkButton.setVisibility(showCheckButton ? View.VISIBLE : View.GONE);
        checkButton.setOnClickListener(v -> {

            ClickTracker.onClick(v);

            // The refresh runs on every click, before the feature-lock check.
            AppConfig.permission.refresh();
            if (AppConfig.account.isFeatureLocked()) {
                MyFeaturesPageActivity.start(getBaseActivity(), "userCGJL");
            } else {
                this.requestUserInfo();
            }
        });

        checkableContainer = findView(R.id.fl_checkable);

        // Created before loading starts, since both callbacks below end in presenter.setItems.
        presenter = new WordListPresenter(getBaseActivity(), userId, recyclerView, tabMenu, selectable, showAllWords, this);

        // Both branches end in buildWordLists with the service type from the response. On an
        // exception the error is shown and the lists are not built.
        if (AppConfig.account.isCurrentUser(userId)) {
            presenter.loadForSelf(new ResponseCallback<String>() {
                @Override
                public void onResponse(String serviceType, Exception e) {
                    if (e != null) {
                        showLoadError(e);
                        return;
                    }
                    buildWordLists(serviceType);
                }
            });
        } else {
            presenter.loadForUser(userId, new ResponseCallback<String>() {
                @Override
                public void onResponse(String serviceType, Exception e) {
                    if (e != null) {
                        showLoadError(e);
                        return;
                    }
                    buildWordLists(serviceType);
                }
            });
        }
    }

    private void resetContentMargins() {
        // Both casts assume the views sit in an AutoConstraintLayout; any other parent would throw
        // ClassCastException.
        AutoConstraintLayout.LayoutParams recyclerLayoutParams = (AutoConstraintLayout.LayoutParams) recyclerView.getLayoutParams();
        // Only the list's start margin is cleared; the container below loses both its start and
        // end margins.
        recyclerLayoutParams.setMarginStart(0);
        recyclerView.setLayoutParams(recyclerLayoutParams);

        FrameLayout containerFragment = findView(R.id.my_words_content_fragment);
        AutoConstraintLayout.LayoutParams containerLayoutParams = (AutoConstraintLayout.LayoutParams) containerFragment.getLayoutParams();
        containerLayoutParams.setMarginStart(0);
        containerLayoutParams.setMarginEnd(0);
        containerFragment.setLayoutParams(containerLayoutParams);
    }

    private void buildWordLists(String serviceType) {
        // The order here is the order handed to the presenter: the five fixed types always, then
        // the book list last. For example, with showBookWords true six items are passed, and the
        // sixth carries bookName and bookId instead of the service type.
        List<WordListItem> items = new ArrayList<>();
        items.add(new WordListItem(eWordListType.lexiconCollect, serviceType));
        items.add(new WordListItem(eWordListType.lexiconWrong, serviceType));
        items.add(new WordListItem(eWordListType.newlyLearned, serviceType));
        items.add(new WordListItem(eWordListType.reviewing, serviceType));
        items.add(new WordListItem(eWordListType.lexiconGrasp, serviceType));
        if (showBookWords) {
            items.add(new WordListItem(eWordListType.bookAllWord, bookName, bookId));
        }
        presenter.setItems(items, this.sortKey);
    }

    private void showLoadError(Exception e) {
        // Falls back to toString when there is no localized message, so the toast gets text even
        // when the message is null.
        String message = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString();
        Toast.makeText(getBaseActivity(), message, Toast.LENGTH_SHORT).show();
    }

    private void requestUserInfo() {
        // Loading is shown here and hidden first thing in onUserInfoLoaded, so it is cleared on
        // success and failure alike.
        showLoading();
        ServiceHub.social.getUserInfo(this.userId, this::onUserInfoLoaded);
    }

    private void onUserInfoLoaded(UserInfoResponse response, Exception exception) {
        hideLoading();
        // The exam paper screen opens only when the check passes and the response carries a user;
        // a null user ends the flow silently.
        if (ResponseChecker.check(getBaseActivity(), response, exception, ResourceUtil.getString(R.string.message_tst_get_user_info))) {
            if (response.user == null) return;

            UserExamPaperActivity.start(getBaseActivity(), response.user);
        }
    }
}
