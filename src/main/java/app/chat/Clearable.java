package app.chat;

/**
 * Something that holds cached data and can drop it.
 */
public interface Clearable {
    void clear();
}
