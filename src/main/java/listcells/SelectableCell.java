package listcells;

/**
 * The holder in a selectable list cell's tag that can show or hide the cell's content.
 */
public interface SelectableCell {
    void setVisible(boolean visible);
}
