package books;

import android.os.Bundle;

import quickadd.QuickAddRule;

/**
 * Turns the books chosen for a serial task (as carried in a Bundle) into the task's quick-add
 * rule.
 */
public class SelectedBooksConverter {
    public static QuickAddRule fromBundle(Bundle bundle) {
        QuickAddRule rule = new QuickAddRule();
        SelectedBooks books = SelectedBooks.fromBundle(bundle);
        rule.mediaIds.addAll(books.mediaIds);
        rule.titles.addAll(books.titles);
        return rule;
    }
}
