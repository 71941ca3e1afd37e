/*
 * Two dialog entries built on the same request for the user's reciting plans. studyPlans lists
 * each plan by its word book title, or by its plan id when it has no book, and adds one last item
 * for the user's own lists. Picking opens special training or the word list screen. pickWordBook
 * lists only plans that have a book and hands the chosen WordBook to the callback.
 */
package com.quanevan.tyty.inst.ui.memorizeWords;

import android.app.AlertDialog;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.media.model.WordBook;
import com.quanevan.service.social.model.eWordListType;
import com.quanevan.service.user.model.ReciteWordStudyPlan;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.memorizeWords.userWordsList.UserWordsListActivity;

import java.util.ArrayList;
import java.util.List;

import callback.ResultCallback;

/**
 * Where the main screen starts word learning, whose plan list is not in the code: the user's
 * reciting plans from the server, then the special training of the plan picked; or, last in the
 * list, the user's own word lists.
 */
public class WordEntries {

    public static void studyPlans(BaseActivity activity) {
        ServiceHub.reciteWordApi.fetchStudyPlans((response, e) -> {
            // A failed check or a null plan list ends here and no dialog opens.
            if (!ResponseChecker.check(activity, response, e) || response.plans == null) {
                return;
            }
            List<ReciteWordStudyPlan> plans = response.plans;
            // One slot more than there are plans, for the trailing my-lists item; 3 plans give 4
            // titles, with index 3 for the lists.
            String[] titles = new String[plans.size() + 1];
            for (int i = 0; i < plans.size(); i++) {
                titles[i] = plans.get(i).wordBook == null ? plans.get(i).studyPlanId : plans.get(i).wordBook.title;
            }
            titles[plans.size()] = activity.getString(R.string.words_my_lists);
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.words_pick_plan)
                    .setItems(titles, (dialog, which) -> {
                        // Indexes below plans.size() map one to one onto plans. The last index
                        // opens the current user's lexiconCollect list with the fixed flags shown.
                        if (which < plans.size()) {
                            SpecialTrainingActivity.Companion.launch(activity, plans.get(which));
                        } else {
                            UserWordsListActivity.launch(activity, AppContext.user.info.userId, false, true,
                                    eWordListType.lexiconCollect, false, null, null);
                        }
                    })
                    .setNegativeButton(R.string.button_q_xiao, null)
                    .show();
        });
    }

    /** A word book of the user's plans, for a word task (SelectWordCreateHomework). */
    public static void pickWordBook(BaseActivity activity, ResultCallback<WordBook> callback) {
        // Same request and failure handling as studyPlans, but without the extra last item.
        ServiceHub.reciteWordApi.fetchStudyPlans((response, e) -> {
            if (!ResponseChecker.check(activity, response, e) || response.plans == null) {
                return;
            }
            // books and titles are filled together, so a dialog index is also an index into books.
            List<WordBook> books = new ArrayList<>();
            List<String> titles = new ArrayList<>();
            for (ReciteWordStudyPlan plan : response.plans) {
                // Plans without a word book are skipped; if none is left, the dialog opens with no
                // items.
                if (plan.wordBook != null) {
                    books.add(plan.wordBook);
                    titles.add(plan.wordBook.title);
                }
            }
            // The callback runs only when an item is picked; the cancel button closes the dialog
            // without calling it.
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.g1_task_word)
                    .setItems(titles.toArray(new String[0]), (dialog, which) -> callback.onResult(books.get(which)))
                    .setNegativeButton(R.string.button_q_xiao, null)
                    .show();
        });
    }
}
