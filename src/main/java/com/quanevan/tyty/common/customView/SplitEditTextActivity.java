/*
 * Draws a six-box code field over an EditText. A LengthFilter caps input at six characters, and
 * the TextWatcher sends each change to onInputChanged, which redraws and informs the listener.
 * onDraw paints one rounded box per position with the entered character centered inside it. The
 * cursor and background are turned off because the boxes take their place.
 */
package com.quanevan.tyty.common.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 分格的验证码输入框：每位数字一个格子（共 6 位）。输入改变时告诉 OnTextInputListener，填满时再告诉一次。
 */
public class SplitEditTextActivity extends AppCompatEditText {
    private static final int LENGTH = 6;

    /** 输入改变（position 为已输入的位数）和填满。 */
    public interface OnTextInputListener {
        void onTextChanged(String text, int position);

        void onTextComplete(String text);
    }

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private OnTextInputListener listener;

    public SplitEditTextActivity(Context context) {
        this(context, null);
    }

    public SplitEditTextActivity(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // The filter keeps the text at most six characters long, so onDraw never meets a character
        // past the last box.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        setCursorVisible(false);
        setBackground(null);
        setMinHeight((int) (48 * density));
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(density);
        boxPaint.setColor(Color.parseColor("#CCCCCC"));
        activePaint.setStyle(Paint.Style.STROKE);
        activePaint.setStrokeWidth(density * 1.5f);
        activePaint.setColor(Color.parseColor("#2D8CF0"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onInputChanged(s.toString());
            }
        });
    }

    public void setOnTextInputListener(OnTextInputListener listener) {
        this.listener = listener;
    }

    private void onInputChanged(String text) {
        // The redraw comes first, so the boxes update even when no listener is set.
        invalidate();
        if (listener == null) {
            return;
        }
        listener.onTextChanged(text, text.length());
        // This fires right after onTextChanged whenever a change leaves exactly six characters.
        if (text.length() == LENGTH) {
            listener.onTextComplete(text);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float gap = 8 * density;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The box side is the smaller of the per-box width share and the height. At density 1, 400
        // px wide and 48 px high: (400 - 40) / 6 = 60, capped to 48. The next line then adds (400
        // - 288 - 40) / 2 = 36 to center the row.
        float size = Math.min((width - gap * (LENGTH - 1)) / LENGTH, height);
        float left = getPaddingLeft() + (width - size * LENGTH - gap * (LENGTH - 1)) / 2;
        float top = getPaddingTop() + (height - size) / 2;
        CharSequence text = getText();
        int length = text == null ? 0 : text.length();
        textPaint.setColor(getCurrentTextColor());
        textPaint.setTextSize(getTextSize());
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        for (int i = 0; i < LENGTH; i++) {
            float x = left + i * (size + gap);
            box.set(x, top, x + size, top + size);
            // While focused, the box at index length is highlighted, marking where the next
            // character goes. With all six filled, i never equals length, so no box is
            // highlighted.
            canvas.drawRoundRect(box, 4 * density, 4 * density, i == length && isFocused() ? activePaint : boxPaint);
            if (i < length) {
                // Subtracting the midpoint of ascent and descent puts the glyph's vertical center
                // on the box center.
                canvas.drawText(String.valueOf(text.charAt(i)), box.centerX(), box.centerY() - (fm.ascent + fm.descent) / 2, textPaint);
            }
        }
    }
}
