/*
 * Moves a set of users from one group to another once a target group is picked. They are added to
 * the target, and only after that succeeds are they removed from the source. A serializable
 * Creator carries the source group and users, and builds the handler once the screen's
 * ActivityHost exists.
 */
package com.quanevan.tyty.inst.ui.select.group;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.SGroupInfo;
import com.quanevan.service.user.model.SUser;
import com.quanevan.service.user.model.UserIdsArgu;
import com.quanevan.tyty.common.ui.common.iActivityListenerCreator;

import java.io.Serializable;
import java.util.ArrayList;

import callback.FinishCallback;

/**
 * 给老师们换班：选中一个班后，把他们加进那个班，再从原来的班移出；选的还是原班时不变。
 */
public class SelectGroupChange {
    private final ActivityHost host;
    private final SGroupInfo fromGroup;
    private final ArrayList<SUser> users;

    SelectGroupChange(ActivityHost host, SGroupInfo fromGroup, ArrayList<SUser> users) {
        this.host = host;
        this.fromGroup = fromGroup;
        this.users = users;
    }

    /**
     * The returned creator holds no host. The host comes later, through create.
     */
    public static iActivityListenerCreator<SelectGroupChange> creator(SGroupInfo fromGroup, ArrayList<SUser> users) {
        return new Creator(fromGroup, users);
    }

    public void onGroupSelected(SGroupInfo target, FinishCallback callback) {
        // Groups are compared by id. Picking the source group reports success without any server
        // call.
        if (target.id.equals(fromGroup.id)) {
            callback.onFinish(true);
            return;
        }
        // User ids are taken in list order. The same array is used for both the add call and the
        // remove call.
        String[] ids = new String[users.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = users.get(i).userId;
        }
        ServiceHub.groupService.addUsers(new UserIdsArgu(target.id, ids), (response, e) -> {
            // If the add fails, no removal is tried and the callback gets false.
            if (!ResponseChecker.check(host.getContext(), response, e)) {
                callback.onFinish(false);
                return;
            }
            // The callback's result is the removal check alone. When the removal fails, the add
            // has already taken effect.
            ServiceHub.groupService.removeMembers(new UserIdsArgu(fromGroup.id, ids),
                    (r, ex) -> callback.onFinish(ResponseChecker.check(host.getContext(), r, ex)));
        });
    }

    /**
     * Serializable lets the creator travel inside an Intent extra. Its fields must be serializable
     * too.
     */
    static class Creator implements iActivityListenerCreator<SelectGroupChange>, Serializable {
        final SGroupInfo fromGroup;
        final ArrayList<SUser> users;

        Creator(SGroupInfo fromGroup, ArrayList<SUser> users) {
            this.fromGroup = fromGroup;
            this.users = users;
        }

        @Override
        public SelectGroupChange create(ActivityHost host) {
            return new SelectGroupChange(host, fromGroup, users);
        }
    }
}
