package pager;

/**
 * Asked by the picture pager before it handles a point-read tap over a range of the page; true
 * keeps the tap from the pager.
 */
public interface SkinManager {
    boolean intercept(int pageStart, int pointReadEnd);
}
