/*
 * Keeps the category list for the exam_inst category type and a set of picked shares, and tells a
 * list view and a listener when either changes. loadCategories asks the social service for
 * categories, stores them with their titles, shows the first one and reports through a
 * FinishCallback. A response that fails the check schedules another attempt 5000 ms later through
 * the app handler, so the finish callback runs only once some attempt passes. selectCategory and
 * getCategoryTitles rely on a load having finished first.
 */
package com.quanevan.tyty.inst.ui.select.media;

import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.CategoriesResponse;
import com.quanevan.service.social.model.LSCategory;
import com.quanevan.service.social.model.SShare;
import com.quanevan.service.social.model.eCategoryType;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;

import callback.FinishCallback;

import resources.ResourceUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategorySharePresenter  {
    private List<LSCategory> categories;
    private String[] categoryTitles;
    private int selectedIndex;
    /**
     * Keyed by shareId, so two SShare objects with the same id count as one selection, and adding
     * that id again replaces the stored object.
     */
    private Map<String, SShare> selectedShares = new HashMap<>();

    public categoryview.CategoryListView listView;
    public selectlistener.ShareSelectListener callback;

    public CategorySharePresenter(categoryview.CategoryListView listView, selectlistener.ShareSelectListener callback) {
        this.listView = listView;
        this.callback = callback;
    }

    /**
     * Membership is decided by shareId, not object identity; the list reload and listener call run
     * in both branches, and the listener gets null as its second argument.
     */
    public void toggleShare(final SShare share){
        if (isShareSelected(share)) {
            this.removeShare(share);
        } else {
            this.addShare(share);
        }

        listView.reload();
        this.callback.onShareChanged(share, null);
    }

    /**
     * Call only once the presenter is done: toggleShare, selectCategory and hasPermission
     * dereference these fields, and only the load response checks listView for null.
     */
    public void detach(){
        this.callback = null;
        this.listView = null;
    }


    /**
     * index must lie inside categories, which stays null until a load response passes the check.
     */
    public void selectCategory(int index){
        this.selectedIndex = index;
        this.listView.showCategory(this.categories.get(index));
    }

    /**
     * Null before the first response passes the check; an empty array when the server returned no
     * categories.
     */
    public String[] getCategoryTitles(){
        return this.categoryTitles;
    }

    public boolean hasPermission(){
        return this.callback.checkPermission();
    }

    public boolean isEditable(){
        return false;
    }

    public boolean isShareSelected(SShare share){
        return this.selectedShares.containsKey(share.shareId);
    }

    public void addShare(SShare share){
        this.selectedShares.put(share.shareId, share);
    }

    public void removeShare(SShare share){
        this.selectedShares.remove(share.shareId);
    }


    public void loadCategories(final FinishCallback finishCallback){
        ServiceHub.socialService.getCategories(eCategoryType.exam_inst, 0, 49, new ResponseCallback<CategoriesResponse>() {
            @Override
            public void onResponse(CategoriesResponse response, Exception e) {
                // A failed check leads to a retry instead of a finish call, so finishCallback
                // hears nothing about failures.
                if(ResponseChecker.checkResponse(response,e, ResourceUtil.getString(R.string.message_tst_hqfl))){

                    categories = response.categories;
                    // A null or empty list still counts as a finished load, but it reports false
                    // and leaves an empty title array.
                    if (categories != null && categories.size() > 0) {

                        categoryTitles = new String[categories.size()];
                        for (int i = 0; i < categories.size(); i++) {
                            categoryTitles[i] = categories.get(i).title;
                        }

                        // The view may have been cleared by detach while the request was in
                        // flight; the finish callback runs either way.
                        if( listView!=null )
                        {
                            listView.showCategory(categories.get(0));
                        }

                        finishCallback.onFinish(true);
                    } else {
                        categoryTitles = new String[0];
                        finishCallback.onFinish(false);
                    }
                }else{
                    // 加载失败时稍后重试
                    loadCategoriesDelayed(finishCallback);
                }
            }
        });
    }

    /**
     * There is no retry limit: each retry calls loadCategories again, which can post another one,
     * so three failed responses in a row mean at least 15 s before the first finish call.
     */
    private void loadCategoriesDelayed(final FinishCallback finishCallback){

        AppContext.instance.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadCategories(finishCallback);
            }
        },5000);
    }

}
