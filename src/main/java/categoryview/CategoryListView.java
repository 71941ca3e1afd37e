package categoryview;

import com.quanevan.service.social.model.LSCategory;

/**
 * A list of shares shown one category at a time, with check marks on the picked ones.
 */
public interface CategoryListView {
    /** Shows the shares of the category. */
    void showCategory(LSCategory category);

    /** Draws the list again, e.g. after its check marks changed. */
    void reload();
}
