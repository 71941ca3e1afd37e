package tabs;

/**
 * A page's title bar with nothing more than TitleHeader gives: the title, and the buttons the page
 * adds.
 */
public class SimpleTitleHeader extends TitleHeader {

    /** showBack: a back arrow before the title; centerTitle: the title in the middle. */
    public SimpleTitleHeader(String title, boolean showBack, boolean centerTitle) {
        super(title, showBack, centerTitle);
    }

    /** The bar in the layout layoutId. */
    public SimpleTitleHeader(String title, int layoutId) {
        super(title, layoutId);
    }
}
