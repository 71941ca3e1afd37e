/*
 * A single-method callback that a list calls when its selection changes.
 */
package listener;

import java.util.List;

/**
 * 选择的内容变化了：是否已全选，以及正在查看的数据。
 */
public interface ListCallback<T> {
    void onChanged(boolean isAll, List<T> viewingData);
}
