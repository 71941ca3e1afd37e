package helpers;

import cells.ItemActions;

/**
 * A row of the "mine" settings list: its title and value, whether it can be tapped and shows an
 * arrow, a red-dot count (0: none), whether it is highlighted, and the action a tap runs (rows
 * without one are handled by the page by their title).
 */
public class ProfileItem {
    public String title;
    public String value;
    public boolean clickable;
    public boolean showArrow;
    public int badge;
    public boolean highlighted;
    public ItemActions.Action action;

    public ProfileItem(String title, String value, boolean clickable) {
        this(title, value, clickable, clickable);
    }

    public ProfileItem(String title, String value, boolean clickable, boolean showArrow) {
        this.title = title;
        this.value = value;
        this.clickable = clickable;
        this.showArrow = showArrow;
    }

    public ProfileItem(String title, String value, boolean clickable, boolean showArrow, int badge) {
        this(title, value, clickable, showArrow);
        this.badge = badge;
    }

    public ProfileItem(String title, String value, boolean clickable, int badge) {
        this(title, value, clickable, clickable, badge);
    }

    public ProfileItem(String title, String value, boolean clickable, ItemActions.Action action) {
        this(title, value, clickable);
        this.action = action;
    }

    public ProfileItem(String title, String value, boolean clickable, int badge, ItemActions.Action action) {
        this(title, value, clickable, badge);
        this.action = action;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
