/*
 * A yes-or-no query, asked by position and page start index.
 */
package pager;

/**
 * 告诉图片翻页器：某页上的某个点读区域是否选中。
 */
public interface SpeedDialog {
    boolean isItemChecked(int position, int pageStartIndex);
}
