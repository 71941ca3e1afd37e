package lessoncell;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quanevan.service.media.model.SSimpleLesson;
import com.quanevan.service.media.model.eVoiceAssessType;
import com.quanevan.tyty.inst.R;

import cell.CellHolder;

/**
 * The views of one lesson cell in the lesson grids (layout grid_cell_select_lesson): cover, title,
 * the check mark, the lock and the related-lesson lock. The cell view keeps the holder in its tag.
 */
public class LessonCellHolder implements CellHolder {
    /** styleFlag values: how the cell was made. */
    public static final int STYLE_GRID = 0;
    public static final int STYLE_FRAGMENT = 1;
    public static final int STYLE_PORTRAIT = 2;

    public final View itemView;
    public final ImageView imageView;
    public final TextView titleView;
    /** The same view as titleView. */
    public final TextView titleText;
    public final ImageView checkView;
    /** The same view as checkView. */
    public final ImageView selectView;
    public final ImageView lockView;
    public final ImageView relatedView;
    public final int styleFlag;

    private LessonCellHolder(View itemView, int styleFlag) {
        this.itemView = itemView;
        this.styleFlag = styleFlag;
        imageView = itemView.findViewById(R.id.cell_snapshot);
        titleView = itemView.findViewById(R.id.cell_title);
        titleText = titleView;
        checkView = itemView.findViewById(R.id.cell_check);
        selectView = checkView;
        lockView = itemView.findViewById(R.id.cell_lock);
        relatedView = itemView.findViewById(R.id.cell_related);
        itemView.setTag(this);
    }

    private static View inflate(Context context, ViewGroup parent, int layoutRes, int styleFlag) {
        View view = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        new LessonCellHolder(view, styleFlag);
        return view;
    }

    /** A grid cell of layoutRes, which holds the ids of grid_cell_select_lesson. */
    public static View create(Context context, ViewGroup parent, int layoutRes) {
        return inflate(context, parent, layoutRes, STYLE_GRID);
    }

    /** A cell of a lesson list shown as a tab page. */
    public static View createForFragment(Context context, ViewGroup parent, boolean fragmentMode) {
        return inflate(context, parent, R.layout.grid_cell_select_lesson, fragmentMode ? STYLE_FRAGMENT : STYLE_GRID);
    }

    /** A cell for the portrait layout: the title gets two lines. */
    public static View createPortrait(Context context, ViewGroup parent, boolean portrait) {
        View view = inflate(context, parent, R.layout.grid_cell_select_lesson, portrait ? STYLE_PORTRAIT : STYLE_GRID);
        if (portrait) {
            LessonCellHolder holder = (LessonCellHolder) view.getTag();
            holder.titleView.setSingleLine(false);
            holder.titleView.setMaxLines(2);
        }
        return view;
    }

    /** A cell out of the shown range keeps its place but shows nothing. */
    @Override
    public void setVisible(boolean visible) {
        itemView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setImageUrl(String url) {
        loadSnapshot(url);
    }

    public void loadSnapshot(String url) {
        Glide.with(imageView.getContext()).load(url)
                .apply(new RequestOptions().placeholder(R.drawable.ls_book_default).error(R.drawable.ls_book_default))
                .into(imageView);
    }

    /** The cover is as high as a grid of pageSize cells lays it out: fewer cells, taller covers. */
    public void applySize(int pageSize) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        int columns = pageSize > 8 ? 4 : 3;
        int width = itemView.getResources().getDisplayMetrics().widthPixels / columns;
        params.height = width * 3 / 4;
        imageView.setLayoutParams(params);
    }

    /** The related-lesson lock shows closed while the related lesson is not done. */
    public void setRelatedLocked(boolean locked) {
        relatedView.setVisibility(View.VISIBLE);
        relatedView.setImageResource(locked ? R.drawable.icon_disebale_portrait : R.drawable.icon_apply_def_portrait);
    }

    /** When voice assessment is asked for, a lesson without it is shown faded. */
    public void bindAssess(SSimpleLesson lesson, eVoiceAssessType assessType) {
        boolean usable = assessType != eVoiceAssessType.ok || lesson.voiceAssess == eVoiceAssessType.ok;
        itemView.setAlpha(usable ? 1f : 0.5f);
    }

    /** The title as the cell's main line. */
    public void bindPrimaryStyle(SSimpleLesson lesson) {
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.ls_color_black));
    }

    /** The title as a quieter line under the cover. */
    public void bindSecondaryStyle(SSimpleLesson lesson) {
        titleView.setTypeface(Typeface.DEFAULT);
        titleView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.ls_color_gray));
    }
}
