package cells;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Makes and fills one kind of cell C (a header or a row) of a paged list. The cell object is kept
 * in its view's tag.
 */
public interface CellBinder<C> {
    /** The class of the cell object kept in the view's tag. */
    Class<C> getCellClass();

    View createCellView(LayoutInflater inflater, ViewGroup parent);

    /** imageOnly: only the images need redrawing, the rest of the cell is still current. */
    void bindCell(int offset, Object data, C cell, boolean imageOnly);
}
