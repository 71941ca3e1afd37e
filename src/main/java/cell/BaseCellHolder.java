package cell;

/**
 * The holder in a page cell's tag that can show or hide the cell's content.
 */
public interface BaseCellHolder {
    void setVisible(boolean visible);
}
