/*
 * Fetches the share's assignments one day at a time, with each day's request started from the
 * callback of the one before, so the list fills in day order. When the next day passes endDate or
 * cannot be worked out, the skip/limit window of that list is merged into one assignment. A failed
 * day stops the chain and reports null.
 */
package assignment;

import android.content.Context;

import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.SAssignment;
import com.quanevan.tyty.common.tools.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import callback.ResultCallback;

/**
 * Loads what a share assigned from one day to another ("yyyy-MM-dd", both included): the
 * assignments of those days, from the skip-th on and at most limit of them, as one assignment
 * holding all their task elements. A failed request gives null.
 */
public class AssignmentLoader {
    private final String shareId;

    public AssignmentLoader(String shareId) {
        this.shareId = shareId;
    }

    /**
     * found is shared by every step of the day chain and read only once the chain ends.
     */
    public void load(Context context, int skip, int limit, String startDate, String endDate, ResultCallback<SAssignment> callback) {
        List<SAssignment> found = new ArrayList<>();
        loadDay(context, startDate, endDate, found, () -> {
            SAssignment result = new SAssignment();
            result.date = startDate;
            result.elements = new ArrayList<>();
            // A negative limit takes everything from skip on; with 5 assignments, skip 1 and limit
            // 2 the loop takes indices 1 and 2, and a negative skip counts as 0.
            int end = limit < 0 ? found.size() : Math.min(found.size(), skip + limit);
            for (int i = Math.max(skip, 0); i < end; i++) {
                if (found.get(i).elements != null) {
                    result.elements.addAll(found.get(i).elements);
                }
            }
            callback.onResult(result);
        }, () -> callback.onResult(null));
    }

    private void loadDay(Context context, String day, String endDate, List<SAssignment> found, Runnable done, Runnable failed) {
        ServiceHub.dorredexApi.getAssignmentsByDate(shareId, day, (response, e) -> {
            if (!ResponseChecker.check(context, response, e)) {
                failed.run();
                return;
            }
            if (response.assignments != null) {
                for (SAssignment assignment : response.assignments) {
                    if (assignment != null) {
                        found.add(assignment);
                    }
                }
            }
            String next = nextDay(day);
            // A null endDate loads only the first day; the text comparison follows date order for
            // yyyy-MM-dd strings.
            if (next == null || endDate == null || next.compareTo(endDate) > 0) {
                done.run();
            } else {
                loadDay(context, next, endDate, found, done, failed);
            }
        });
    }

    private static String nextDay(String day) {
        // A day that cannot be parsed gives null, which ends the chain after that day.
        Date date = DateUtils.dayFormat.parseDate(day);
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return DateUtils.dayFormat.format(calendar.getTime());
    }
}
