/*
 * Chains two group requests, shows a multi-choice dialog, then joins the user to the newly ticked
 * groups one request at a time. First the teacher's groups are fetched, then the user's own groups
 * to mark those already joined. The callback gets null when the first request fails or returns no
 * groups, when the activity is finishing, on cancel, or when any join fails. Otherwise it gets the
 * names of all ticked groups, joined by "、".
 */
package groupselect;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.SGroupInfo;
import com.quanevan.service.user.model.SUser;
import com.quanevan.service.user.model.UserIdsArgu;
import com.quanevan.tyty.common.app.AppContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 给一个用户选小组：列出当前老师的小组，勾上用户已在的小组；确定后把用户加进新勾选的小组。
 * 结果是用户所在小组的名字（用"、"隔开）；取消或失败时为 null。
 */
public class SpeedDialog {
    /** 最多列出的小组数 */
    private static final int MAX_GROUPS = 100;

    /** 用户所在的小组变了 */
    public interface OnGroupsChanged {
        void onChanged(String groupNames);
    }

    private final Activity activity;

    public SpeedDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(SUser user, OnGroupsChanged callback) {
        // Only the first page, at most MAX_GROUPS (100) groups, is listed.
        ServiceHub.socialService.getGroups(AppContext.loginSession.user.userId, 0, MAX_GROUPS, (all, e) -> {
            if (!ResponseChecker.check(activity, all, e, null) || all.groups == null || all.groups.isEmpty()) {
                callback.onChanged(null);
                return;
            }
            ServiceHub.socialService.getGroups(user.userId, 0, MAX_GROUPS, (mine, e2) -> {
                Set<String> joined = new HashSet<>();
                // If the user's groups can't be read, the dialog still opens with nothing
                // pre-ticked.
                if (ResponseChecker.check(activity, mine, e2, null) && mine.groups != null) {
                    for (SGroupInfo group : mine.groups) {
                        joined.add(group.id);
                    }
                }
                choose(user, all.groups, joined, callback);
            });
        });
    }

    private void choose(SUser user, List<SGroupInfo> groups, Set<String> joined, OnGroupsChanged callback) {
        // The requests are asynchronous, so the activity may be closing by the time they return;
        // showing a dialog then is skipped.
        if (activity.isFinishing()) {
            callback.onChanged(null);
            return;
        }
        String[] titles = new String[groups.size()];
        boolean[] checked = new boolean[groups.size()];
        for (int i = 0; i < groups.size(); i++) {
            titles[i] = groups.get(i).title;
            checked[i] = joined.contains(groups.get(i).id);
        }
        new AlertDialog.Builder(activity)
                .setMultiChoiceItems(titles, checked, (d, which, isChecked) -> {
                    // 已在的小组不能在这里退出
                    if (joined.contains(groups.get(which).id) && !isChecked) {
                        ((AlertDialog) d).getListView().setItemChecked(which, true);
                        // Both the list row and the array are re-ticked, because join reads the
                        // array and would otherwise miss the group.
                        checked[which] = true;
                    } else {
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, (d, w) -> join(user, groups, joined, checked, callback))
                .setNegativeButton(android.R.string.cancel, (d, w) -> callback.onChanged(null))
                .setOnCancelListener(d -> callback.onChanged(null))
                .show();
    }

    private void join(SUser user, List<SGroupInfo> groups, Set<String> joined, boolean[] checked, OnGroupsChanged callback) {
        List<SGroupInfo> toJoin = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            // Names include both old and new ticks, while toJoin holds only new ones; with A
            // already joined and A and C ticked, names is "A、C" and toJoin is [C].
            if (checked[i]) {
                names.add(groups.get(i).title);
                if (!joined.contains(groups.get(i).id)) {
                    toJoin.add(groups.get(i));
                }
            }
        }
        joinNext(user, toJoin, 0, TextUtils.join("、", names), callback);
    }

    /** 依次加入各个小组；有一个失败就停下，结果为 null。 */
    private void joinNext(SUser user, List<SGroupInfo> toJoin, int index, String names, OnGroupsChanged callback) {
        // With nothing new to join this returns the names at once; if nothing at all is ticked,
        // the names string is empty.
        if (index >= toJoin.size()) {
            callback.onChanged(names);
            return;
        }
        // The next join starts only inside the previous one's success callback, so the requests
        // run strictly in order.
        ServiceHub.groupService.addUsers(new UserIdsArgu(toJoin.get(index).id, new String[]{user.userId}), (response, e) -> {
            if (ResponseChecker.check(activity, response, e, null)) {
                joinNext(user, toJoin, index + 1, names, callback);
            } else {
                callback.onChanged(null);
            }
        });
    }
}
