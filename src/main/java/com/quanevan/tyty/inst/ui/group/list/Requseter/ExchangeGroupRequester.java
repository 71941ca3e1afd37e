/*
 * Loads a page of the signed-in user's groups and drops the group being left, for a
 * move-to-another-class picker. It is built through the serializable Creator, which can travel
 * inside a SelectClassConfig and builds the requester from the stored current group.
 */
package com.quanevan.tyty.inst.ui.group.list.Requseter;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.SGroupInfo;
import com.quanevan.service.user.model.SUser;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.model.ListCallback;
import com.quanevan.tyty.common.ui.common.iActivityListenerCreator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 换班时可以去的班级：自己的班级里除了当前班的那些，一页一页给出。
 */
public class ExchangeGroupRequester {
    private final SGroupInfo currentGroup;

    ExchangeGroupRequester(SGroupInfo currentGroup) {
        this.currentGroup = currentGroup;
    }

    public static iActivityListenerCreator<ExchangeGroupRequester> creator(SGroupInfo currentGroup, ArrayList<SUser> users) {
        return new Creator(currentGroup, users);
    }

    /** 从 start 起的 count 个班（不含当前班）。 */
    public void loadPage(int start, int count, ListCallback<SGroupInfo> callback) {
        // The service takes an inclusive end index, so start 0 with count 100 asks for 0 to 99.
        // Because the current group is filtered out afterwards, a page can hold fewer than count
        // groups.
        ServiceHub.groupService.getGroups(AppContext.session.user.userId, start, start + count - 1, (response, e) -> {
            if (!ResponseChecker.check(response, e, "")) {
                // On failure the callback gets a null list plus either the exception, or one built
                // from the response message, or one with an empty message when there is no
                // response.
                callback.onLoaded(null, e != null ? e : new Exception(response != null ? response.message : ""));
                return;
            }
            List<SGroupInfo> groups = new ArrayList<>();
            if (response.groups != null) {
                for (SGroupInfo group : response.groups) {
                    // A null current group turns the filter off; ids are compared with equals, so
                    // group.id must not be null.
                    if (currentGroup == null || !group.id.equals(currentGroup.id)) {
                        groups.add(group);
                    }
                }
            }
            callback.onLoaded(groups, null);
        });
    }

    static class Creator implements iActivityListenerCreator<ExchangeGroupRequester>, Serializable {
        final SGroupInfo currentGroup;
        final ArrayList<SUser> users;

        Creator(SGroupInfo currentGroup, ArrayList<SUser> users) {
            this.currentGroup = currentGroup;
            this.users = users;
        }

        @Override
        public ExchangeGroupRequester create(ActivityHost host) {
            return new ExchangeGroupRequester(currentGroup);
        }
    }
}
