package cell;

/**
 * The holder in a grid cell's tag that can show or hide the cell's content (cells of rows
 * that are out of range are hidden but keep their place).
 */
public interface CellHolder {
    void setVisible(boolean visible);
}
