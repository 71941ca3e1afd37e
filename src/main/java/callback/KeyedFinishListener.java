package callback;

/**
 * Told when the waiting step that {@code key} stands for has finished.
 */
public interface KeyedFinishListener<K, V> {
    void onFinishKey(K key, V result);
}
