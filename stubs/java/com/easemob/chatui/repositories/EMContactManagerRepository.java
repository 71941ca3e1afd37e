// Stand-in for the Easemob chat UI kit (com.easemob.chatui): only the members this app calls.
package com.easemob.chatui.repositories;

import android.content.Context;

import com.easemob.chatui.domain.EaseUser;
import com.easemob.chatui.interfaceOrImplement.ResultCallBack;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;

import java.util.ArrayList;
import java.util.List;

/** Reads the logged-in user's contacts. */
public class EMContactManagerRepository {

    public EMContactManagerRepository(Context context) {
    }

    public void getContactList(ResultCallBack<List<EaseUser>> callBack) {
        if (!EMClient.getInstance().isLoggedIn()) {
            callBack.onError(EMError.USER_NOT_LOGIN, "User is not logged in");
            return;
        }
        List<EaseUser> users = new ArrayList<>();
        for (String name : EMClient.getInstance().contactManager().getAllContactsFromServer()) {
            users.add(new EaseUser(name));
        }
        callBack.onSuccess(users);
    }
}
