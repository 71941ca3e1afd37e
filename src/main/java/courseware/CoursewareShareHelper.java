/*
 * Adds coursewares to a library category, or removes a courseware or folder share, reporting each
 * outcome as a boolean to a FinishCallback that may be null. With a category id, shareTo turns
 * every courseware into a ShareOption and addShares sends them one at a time. Without an id, the
 * categories of the given type are fetched first and the user picks one in a dialog. Removal
 * always goes through a confirmation dialog before the delete request. Failure, cancellation and
 * success each end in a call to notify.
 */
package courseware;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.media.model.ShareOption;
import com.quanevan.service.social.model.LSCategory;
import com.quanevan.service.social.model.Paper;
import com.quanevan.service.social.model.SCoursewares;
import com.quanevan.service.social.model.eCategoryType;
import com.quanevan.tyty.common.R;

import java.util.ArrayList;
import java.util.List;

import callback.FinishCallback;

/**
 * Shares coursewares into a category of the institution's library (asking which category when
 * none is given), and takes a courseware or folder out of the library (after the user confirms).
 * Each result goes to the callback: true when the server took it.
 */
public class CoursewareShareHelper {
    private static final String TAG = "CoursewareShareHelper";
    /**
     * Categories are requested from index 0 with this count; categories the server does not return
     * are never offered.
     */
    private static final int MAX_CATEGORIES = 49;

    /**
     * categoryId: where to put them, or empty to let the user choose among the categories of
     * categoryType. toastResult: say so when done. fromMine: the coursewares are the user's own
     * uploads (noted in the log).
     */
    public void share(Activity activity, String categoryId, List<SCoursewares> coursewares, boolean toastResult,
                      FinishCallback done, eCategoryType categoryType, boolean fromMine) {
        // A null list is logged as 0 coursewares.
        Log.d(TAG, "share " + (coursewares == null ? 0 : coursewares.size()) + (fromMine ? " own" : "") + " coursewares");
        // Nothing to share fails at once, without any request.
        if (coursewares == null || coursewares.isEmpty()) {
            notify(done, false);
            return;
        }
        // A given id skips both the category request and the chooser dialog.
        if (!TextUtils.isEmpty(categoryId)) {
            shareTo(activity, categoryId, coursewares, toastResult, done);
            return;
        }
        ServiceHub.socialService.getCategories(categoryType, 0, MAX_CATEGORIES, (response, e) -> {
            if (!ResponseChecker.check(activity, response, e, activity.getString(R.string.message_tst_hqfl))) {
                notify(done, false);
                return;
            }
            List<LSCategory> categories = response.categories;
            // An empty category list is reported with a toast as well as false, unlike a failed
            // request.
            if (categories == null || categories.isEmpty()) {
                Toast.makeText(activity, R.string.e3_no_category, Toast.LENGTH_SHORT).show();
                notify(done, false);
                return;
            }
            // titles runs parallel to categories, so the tapped row maps back to its category.
            // Tapping row 2 shares into categories.get(2).id.
            String[] titles = new String[categories.size()];
            for (int i = 0; i < titles.length; i++) {
                titles[i] = categories.get(i).title;
            }
            // Three outcomes: a picked category shares, while the negative button and cancelling
            // (back or outside tap) both report false.
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.e3_choose_category)
                    .setItems(titles, (dialog, which) -> shareTo(activity, categories.get(which).id, coursewares, toastResult, done))
                    .setNegativeButton(R.string.button_q_xiao, (dialog, which) -> notify(done, false))
                    .setOnCancelListener(dialog -> notify(done, false))
                    .show();
        });
    }

    /** Adds the share options one after another; done gets whether all were taken. */
    public void share(Activity activity, List<ShareOption> options, FinishCallback done) {
        // A copy is walked, so changes the caller makes to its list later do not touch the
        // sequence already under way.
        addShares(activity, new ArrayList<>(options), 0, true, done);
    }

    /** Takes the user's own courseware or folder out of the library, once confirmed. */
    public void removeFolder(Activity activity, Paper paper, FinishCallback done) {
        confirmAndDelete(activity, paper, done);
    }

    /** Takes the courseware out of folder folderId (0: the library's top), once confirmed. */
    public void moveFolder(Activity activity, Paper paper, int folderId, FinishCallback done) {
        // folderId only reaches the log; the removal itself is the same as removeFolder's.
        Log.d(TAG, "remove " + paper.shareId + " from folder " + folderId);
        confirmAndDelete(activity, paper, done);
    }

    private void shareTo(Activity activity, String categoryId, List<SCoursewares> coursewares, boolean toastResult, FinishCallback done) {
        List<ShareOption> options = new ArrayList<>();
        for (SCoursewares courseware : coursewares) {
            // Each courseware becomes a courseware_inst share option carrying the chosen category
            // id.
            options.add(courseware.toShareOption(ShareOption.eShareType.courseware_inst, categoryId));
        }
        addShares(activity, options, 0, true, ok -> {
            // The success toast needs both every share accepted and toastResult set.
            if (ok && toastResult) {
                Toast.makeText(activity, R.string.message_tst_share_success, Toast.LENGTH_SHORT).show();
            }
            notify(done, ok);
        });
    }

    /**
     * Recursion through the callback sends one request at a time in list order. allOk is ANDed
     * with each result, so a failure does not stop the rest. With three options and the second
     * failing, all three are sent and done gets false.
     */
    private void addShares(Activity activity, List<ShareOption> options, int index, boolean allOk, FinishCallback done) {
        if (index >= options.size()) {
            // An empty option list reports false even though allOk is still true.
            notify(done, allOk && !options.isEmpty());
            return;
        }
        ServiceHub.shareApi.addShare(options.get(index), (response, e) -> {
            boolean ok = ResponseChecker.check(activity, response, e, activity.getString(R.string.message_tst_share));
            addShares(activity, options, index + 1, allOk && ok, done);
        });
    }

    private void confirmAndDelete(Activity activity, Paper paper, FinishCallback done) {
        // Without a share id there is nothing to delete, so false comes back without a dialog.
        if (paper == null || TextUtils.isEmpty(paper.shareId)) {
            notify(done, false);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.message_dig_delete_enq_s, paper.title))
                .setNegativeButton(R.string.button_q_xiao, (dialog, which) -> notify(done, false))
                .setPositiveButton(R.string.button_q_ding, (dialog, which) ->
                        ServiceHub.shareDeleteService.deleteShare(paper.shareId, (response, e) -> {
                            boolean ok = ResponseChecker.check(activity, response, e, activity.getString(R.string.message_tst_delete));
                            // The success toast appears only after the server accepted the delete;
                            // either way done hears the result.
                            if (ok) {
                                Toast.makeText(activity, R.string.message_alt_delete_book_success, Toast.LENGTH_SHORT).show();
                            }
                            notify(done, ok);
                        }))
                .setOnCancelListener(dialog -> notify(done, false))
                .show();
    }

    /**
     * Lets every caller pass a null callback.
     */
    private static void notify(FinishCallback done, boolean ok) {
        if (done != null) {
            done.onFinish(ok);
        }
    }
}
