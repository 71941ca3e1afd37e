/*
 * Turns each public entry point's input into a list of Item and hands it to showTargets.
 * showTargets builds a dialog whose labels and actions are kept in two parallel lists. The picked
 * action runs one target. The class target fetches the user's groups, then passes every item to a
 * courseware picker for the chosen group. The institution target posts one share per item and
 * counts the replies. Forward sends plain text to another app.
 */
package share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.ShareOption;
import com.quanevan.service.social.model.Paper;
import com.quanevan.service.social.model.SCoursewares;
import com.quanevan.service.social.model.SGroupInfo;
import com.quanevan.service.social.model.SShare;
import com.quanevan.service.social.model.eAgcType;
import com.quanevan.service.social.model.eShareGroupType;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.select.media.SelectAgcMusicCourse;

import java.util.ArrayList;
import java.util.List;

import resources.ResourceUtil;

/**
 * Shares works and courseware: a sheet offers the targets the caller allows (a class of the
 * user's, the institution's library, forwarding to other apps) and shares the items there.
 * Share popups (pictures to share) are shown through showShare.
 */
public class ShareAgcHelper {
    /** The pictures shared so far (their files), oldest first: what the share stand-in sent. */
    public static final List<String> sharedImages = new ArrayList<>();


    /** Shows a share popup over the activity. */
    public static void showShare(Activity activity, TraceStatusPopup popup) {
        // The popup builds its content only at this point, and any dialog it already shows is
        // dismissed first.
        popup.show(activity);
    }

    /**
     * One item. toClass / toInst / forward say which targets are offered; forwarding sends the
     * title and cover to another app.
     */
    public static void shareSingle(Activity activity, String authorName, eContentType contentType, String contentId,
                                   String title, String snapshotUrl, boolean toFriend, boolean toClass,
                                   boolean hasAchievement, boolean hasVideo, boolean toInst, boolean forward,
                                   eAgcType agcType, boolean canForward, boolean isMyUpload, eShareGroupType groupType) {
        // A one-element list, so a single share takes the same path as the multi-item calls.
        List<Item> items = new ArrayList<>();
        items.add(new Item(contentId, contentType, title));
        // For a title "Song" and author "Ann" the text is "Song - Ann"; with no author it is just
        // "Song". A non-empty snapshot url goes on the next line.
        String text = TextUtils.isEmpty(authorName) ? title : title + " - " + authorName;
        if (!TextUtils.isEmpty(snapshotUrl)) {
            text = text + "\n" + snapshotUrl;
        }
        // The forward option is offered only when both forward and canForward are true. Otherwise
        // null is passed, which showTargets reads as no forward option.
        showTargets(activity, items, toClass, toInst, forward && canForward ? text : null, agcType);
    }

    /** Several papers (folders and groups are skipped). */
    public static void shareMulti(Activity activity, eContentType contentType, List<Paper> papers, boolean toClass,
                                  boolean hasContent, boolean toInst, boolean forward, eAgcType agcType, boolean isMyUpload) {
        // A null papers list yields no items, and showTargets then shows nothing.
        List<Item> items = new ArrayList<>();
        if (papers != null) {
            for (Paper paper : papers) {
                // Null entries, folders and courseware groups are skipped. An item takes the
                // caller's contentType when the paper has none.
                if (paper != null && !paper.isFolder() && !paper.isCoursewareGroup()) {
                    items.add(new Item(paper.contentId, paper.contentType != null ? paper.contentType : contentType, paper.title));
                }
            }
        }
        // The class target needs both toClass and hasContent. Forwarding is never offered from
        // here, since null is passed.
        showTargets(activity, items, toClass && hasContent, toInst, null, agcType);
    }

    /** Several courseware items (groups are skipped). */
    public static void shareMultiple(Activity activity, eContentType contentType, List<SCoursewares> coursewares,
                                     boolean toClass, boolean toInst, boolean forward, eAgcType agcType, boolean isMyUpload) {
        List<Item> items = new ArrayList<>();
        if (coursewares != null) {
            for (SCoursewares courseware : coursewares) {
                // Null entries and courseware groups are skipped, with the same contentType
                // fallback as shareMulti.
                if (courseware != null && !courseware.isCoursewareGroup()) {
                    items.add(new Item(courseware.contentId, courseware.contentType != null ? courseware.contentType : contentType, courseware.title));
                }
            }
        }
        // As in shareMulti, no forward text is given, so only class and institution targets can
        // appear.
        showTargets(activity, items, toClass, toInst, null, agcType);
    }

    // ----------------------------------------------------------------

    /** An item to share. */
    private static class Item {
        /**
         * The id, type and title are all the targets read from an item.
         */
        final String contentId;
        final eContentType contentType;
        final String title;

        Item(String contentId, eContentType contentType, String title) {
            this.contentId = contentId;
            this.contentType = contentType;
            this.title = title;
        }
    }

    private static void showTargets(Activity activity, List<Item> items, boolean toClass, boolean toInst, String forwardText, eAgcType agcType) {
        // No dialog when nothing is left to share, e.g. when every paper was a folder.
        if (items.isEmpty()) {
            return;
        }
        // labels and actions are filled together in the order class, institution, forward. The
        // index the dialog reports for a tapped label is the index of its action.
        List<String> labels = new ArrayList<>();
        List<Runnable> actions = new ArrayList<>();
        if (toClass) {
            labels.add(ResourceUtil.getString(R.string.e4_share_to_class));
            actions.add(() -> pickClass(activity, items, agcType));
        }
        if (toInst) {
            labels.add(ResourceUtil.getString(R.string.e4_share_to_inst));
            actions.add(() -> shareToInstitution(activity, items));
        }
        if (forwardText != null) {
            labels.add(ResourceUtil.getString(R.string.e4_share_forward));
            actions.add(() -> forward(activity, forwardText));
        }
        // When no target is allowed, no dialog appears.
        if (labels.isEmpty()) {
            return;
        }
        // The negative button has no listener and only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.button_f_xiang)
                .setItems(labels.toArray(new String[0]), (dialog, which) -> actions.get(which).run())
                .setNegativeButton(R.string.button_q_xiao, null)
                .show();
    }

    /** The user's classes are listed; the items are shared to the one picked. */
    private static void pickClass(Activity activity, List<Item> items, eAgcType agcType) {
        // Asks the server for the signed-in user's groups. The list dialog opens only from this
        // callback.
        ServiceHub.socialService.getGroups(AppContext.session.user.userId, 0, 100, (response, e) -> {
            // On failure ResponseChecker gets the message string to show. A null or empty group
            // list ends silently.
            if (!ResponseChecker.check(activity, response, e, ResourceUtil.getString(R.string.description_hqszbj))
                    || response.groups == null || response.groups.isEmpty()) {
                return;
            }
            List<SGroupInfo> groups = response.groups;
            // titles follows the order of groups, so the tapped index maps back to its group.
            String[] titles = new String[groups.size()];
            for (int i = 0; i < titles.length; i++) {
                titles[i] = groups.get(i).title;
            }
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.button_xzbj)
                    .setItems(titles, (dialog, which) -> shareToGroup(activity, items, groups.get(which), agcType))
                    .setNegativeButton(R.string.button_q_xiao, null)
                    .show();
        });
    }

    /** Each item is shared to the class as a pick of the class's courseware picker (SelectAgcMusicCourse). */
    private static void shareToGroup(Activity activity, List<Item> items, SGroupInfo group, eAgcType agcType) {
        // The cast needs the activity to be a BaseActivity; any other activity throws
        // ClassCastException. The picker is made for the chosen group and the agc type.
        SelectAgcMusicCourse picker = (SelectAgcMusicCourse) SelectAgcMusicCourse.createForGroup(agcType, false, group)
                .create(((BaseActivity) activity).getActivityHost());
        for (Item item : items) {
            SShare share = new SShare();
            share.mediaId = item.contentId;
            share.contentType = item.contentType;
            share.title = item.title;
            // Each item is passed to the picker as an SShare, and the result callback ignores the
            // outcome.
            picker.onShareSelected(share, ok -> {
            });
        }
    }

    private static void shareToInstitution(Activity activity, List<Item> items) {
        // Every share targets the signed-in session's institution.
        String instId = AppContext.session.institution.id;
        // One-element arrays let the callbacks change the counters. left starts at the item count
        // and drops by one per reply. The toast shows on the last reply only if all succeeded,
        // e.g. three replies ok, fail, ok give no toast.
        int[] left = {items.size()};
        boolean[] allOk = {true};
        for (Item item : items) {
            ShareOption option = ShareOption.createShareOptionNotToReadingArea(item.contentId,
                    ShareOption.eShareType.courseware_inst, item.contentType, instId);
            ServiceHub.share.addShare(option, (response, e) -> {
                // &= does not short-circuit, so ResponseChecker runs on every reply. Once a reply
                // fails, allOk stays false.
                allOk[0] &= ResponseChecker.check(activity, response, e, ResourceUtil.getString(R.string.button_f_xiang));
                if (--left[0] == 0 && allOk[0]) {
                    Toast.makeText(activity, R.string.e4_share_done, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private static void forward(Activity activity, String text) {
        // Plain text through the system chooser, so the user picks the receiving app.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, ResourceUtil.getString(R.string.button_f_xiang)));
    }
}
