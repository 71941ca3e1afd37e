/*
 * Shows one user's word lists on a screen built in code. launch packs the user, the selection
 * options, the list type and the book into the intent. onCreate reads them back into a
 * UserWordsListFragment, which fills a bare FrameLayout, and onRelease releases that fragment.
 */
package com.quanevan.tyty.inst.ui.memorizeWords.userWordsList;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.eWordListType;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

import words.list.UserWordsListFragment;

/**
 * 一位用户的单词本（生词、错词、已学、复习中、已掌握，以及一本词书的全部单词），
 * 打开时停在 listType 那一类。内容是 UserWordsListFragment。
 */
public class UserWordsListActivity extends BaseActivity {
    private UserWordsListFragment fragment;

    /**
     * Each value goes in as a key/value pair, and onCreate reads it back by the same key, so a
     * renamed key here must also be renamed there.
     */
    public static void launch(Context context, String userId, boolean selectable, boolean showCheckButton, eWordListType listType,
                              boolean showBookWords, String bookId, String bookName) {
        ScreenLauncher.open(context, ScreenLauncher.intent(context, UserWordsListActivity.class,
                "userId", userId, "selectable", selectable, "showCheckButton", showCheckButton, "listType", listType,
                "showBookWords", showBookWords, "bookId", bookId, "bookName", bookName));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        // With no list type in the intent, the screen opens on bookAllWord.
        String listType = getIntent().getStringExtra("listType");
        // Boolean extras missing from the intent become false, and userId, bookId and bookName
        // come through as null when absent.
        fragment = new UserWordsListFragment(this, getIntent().getStringExtra("userId"),
                getIntent().getBooleanExtra("selectable", false), getIntent().getBooleanExtra("showCheckButton", false),
                listType == null ? eWordListType.bookAllWord.name() : listType,
                getIntent().getBooleanExtra("showBookWords", false), getIntent().getStringExtra("bookId"), getIntent().getStringExtra("bookName"));
        fragment.attachTo(container);
    }

    @Override
    protected void onRelease() {
        // The fragment is only assigned in onCreate, so this check covers a release that comes
        // before onCreate has run.
        if (fragment != null) {
            fragment.release();
        }
    }
}
