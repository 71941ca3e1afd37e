package speed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 选择播放速度的对话框。点一个速度即关闭，并把速度交给监听者。
 */
public class SpeedDialog extends Dialog {
    /** 可选的速度 */
    private static final float[] SPEEDS = {0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f};

    /** 选中了一个速度 */
    public interface OnSpeedSelectedListener {
        void onSpeedSelected(float speed);
    }

    public SpeedDialog(Context context, OnSpeedSelectedListener listener) {
        super(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
        for (float speed : SPEEDS) {
            TextView item = new TextView(context);
            item.setText(speed + "x");
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            item.setTextColor(Color.parseColor("#333333"));
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding * 3, padding, padding * 3, padding);
            item.setOnClickListener(v -> {
                dismiss();
                if (listener != null) {
                    listener.onSpeedSelected(speed);
                }
            });
            list.addView(item);
        }
        setContentView(list);
    }
}
