package resources;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.bumptech.glide.Glide;
import com.quanevan.common.app.AppGlobals;
import com.quanevan.service.media.model.eTaskType;

/**
 * Reads the app's resources without a context at hand, and puts them on views.
 */
public class ResourceUtil {
    public static String getString(int resId) {
        return AppGlobals.app.context.getString(resId);
    }

    public static String getStringById(int resId) {
        return getString(resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(AppGlobals.app.context, resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(AppGlobals.app.context, resId);
    }

    public static Drawable getDrawableById(int resId) {
        return getDrawable(resId);
    }

    public static int getDimensionPixelSize(int resId) {
        return AppGlobals.app.context.getResources().getDimensionPixelSize(resId);
    }

    /** 任务类型的显示名 */
    public static String getTaskTypeName(eTaskType type) {
        return new com.quanevan.tyty.inst.ui.homework.TaskLabelProvider().getLabel(type);
    }

    /** 作业里按类型分组时，组的标题 */
    public static String getTaskTypeTitle(eTaskType type) {
        return getTaskTypeName(type);
    }

    public static void setText(TextView view, int stringId) {
        view.setText(stringId);
    }

    public static void setTextById(TextView view, int stringId) {
        setText(view, stringId);
    }

    public static void setButtonText(TextView button, int stringId) {
        setText(button, stringId);
    }

    public static void setTextColor(TextView view, int colorId) {
        view.setTextColor(getColor(colorId));
    }

    /** 文字和它的图标一起着色 */
    public static void setTintColor(TextView view, int colorId) {
        setTextColor(view, colorId);
        TextViewCompat.setCompoundDrawableTintList(view, ContextCompat.getColorStateList(view.getContext(), colorId));
    }

    public static void setBackground(View view, int drawableId) {
        view.setBackgroundResource(drawableId);
    }

    public static void setBackgroundById(View view, int drawableId) {
        setBackground(view, drawableId);
    }

    public static void setBackgroundRes(View view, int drawableId) {
        setBackground(view, drawableId);
    }

    public static void applyDrawable(View view, int drawableId) {
        setBackground(view, drawableId);
    }

    /** 图片控件换图片；不是图片控件的换背景 */
    public static void setImage(View view, int drawableId) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(drawableId);
        } else {
            view.setBackgroundResource(drawableId);
        }
    }

    public static void setImageRes(View view, int drawableId) {
        setImage(view, drawableId);
    }

    public static void setImageResource(View view, int drawableId) {
        setImage(view, drawableId);
    }

    public static void setIcon(View view, int drawableId) {
        setImage(view, drawableId);
    }

    /** 勾选框换勾选图标，图片控件换图片，其它换背景 */
    public static void setDrawable(View view, int drawableId) {
        if (view instanceof CompoundButton) {
            ((CompoundButton) view).setButtonDrawable(drawableId);
        } else {
            setImage(view, drawableId);
        }
    }

    /** 用 Glide 加载图片资源（大图不占主线程解码） */
    public static void loadImage(ImageView view, int drawableId) {
        Glide.with(view.getContext()).load(drawableId).into(view);
    }

    /** 弹窗里的网格：格子之间留出间距 */
    public static void setupDialogGrid(GridView grid) {
        int spacing = (int) (10 * grid.getResources().getDisplayMetrics().density);
        grid.setHorizontalSpacing(spacing);
        grid.setVerticalSpacing(spacing);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
    }
}
