package com.quanevan.tyty.common.tools;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quanevan.tyty.common.R;
import com.quanevan.tyty.common.activity.PrivacyActivity_V2;

import app.common.ToastUtils;
import resources.ResourceUtil;

/**
 * The "I have read and agree" line of the login screen: the checkbox, and the text whose two
 * document names open the service agreement and the privacy policy. Login asks checkNotAgreed
 * before it goes on.
 */
public class LoginAgreementHelper {
    private Activity activity;
    private CompoundButton checkbox;

    public LoginAgreementHelper(Activity activity) {
        this.activity = activity;
    }

    /** A tap anywhere on layout toggles the box; the document names in text open them. */
    public void bind(View layout, CompoundButton checkbox, TextView text) {
        this.checkbox = checkbox;
        layout.setOnClickListener(v -> checkbox.setChecked(!checkbox.isChecked()));

        String agreement = ResourceUtil.getString(R.string.description_service_use_agreement);
        String privacy = ResourceUtil.getString(R.string.description_privacy_policy);
        String line = activity.getString(R.string.e1_login_agreement, agreement, privacy);
        SpannableString spannable = new SpannableString(line);
        int linkColor = ResourceUtil.getColor(R.color.ls_color_theme);
        link(spannable, line.indexOf(agreement), agreement.length(), linkColor,
                () -> PrivacyActivity_V2.startServiceAgreement(activity, sourcePage()));
        link(spannable, line.lastIndexOf(privacy), privacy.length(), linkColor,
                () -> PrivacyActivity_V2.startPrivacy(activity, sourcePage()));
        text.setText(spannable);
        text.setMovementMethod(LinkMovementMethod.getInstance());
        text.setHighlightColor(Color.TRANSPARENT);
    }

    private String sourcePage() {
        return activity.getClass().getSimpleName();
    }

    private static void link(SpannableString text, int start, int length, int color, Runnable open) {
        if (start < 0) {
            return;
        }
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                open.run();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        }, start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * True when the box is not ticked, so the action tapped (anchor) must not go on: the user is
     * told to agree first and the box shakes.
     */
    public boolean checkNotAgreed(View anchor) {
        if (checkbox == null || checkbox.isChecked()) {
            return false;
        }
        ToastUtils.show(activity, activity.getString(R.string.e1_login_agreement_required,
                ResourceUtil.getString(R.string.description_service_use_agreement),
                ResourceUtil.getString(R.string.description_privacy_policy)));
        TranslateAnimation shake = new TranslateAnimation(-10, 10, 0, 0);
        shake.setDuration(60);
        shake.setRepeatCount(3);
        shake.setRepeatMode(TranslateAnimation.REVERSE);
        checkbox.startAnimation(shake);
        return true;
    }

    /** Lets go of the screen's views; the helper is not used after this. */
    public void release() {
        checkbox = null;
        activity = null;
    }
}
