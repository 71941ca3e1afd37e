/*
 * Declares a single callback, onDone, with no arguments or result.
 */
package app.ui.header;

public interface HeaderActionListener {
    void onDone();
}
