package quickadd;

import java.io.Serializable;

import books.SelectedBooks;

/**
 * The books a quick-added serial task draws its daily content from (the books chosen for it). A
 * task of one book is titled after it.
 */
public class QuickAddRule extends SelectedBooks implements Serializable {

    /** "【title】" for a single book, empty otherwise. */
    public String getTitlePrefix() {
        return titles.size() == 1 ? "【" + titles.get(0) + "】" : "";
    }
}
