/*
 * Hosts one full-size EditText as a writing page and turns it into a WritingInput.InputResult.
 * setInfo loads a saved page while the binding flag keeps the watcher silent, so only the user's
 * typing reports a change. requestResult picks the text and color, renders the whole view to an
 * image, and passes everything to the callback in one call. Position and scale are only carried
 * from setInfo into the result and are never changed here.
 */
package com.quanevan.tyty.inst.ui.homework.custom.textmode;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.homework.custom.ViewSnapshot;
import com.quanevan.tyty.inst.ui.homework.custom.dotask.TextColors;
import com.quanevan.tyty.inst.ui.homework.custom.dotask.WritingInput;

import callback.ResultCallback;

/**
 * 作品的手写（文字）页：一块可以输入文字的页面。requestResult 把当前文字连同渲染成的图片交回去。
 */
public class HomeWorkTextModeView extends FrameLayout {

    /** 文字是否被改过 */
    public interface OnTextChangeListener {
        void onTextChanged(boolean changed);
    }

    private final EditText editText;
    private OnTextChangeListener textChangeListener;
    /**
     * Starts as the first palette color, and requestResult treats that value as "color never
     * changed".
     */
    private int textColor = Color.parseColor(TextColors.colors[0]);
    private float posX;
    private float posY;
    private float scale = 1f;
    /**
     * True only inside setInfo, so its own setText is not reported as an edit.
     */
    private boolean binding;

    public HomeWorkTextModeView(Context context) {
        this(context, null);
    }

    public HomeWorkTextModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        editText.setGravity(Gravity.TOP | Gravity.START);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setHint(R.string.g1_write_hint);
        // Converts 16dp of padding to pixels; at density 2.0 this is 32px.
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        editText.setPadding(pad, pad, pad, pad);
        addView(editText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every user edit reports true, and nothing in this view reports false.
                if (!binding && textChangeListener != null) {
                    textChangeListener.onTextChanged(true);
                }
            }
        });
    }

    /** 显示一页已有的文字（不算改动） */
    public void setInfo(WritingInput.InputResult input) {
        binding = true;
        // A null input clears the page but keeps the previous color, position and scale.
        editText.setText(input != null ? input.text : "");
        if (input != null) {
            textColor = input.color;
            posX = input.x;
            posY = input.y;
            scale = input.scale;
        }
        editText.setTextColor(textColor);
        binding = false;
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        this.textChangeListener = listener;
    }

    public String getEditText() {
        return editText.getText().toString().trim();
    }

    /**
     * 交回这一页的结果。输入框为空时沿用传进来的旧文字；color 是旧颜色（#RRGGBB），
     * 输入时没改过颜色就用它。页面渲染成图片，路径放在 imageUrl（失败时沿用 backgroundUrl）。
     */
    public void requestResult(String text, String color, String backgroundUrl, ResultCallback<WritingInput.InputResult> callback) {
        String current = editText.getText().toString();
        // If the box is empty and the old text is not null, the old text is returned; any typed
        // text wins over the old text.
        String resultText = TextUtils.isEmpty(current) && text != null ? text : current;
        int resultColor = textColor;
        // The passed color replaces the current one only while the current one is still the
        // default. For example, the default plus "#336699" gives that blue, while a loaded red
        // stays red; an unparsable string keeps the current color.
        if (!TextUtils.isEmpty(color) && textColor == Color.parseColor(TextColors.colors[0])) {
            try {
                resultColor = Color.parseColor(color);
            } catch (IllegalArgumentException ignored) {
                // 保持当前颜色
            }
        }
        // Focus is cleared before the view is rendered, so the image is taken without the input
        // focus.
        editText.clearFocus();
        String imagePath = ViewSnapshot.save(this, "writing_");
        // A null snapshot path falls back to backgroundUrl as the image.
        callback.onResult(new WritingInput.InputResult(resultText, imagePath != null ? imagePath : backgroundUrl,
                posX, posY, resultColor, scale));
    }

    /** 结束输入：收起键盘 */
    public void finishEdit() {
        editText.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The system service can come back null, in which case the keyboard is left alone.
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
