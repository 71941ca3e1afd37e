package holder;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;

/**
 * A cell of the lesson pages grid: the page's picture, its number in the corner and the check
 * mark that chooses it. The cell keeps the holder in its tag.
 */
public class LessonPageHolder {
    private ImageView photoView;
    private ImageView checkView;
    private TextView numberView;

    public static View create(Context context, ViewGroup parent) {
        float density = context.getResources().getDisplayMetrics().density;
        FrameLayout cell = new FrameLayout(context);
        cell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (160 * density)));
        LessonPageHolder holder = new LessonPageHolder();

        holder.photoView = new ImageView(context);
        holder.photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        cell.addView(holder.photoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        holder.numberView = new TextView(context);
        holder.numberView.setTextColor(Color.WHITE);
        holder.numberView.setBackgroundColor(0x80000000);
        int pad = (int) (4 * density);
        holder.numberView.setPadding(pad * 2, pad, pad * 2, pad);
        cell.addView(holder.numberView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));

        holder.checkView = new ImageView(context);
        holder.checkView.setPadding(pad * 2, pad * 2, pad * 2, pad * 2);
        cell.addView(holder.checkView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        holder.setChecked(false);
        cell.setTag(holder);
        return cell;
    }

    public void setChecked(boolean checked) {
        checkView.setImageResource(checked ? R.drawable.ls_cell_theme_new_selected : R.drawable.ls_cell_theme_new_normal);
    }

    public View getCheckView() {
        return checkView;
    }

    public TextView getNumberView() {
        return numberView;
    }

    public void setPhoto(String url) {
        AppContext.imageLoader.displayImage(url, photoView, R.drawable.ls_book_default);
    }
}
