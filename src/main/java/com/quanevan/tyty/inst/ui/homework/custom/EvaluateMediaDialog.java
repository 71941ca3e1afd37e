/*
 * A variant of SelectMediaDialog with its own layout. It always hides the audio and handwriting
 * sections, may hide the video-mode and image sections, and shows a framing button only when
 * settings allow it. The hide flags are read only in onCreate, so they must be set before the
 * dialog is created. A framing click reports item code 12 through the parent's selection dispatch
 * once permission is granted.
 */
package com.quanevan.tyty.inst.ui.homework.custom;

import app.common.PermissionHelper;

import android.os.Bundle;
import android.view.View;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;
import com.zhy.autolayout.AutoLinearLayout;

import tracking.ClickTracker;

public class EvaluateMediaDialog extends SelectMediaDialog {

    /**
     * Whatever layout id the parent passes is replaced, so the parent's setup runs against the
     * evaluation layout.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.dialog_select_media_evaluate);
    }

    public EvaluateMediaDialog(BaseActivity context, Options options) {
        super(context, options);
    }

    /**
     * Read only in onCreate; changing them after the dialog is created has no effect.
     */
    private boolean hideVideoModeContainer;
    private boolean hideImageContainer;

    public void setHideImageContainer(boolean hideImageContainer) {
        this.hideImageContainer = hideImageContainer;
    }

    public void setHideVideoModeContainer(boolean hideVideoModeContainer) {
        this.hideVideoModeContainer = hideVideoModeContainer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById(R.id.select_media_audio_container).setVisibility(View.GONE);
        findViewById(R.id.select_media_write_container).setVisibility(View.GONE);

        if (hideVideoModeContainer) {
            findViewById(R.id.select_media_video_mode_container).setVisibility(View.GONE);
        }

        if (hideImageContainer) {
            findViewById(R.id.select_media_image_container).setVisibility(View.GONE);
        }

        AutoLinearLayout framingLayout = (AutoLinearLayout) findView(R.id.select_media_framing_btn);

        if (!AppContext.settings.isAllowShowMount4Preview()) {
            framingLayout.setVisibility(View.GONE);
        } else {
            framingLayout.setOnClickListener(this::onFramingClicked);
        }
    }

    private void onFramingClicked(View v) {
        ClickTracker.onClick(v);
        // The grant outcome arrives in onCameraPermissionGranted.
        PermissionHelper.instance.notifyGranted(getBaseActivity(), this::onCameraPermissionGranted);
    }

    private void onCameraPermissionGranted(boolean granted) {
        if (granted) {
            // A grant selects item 12 exactly as a listed option would; a denial does nothing.
            dispatchItemSelected(12);
        }
    }
}
