package com.quanevan.tyty.common.ui.base;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import com.quanevan.tyty.common.R;
import com.quanevan.tyty.common.customView.ColorFiltButton;

/**
 * 获取验证码按钮：startCountdown 后显示剩余秒数并禁用，倒计时结束恢复原文字并可再次点击。
 */
public class GetVerificationButton extends ColorFiltButton {

    private CountDownTimer timer;
    /** 倒计时前的文字，结束时恢复 */
    private CharSequence idleText;

    public GetVerificationButton(Context context) {
        super(context);
    }

    public GetVerificationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 开始倒计时；seconds <= 0 时直接恢复为可点击 */
    public void startCountdown(int seconds) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        } else {
            idleText = getText();
        }
        if (seconds <= 0) {
            finishCountdown();
            return;
        }
        setEnabled(false);
        showSeconds(seconds);
        timer = new CountDownTimer(seconds * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                showSeconds((int) ((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                timer = null;
                finishCountdown();
            }
        };
        timer.start();
    }

    private void showSeconds(int seconds) {
        setText(getResources().getString(R.string.verification_countdown, seconds));
    }

    private void finishCountdown() {
        setText(idleText);
        setEnabled(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
            timer = null;
            finishCountdown();
        }
    }
}
