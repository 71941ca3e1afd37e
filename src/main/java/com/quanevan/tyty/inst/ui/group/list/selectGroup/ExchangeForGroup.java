/*
 * Moves a set of users from one group to another in two server calls: it adds them to the chosen
 * group and, only if that succeeds, removes them from fromGroupId. A Creator holds the source
 * group and users and builds an instance once an ActivityHost is available. onGroupSelected is
 * then called with the picked group and reports the outcome through the FinishCallback. It posts
 * groupChanged on the event bus only when both calls succeed.
 */
package com.quanevan.tyty.inst.ui.group.list.selectGroup;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.SGroupInfo;
import com.quanevan.service.user.model.SUser;
import com.quanevan.service.user.model.UserIdsArgu;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.ui.common.iActivityListenerCreator;

import java.io.Serializable;
import java.util.ArrayList;

import callback.FinishCallback;
import events.GroupEventCode;

/**
 * 换班：选中一个班后，把学员加进那个班，再从原来的班移出；移好后通知成员列表重新载入。
 */
public class ExchangeForGroup {
    private final ActivityHost host;
    private final String fromGroupId;
    private final ArrayList<SUser> users;

    ExchangeForGroup(ActivityHost host, String fromGroupId, ArrayList<SUser> users) {
        this.host = host;
        this.fromGroupId = fromGroupId;
        this.users = users;
    }

    /**
     * Returns a Serializable creator instead of an instance, so the source group and users can be
     * held before any host exists.
     */
    public static iActivityListenerCreator<ExchangeForGroup> creator(String fromGroupId, ArrayList<SUser> users) {
        return new Creator(fromGroupId, users);
    }

    public void onGroupSelected(SGroupInfo target, FinishCallback callback) {
        // The same id array is used for both calls, so the users added are exactly the users
        // removed.
        String[] ids = new String[users.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = users.get(i).userId;
        }
        ServiceHub.groupService.addUsers(new UserIdsArgu(target.id, ids), (response, e) -> {
            // If adding fails, nothing is removed and the callback receives false.
            if (!ResponseChecker.check(host.getContext(), response, e)) {
                callback.onFinish(false);
                return;
            }
            // Removal starts only inside the add callback. If it fails, the users are already in
            // the target but still in the source, the callback receives false, and no event is
            // posted.
            ServiceHub.groupService.removeMembers(new UserIdsArgu(fromGroupId, ids),
                    (r, ex) -> {
                        boolean moved = ResponseChecker.check(host.getContext(), r, ex);
                        if (moved) {
                            AppContext.state.eventBus.post(GroupEventCode.groupChanged, null);
                        }
                        callback.onFinish(moved);
                    });
        });
    }

    /**
     * Keeps only the group id and the users. The host is supplied to create, which builds a new
     * ExchangeForGroup on each call.
     */
    static class Creator implements iActivityListenerCreator<ExchangeForGroup>, Serializable {
        final String fromGroupId;
        final ArrayList<SUser> users;

        Creator(String fromGroupId, ArrayList<SUser> users) {
            this.fromGroupId = fromGroupId;
            this.users = users;
        }

        @Override
        public ExchangeForGroup create(ActivityHost host) {
            return new ExchangeForGroup(host, fromGroupId, users);
        }
    }
}
