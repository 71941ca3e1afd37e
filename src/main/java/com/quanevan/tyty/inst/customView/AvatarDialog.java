/*
 * Shows the current user's avatar in a centred dialog: a title, a 200 dp square image and a
 * "change avatar" text. Tapping the text opens ActionSheetDialog. When that sheet closes,
 * showAvatar reads the session's photo URL again, so a newly saved photo appears here.
 */
package com.quanevan.tyty.inst.customView;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;

import resources.ResourceUtil;

/**
 * 我的形象：大图显示当前用户的头像，“更换头像”打开 ActionSheetDialog 换一张。
 */
public class AvatarDialog extends Dialog {
    private final BaseActivity activity;
    private final ImageView avatarView;

    public AvatarDialog(BaseActivity activity) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = activity.getResources().getDisplayMetrics().density;
        // The 20 dp padding is also used for the image's top and bottom margins.
        int padding = Math.round(20 * density);

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(padding, padding, padding, padding);
        content.setBackgroundColor(ContextCompat.getColor(activity, R.color.ls_color_white));

        TextView titleView = new TextView(activity);
        titleView.setText(ResourceUtil.getString(R.string.area_g2_avatar));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(ContextCompat.getColor(activity, R.color.ls_color_black));
        content.addView(titleView);

        avatarView = new ImageView(activity);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        avatarView.setBackgroundColor(ContextCompat.getColor(activity, R.color.ls_color_light));
        // 200 dp square, so 600 px at density 3. CENTER_CROP fills it without stretching the
        // image.
        int size = Math.round(200 * density);
        LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(size, size);
        avatarParams.topMargin = padding;
        avatarParams.bottomMargin = padding;
        content.addView(avatarView, avatarParams);

        TextView changeButton = new TextView(activity);
        changeButton.setText(ResourceUtil.getString(R.string.area_g2_change_avatar));
        changeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        changeButton.setTextColor(ContextCompat.getColor(activity, R.color.ls_color_theme));
        changeButton.setOnClickListener(v -> openPhotoMenu());
        content.addView(changeButton);

        setContentView(content);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The image is filled from the session once the layout is built.
        showAvatar();
    }

    private void openPhotoMenu() {
        ActionSheetDialog sheet = new ActionSheetDialog(activity);
        // Runs on every dismiss, including a cancel or a failed upload, and then just shows the
        // same URL again.
        sheet.setOnDismissListener(dialog -> showAvatar());
        sheet.show();
    }

    private void showAvatar() {
        String url = AppContext.session.profile.photourl;
        // Glide loads only when there is a URL and activity.isAlive() is true. Otherwise the image
        // is cleared, leaving the light background.
        if (url != null && !url.isEmpty() && activity.isAlive()) {
            Glide.with(activity).load(url).into(avatarView);
        } else {
            avatarView.setImageDrawable(null);
        }
    }
}
