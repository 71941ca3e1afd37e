package contract;

import android.widget.PopupWindow;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.base.BaseView;

/**
 * The work editor page (pages of pictures, text and audio) as its presenter sees it.
 */
public interface ICreateWorksView extends BaseView {
    ActivityHost getHost();

    /** The indicator shows position as the current page. */
    void updatePageIndicator(int position);

    /** The pages are made anew from the presenter's items. */
    void refreshPages();

    /** The pages are made anew, staying on the current page. */
    void reloadPages();

    /** The pages changed in place. */
    void notifyPagesChanged();

    void onPagesEmpty(boolean empty);

    int getCurrentPage();

    void setCurrentPage(int position);

    void updatePageMenu();

    void refreshPageMenu();

    void clearSelectMode();

    /** A long step began (controls are locked) / ended. */
    void onBusyStart();

    void onBusyEnd();

    void onOperationFinished(boolean enableControl);

    boolean isAudioSelected();

    void setAudioSelected(boolean selected);

    void setAudioAdded(boolean added);

    void setCanEditAudio(boolean canEdit);

    /** The work's audio was set or changed: the audio button and the pages follow it. */
    void onAudioChanged();

    /** The audio button of the editor's panel is offered (or not). */
    void setAudioButtonEnabled(boolean enabled);

    /** Shows popupWindow at the top of the page. */
    void showPopup(PopupWindow popupWindow);

    void setMediaButtonEnabled(boolean enabled);

    /** Which tool bars show (View visibility values). */
    void setToolsVisibility(int tools, int pictureFrame);

    void hideTools();

    /** The drawing on the current page is merged into its picture. */
    void saveMixedPhoto();

    /** The text typed on the current page is kept. */
    void saveWritingInput();
}
