package app.tasksetting;

/**
 * The presenter of a template list page: each kind of template list (plans, clock-ins) has its
 * own, made with the page's host and the page as its TaskSettingListener.
 */
public interface SongNameDialogHelper {
}
