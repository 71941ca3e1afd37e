package app.share;

import android.view.View;
import android.view.ViewGroup;

import com.quanevan.service.social.model.SShare;
import com.quanevan.service.social.model.eQueryMeidaType;

import callback.FinishCallback;

/**
 * What a class's share picker lists and how: the kind of media it asks the server for, the cells
 * of the shares, opening one, and collecting shares into the class.
 */
public interface ShareSource {
    /** The kind of media listed (and asked of the server). */
    eQueryMeidaType getMediaType();

    /** The name of one share, as used in messages. */
    String getShareTitle();

    /** Lets the user collect shares; done tells whether the user did anything. */
    void collectShares(FinishCallback done);

    void openShare(SShare share);

    /** The class of the holder kept in each cell's tag. */
    Class<?> getCellClass();

    View createCellView(ViewGroup parent);

    void bindCell(int position, View cellView, SShare share);

    void release();
}
