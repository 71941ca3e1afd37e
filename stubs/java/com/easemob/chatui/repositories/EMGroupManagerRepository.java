// Stand-in for the Easemob chat UI kit (com.easemob.chatui): only the members this app calls.
package com.easemob.chatui.repositories;

import android.content.Context;

import com.easemob.chatui.interfaceOrImplement.ResultCallBack;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import java.util.List;

/** Reads the logged-in user's groups. */
public class EMGroupManagerRepository {

    public EMGroupManagerRepository(Context context) {
    }

    public void getAllGroups(ResultCallBack<List<EMGroup>> callBack) {
        if (!EMClient.getInstance().isLoggedIn()) {
            callBack.onError(EMError.USER_NOT_LOGIN, "User is not logged in");
            return;
        }
        callBack.onSuccess(EMClient.getInstance().groupManager().getAllGroups());
    }
}
