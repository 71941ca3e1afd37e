/*
 * The shared base for the template-library tabs. The constructor sets up the inherited
 * HomeworkTemplateFragment with the session institution id, the given type and source, and a
 * GroupContext built from the group. Search starts or stops through onUnlockClick. When the state
 * changes, the caller's callback runs first, then the manage listener, so the screen can show or
 * hide its manage button. Search state is read from the inherited keyword field.
 */
package com.quanevan.tyty.inst.ui.homework;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.SGroupInfo;
import com.quanevan.service.social.model.eDorredexSource;
import com.quanevan.service.social.model.eDorredexType;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.ColorFiltButton;

import callback.FinishCallback;

/**
 * 模板库的一页（我的模板、机构模板）：可搜索，搜索状态变了通知界面。
 */
abstract class TemplateTabFragment extends HomeworkTemplateFragment {
    /**
     * Kept for subclasses and callers. This class only stores it.
     */
    protected final boolean clockInInlet;
    private ColorFiltButton searchButton;
    private Runnable manageListener;

    protected TemplateTabFragment(BaseActivity activity, eDorredexType dorredexType, SGroupInfo groupInfo, boolean clockInInlet,
                                 eDorredexSource source) {
        super(activity);
        this.clockInInlet = clockInInlet;
        // The institution id comes from AppContext.session, so a session with an institution must
        // exist when a tab is created.
        initWithArguments(AppContext.session.institution.id, dorredexType, source, null, new GroupContext(groupInfo), false);
    }

    /** 重新载入。 */
    public void refresh() {
        cancelRefresh();
    }

    /** 搜索按钮（由界面给出，文字随搜索与否变）。 */
    public void setSearchButton(ColorFiltButton searchButton) {
        this.searchButton = searchButton;
    }

    /** 开始或取消搜索；callback 得到现在是否在搜索。 */
    public void showSearch(ColorFiltButton button, FinishCallback callback) {
        // An explicit button wins. Passing null falls back to the one given through
        // setSearchButton.
        onUnlockClick(button != null ? button : searchButton, searching -> {
            if (callback != null) {
                callback.onFinish(searching);
            }
            // Runs after the callback on every search toggle, so the manage button follows the new
            // state.
            if (manageListener != null) {
                manageListener.run();
            }
        });
    }

    public boolean isSearching() {
        // A non-null keyword, even an empty one, counts as searching.
        return keyword != null;
    }

    public String getKeyword() {
        return keyword;
    }

    public eDorredexType getDorredexType() {
        return dorredexType;
    }

    /** 有模板时可以移到合集里。 */
    public boolean canMove() {
        // Subclasses may add conditions, as the institution tab does with its manager permission.
        return hasItems();
    }

    public boolean hasData() {
        return hasItems();
    }

    /** 搜索状态变了之后执行（界面据此显示、隐藏“管理”）。 */
    public void setOnManageListener(Runnable listener) {
        this.manageListener = listener;
    }
}
