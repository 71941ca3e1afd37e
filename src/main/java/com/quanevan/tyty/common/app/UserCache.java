package com.quanevan.tyty.common.app;

import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.user.model.SUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The users the app has seen in lists, by id; one missing is fetched from the server on asking.
 */
public class UserCache {
    private final Map<String, SUser> users = new HashMap<>();

    public interface UserCallback {
        void onUser(SUser user);
    }

    public synchronized void addUsers(List<? extends SUser> list) {
        if (list == null) {
            return;
        }
        for (SUser user : list) {
            if (user != null && user.userId != null) {
                users.put(user.userId, user);
            }
        }
    }

    /** The cached user, or (when fetch) the server's; null when there is none. */
    public void getUser(String userId, boolean fetch, UserCallback callback) {
        SUser cached;
        synchronized (this) {
            cached = users.get(userId);
        }
        if (cached != null || !fetch || userId == null) {
            callback.onUser(cached);
            return;
        }
        ServiceHub.userService.getUserInfo(userId, (response, e) -> {
            SUser user = response != null && response.isSucceeded() ? response.user : null;
            if (user != null) {
                synchronized (UserCache.this) {
                    users.put(userId, user);
                }
            }
            callback.onUser(user);
        });
    }
}
