package listener;

/**
 * 列表中的一项被点击。返回 true 表示已处理。
 */
public interface SpeedDialog<T> {
    boolean onItemClick(int position, T item);
}
