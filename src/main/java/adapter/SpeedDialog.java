package adapter;

/**
 * 列表中的一项被选中。返回 true 表示已处理，不再走默认的选中处理。
 */
public interface SpeedDialog<T> {
    boolean onItemSelected(int position, T data);
}
