package listcells;

/**
 * A tap on a list's item. Returns true when the tap was handled.
 */
public interface ItemClickListener<T> {
    boolean onItemClick(int index, T data);
}
