package page;

/**
 * What the teaching pages ask of their screen: page turns, the animation switch and which reading
 * tools fit the page.
 */
public interface PageEvents {
    void animationIn();

    void animationToggle();

    void toPreViewPage();

    void toNextViewPage();

    void setListenReadVisible(boolean canClickListen, boolean canPointRead);
}
