package cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanevan.tyty.inst.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The views of one cell of a paper (score / courseware) grid: cover with its badges and
 * buttons, title, subtitle and the menu button. The cell keeps the holder in its tag. Some pages
 * name the same views differently (coverLayout, infoView, showBadge, deleteIcon, checkIcon).
 */
public class PaperCellHolder {
    private final int defaultCover;

    public View rootView;
    public View coverContainer;
    public View coverLayout;
    public ImageView coverImage;
    public ImageView typeTag;
    public ImageView showBadge;
    public ImageView tagIcon;
    public TextView sortView;
    public ImageView deleteButton;
    public ImageView deleteIcon;
    public ImageView selectButton;
    public ImageView checkIcon;
    public ImageView menuButton;
    public TextView titleView;
    public TextView subtitleView;
    public TextView infoView;

    /** defaultCover is shown until a cover is loaded. */
    public PaperCellHolder(int defaultCover) {
        this.defaultCover = defaultCover;
    }

    /** A new cell for parent, with this holder in its tag. */
    public View createView(Context context, ViewGroup parent) {
        rootView = LayoutInflater.from(context).inflate(R.layout.area_e4_tools_paper_cell, parent, false);
        coverContainer = coverLayout = rootView.findViewById(R.id.e4_paper_cover);
        coverImage = rootView.findViewById(R.id.e4_paper_cover_image);
        typeTag = showBadge = rootView.findViewById(R.id.e4_paper_type_tag);
        tagIcon = rootView.findViewById(R.id.e4_paper_tag_icon);
        sortView = rootView.findViewById(R.id.e4_paper_sort);
        deleteButton = deleteIcon = rootView.findViewById(R.id.e4_paper_delete);
        selectButton = checkIcon = rootView.findViewById(R.id.e4_paper_select);
        menuButton = rootView.findViewById(R.id.e4_paper_menu);
        titleView = rootView.findViewById(R.id.e4_paper_title);
        subtitleView = infoView = rootView.findViewById(R.id.e4_paper_subtitle);
        if (defaultCover != 0) {
            coverImage.setImageResource(defaultCover);
        }
        rootView.setTag(this);
        return rootView;
    }

    /** No paper is bound to the cell yet (it has no title). */
    public boolean isEmptyCell() {
        return titleView == null || TextUtils.isEmpty(titleView.getText());
    }

    /** The cell takes no actions: it is switched off, or nothing is bound to it. */
    public boolean isDisabled() {
        return rootView == null || !rootView.isEnabled() || isEmptyCell();
    }

    /**
     * Draws the laid-out view into a PNG in the app's cache folder; returns the file's path, or
     * null when it could not be written.
     */
    public static String captureToFile(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = view.getContext().getExternalCacheDir();
        if (dir == null) {
            dir = view.getContext().getCacheDir();
        }
        File file = new File(dir, "capture_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            bitmap.recycle();
        }
    }
}
