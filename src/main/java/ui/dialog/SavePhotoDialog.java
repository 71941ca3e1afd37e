/*
 * Dialog that shows an image loaded from the current account's institution wechatProgUrl, with its
 * title when one is set. A long press on the image passes that URL to ImageSaver.save, and a tap
 * on the root layout closes the dialog. On creation it also registers a handler on the host
 * activity for request code 48. A null result shows a failure toast; any other result is taken as
 * the saved file's Uri, announced to the media scanner and confirmed with a success toast.
 */
package ui.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.schedule.BaseDialog;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;

import media.ImageSaver;

import resources.ResourceUtil;

import tracking.ClickTracker;

import util.ActivityTracker;

/**
 * 保存小程序二维码
 */

public class SavePhotoDialog extends BaseDialog {

    private String wechatProgUrl;

    public SavePhotoDialog(@NonNull BaseActivity context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 任意地方点击 隐藏
        setContentView(R.layout.dialog_photo_save);
        // Touches outside the dialog cancel it as well, in addition to the root-layout tap handled
        // in bindClickListeners.
        setCanceledOnTouchOutside(true);
        ActivityTracker.register(this);
        initViews();

        registerSaveCallback();
        bindClickListeners();
    }

    private void bindClickListeners() {
        findView(R.id.rl_root).setOnClickListener(this::onCloseClick);
    }

    private void onCloseClick(View view) {
        ClickTracker.onClick(view);
        dismiss();
    }

    private void initViews() {
        //小程序码
        ImageView wechatProgImage = (ImageView) findView(R.id.min_long_iv);
        wechatProgImage.setLongClickable(true);
        wechatProgImage.setOnLongClickListener(this::onLongClickSave);
        TextView titleView = (TextView) findView(R.id.min_d_tv);
        AppContext.imageLoader.display(AppContext.account.institution.wechatProgUrl, wechatProgImage);
        // Kept separately so the long-press handler can skip saving when the account has no URL.
        wechatProgUrl = AppContext.account.institution.wechatProgUrl;
        if (!TextUtils.isEmpty(AppContext.account.institution.wechatProgTitle))
            titleView.setText(AppContext.account.institution.wechatProgTitle);
    }

    private boolean onLongClickSave(View v) {
        if (wechatProgUrl != null) {
            ImageSaver.save(getActivity(), wechatProgUrl);
        }
        // Returning false leaves the long press unconsumed, so the view does not treat it as
        // handled.
        return false;
    }

    private void registerSaveCallback() {
        getActivity().registerResultCallback(48, this::onSaveResult);
    }

    private void onSaveResult(int requestCode, Object result) {
        if (result == null) {
            getActivity().showToast(ResourceUtil.getString(R.string.message_tst_save_failed));
        } else {
            //  把文件插入到系统图库
            Uri uri = (Uri) result;
            // Asks the media scanner to index the file at this Uri so it shows up in the device
            // gallery.
            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            getActivity().showToast(ResourceUtil.getString(R.string.message_tst_save_success));
        }
    }
}
