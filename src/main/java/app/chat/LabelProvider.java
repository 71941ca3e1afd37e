/*
 * Declares one method that supplies a display label string.
 */
package app.chat;

public interface LabelProvider {
    public String getLabel();
}
