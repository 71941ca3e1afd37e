// Stand-in for the Easemob chat UI kit (com.easemob.chatui): only the members this app calls.
package com.easemob.chatui.model;

import com.easemob.chatui.utils.PreferenceManager;

/** The chat kit's user settings, stored through PreferenceManager. */
public class DemoModel {

    public boolean getSettingMsgNotification() {
        return PreferenceManager.getInstance().getSettingMsgNotification();
    }

    public void setSettingMsgNotification(boolean on) {
        PreferenceManager.getInstance().setSettingMsgNotification(on);
    }

    public void setPhoneNumber(String phoneNumber) {
        PreferenceManager.getInstance().setPhoneNumber(phoneNumber);
    }

    public void setCurrentUserName(String username) {
        PreferenceManager.getInstance().setCurrentUserName(username);
    }

    public void setCurrentUserPwd(String pwd) {
        PreferenceManager.getInstance().setCurrentUserPwd(pwd);
    }
}
