// Stand-in for RWidgetHelper (com.ruffian.library.widget.helper): only the members this app calls.
package com.ruffian.library.widget.helper;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Background helper of an R-widget: sets the view's normal background colour, keeping the shape
 * (corners, stroke) of a shape background the view already has.
 */
public class RBaseHelper<T extends View> {
    protected final T mView;

    public RBaseHelper(T view) {
        this.mView = view;
    }

    public RBaseHelper<T> setBackgroundColorNormal(int color) {
        Drawable background = mView.getBackground();
        if (background instanceof GradientDrawable) {
            GradientDrawable shape = (GradientDrawable) background.mutate();
            shape.setColor(color);
            mView.invalidate();
        } else if (background instanceof ColorDrawable) {
            ((ColorDrawable) background.mutate()).setColor(color);
            mView.invalidate();
        } else {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(color);
            mView.setBackground(shape);
        }
        return this;
    }
}
