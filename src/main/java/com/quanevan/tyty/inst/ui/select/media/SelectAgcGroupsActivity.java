/*
 * Hosts the group-selection screen. It reads its options from the launching Intent, builds a
 * header with two buttons, and hands the list to AgcGroupsPresenter together with a
 * PaperSelectListener recreated from the serialized creator. The presenter handles the search and
 * confirm clicks and reports selection changes back, and those changes set whether the confirm
 * button is enabled. The three launch methods differ only in which extras they set; keys they
 * leave out fall back to null or false in onCreate.
 */
package com.quanevan.tyty.inst.ui.select.media;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.service.social.model.eAgcType;
import com.quanevan.tyty.common.customView.ColorFiltButton;
import com.quanevan.tyty.common.ui.common.iActivityListenerCreator;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.common.ViewBaseActivity;

import app.ui.header.HeaderBarBuilder;
import app.ui.header.HeaderTitleBar;

import selection.PaperSelectListener;

import java.util.List;

import presenter.AgcGroupsPresenter;

import tracking.ClickTracker;

import resources.ResourceUtil;

import util.ActivityTracker;

import listener.ListCallback;

public class SelectAgcGroupsActivity extends ViewBaseActivity {

    private eAgcType agcType;
    private boolean isMine;
    // 是否允许添加文件夹
    private boolean canAddFolder;

    /**
     * Sets only the creator, so onCreate sees a null kAgcType and shows the courseware title, with
     * isMine and canAddFolder false.
     */
    public static void launch(ActivityHost host, iActivityListenerCreator listenerCreator, ActivityHost.ActivityResultCallback callback) {
        Intent intent = new Intent(host.getActivity(), SelectAgcGroupsActivity.class);
        intent.putExtra("kActivityListenerCreator", listenerCreator);
        host.startForResult(intent, callback);
    }

    public static void launchWithType(ActivityHost host, iActivityListenerCreator listenerCreator
            , ActivityHost.ActivityResultCallback callback, eAgcType agcType, boolean isMine) {
        Intent intent = new Intent(host.getActivity(), SelectAgcGroupsActivity.class);
        intent.putExtra("kActivityListenerCreator", listenerCreator);
        intent.putExtra("kAgcType", agcType);
        intent.putExtra("kIsMine", isMine);
        host.startForResult(intent, callback);
    }

    public static void launchWithOptions(ActivityHost host, iActivityListenerCreator listenerCreator
            , ActivityHost.ActivityResultCallback callback, eAgcType agcType, boolean isMine, boolean canAddFolder) {
        Intent intent = new Intent(host.getActivity(), SelectAgcGroupsActivity.class);
        intent.putExtra("kActivityListenerCreator", listenerCreator);
        intent.putExtra("kAgcType", agcType);
        intent.putExtra("kIsMine", isMine);
        intent.putExtra("kCanAddFolder", canAddFolder);
        host.startForResult(intent, callback);
    }

    private AgcGroupsPresenter presenter;
    PaperSelectListener selectListener = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        agcType = (eAgcType) getIntent().getSerializableExtra("kAgcType");
        isMine = getIntent().getBooleanExtra("kIsMine", false);
        canAddFolder = getIntent().getBooleanExtra("kCanAddFolder", false);

        String title = null;
        if (agcType != null) {
            // Only music_score and tutorial have titles; any other eAgcType leaves title null,
            // while a null type uses title_creation_courseware.
            switch (agcType) {
                case music_score:
                    title = (isMine ? ResourceUtil.getString(R.string.button_music) : ResourceUtil.getString(R.string.title_school_common_music));
                    break;
                case tutorial:
                    title = (isMine ? ResourceUtil.getString(R.string.button_course) : ResourceUtil.getString(R.string.title_school_common_course));
                    break;
            }
        } else {
            title = ResourceUtil.getString(R.string.title_creation_courseware);
        }

        HeaderBarBuilder headerBuilder = new HeaderTitleBar(title);
        setHeaderBar(headerBuilder);
        // The first header button forwards to presenter.onSearchClick, passing the button itself.
        final ColorFiltButton saveButton = headerBuilder.addButton(ResourceUtil.getString(R.string.button_s_suo), R.dimen.spinner_2_length_w);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.onClick(v);

                // Both click handlers check presenter because it is assigned only later in
                // onCreate.
                if (presenter != null) {
                    presenter.onSearchClick(saveButton);
                }
            }
        });

        final ColorFiltButton confirmButton = headerBuilder.addButton(ResourceUtil.getString(R.string.button_q_ding), R.dimen.spinner_2_length_w);
        // Starts disabled; only the presenter's select-change callback turns it on.
        ActivityTracker.setEnabled(confirmButton, false);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.onClick(v);
                if (presenter != null) {
                    presenter.onConfirmClick();
                }
            }
        });

        iActivityListenerCreator mainCreator = (iActivityListenerCreator) getIntent().getSerializableExtra("kActivityListenerCreator");
        if (mainCreator != null) {
            // The creator must produce a PaperSelectListener, or this cast throws
            // ClassCastException.
            selectListener = (PaperSelectListener) mainCreator.create(getActivityHost());
        }

        // In single-choice mode the confirm button is hidden entirely.
        if (selectListener != null && !selectListener.isMultiChoose()) {
            setViewVisible(confirmButton, false);
        }

        // isMultiChoose is called on selectListener here without a null check, so the activity
        // must be launched with a creator extra; agcType, isMine and canAddFolder are passed as
        // read from the Intent.
        presenter = new AgcGroupsPresenter(getBaseActivity(), selectListener, selectListener.isMultiChoose(), true, agcType, isMine, canAddFolder);
        presenter.setSelectChangeListener(new ListCallback() {
            @Override
            public void onChanged(boolean isAll, List viewingData) {
                // Enables confirm only when the presenter reports isAll true; the viewing data is
                // ignored.
                ActivityTracker.setEnabled(confirmButton, isAll);
            }
        });
        // Runs after the header, the listener and the change callback are all set up.
        presenter.attach(getContentContainer());

    }

}
