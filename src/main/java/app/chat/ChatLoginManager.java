/*
 * Wraps the chat SDK client to log an app user in and out, open that user's local database and
 * read or set chat settings. init2 must run first: it initialises the helper, turns auto-login off
 * and registers a connection listener that forwards onConnected to the platform chat listener.
 * login2 logs out any other logged-in account, saves the derived credentials in the helper's model
 * and logs in. After a successful login, or when the same user is already logged in, initSession
 * opens the per-user database, loads conversations and groups on the executor, and syncs groups
 * and contacts from the server. The last-message helpers only read conversations the client
 * already holds.
 */
package app.chat;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.easemob.chatui.DemoHelper;
import com.easemob.chatui.LiveDataBus;
import com.easemob.chatui.db.DemoDbHelper;
import com.easemob.chatui.db.dao.EmUserDao;
import com.easemob.chatui.db.entity.EmUserEntity;
import com.easemob.chatui.domain.EaseUser;
import com.easemob.chatui.interfaceOrImplement.ResultCallBack;
import com.easemob.chatui.model.EaseEvent;
import com.easemob.chatui.repositories.EMContactManagerRepository;
import com.easemob.chatui.repositories.EMGroupManagerRepository;
import com.easemob.chatui.utils.PreferenceManager;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMChatManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMUserInfo;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.util.EMLog;
import com.quanevan.service.user.model.SUser;
import com.quanevan.tyty.common.R;
import com.quanevan.tyty.common.app.AppConfig;

import java.util.List;

import util.NicknameUtils;
import resources.ResourceUtil;

/**
 * Keeps the Android context that the database helper and repositories need. Construction does no
 * SDK work; that starts with init2.
 */
public class ChatLoginManager {
    private boolean initialized;

    private Context context;

    public EMChatManager getConversationManager() {
        return DemoHelper.getInstance().getEMClient().chatManager();
    }

    /**
     * Pulls all stored conversations and groups into the client's memory. It is only called from
     * loadDataAsync, so it runs on the executor rather than on the caller's thread.
     */
    private void loadAll() {
        getConversationManager().loadAllConversations();
        getGroupManager().loadAllGroups();
    }

    public Context getContext() {
        return context;
    }

    public ChatLoginManager(Context c) {
        initialized = false;
        context = c;
    }

    public EMGroupManager getGroupManager() {
        return DemoHelper.getInstance().getEMClient().groupManager();
    }


    /**
     * Must run after login, because it reads the current user from the client and opens the
     * database keyed by that name before the syncs write into it. Local loading is handed to the
     * executor, while the group and contact syncs start right away and finish in their own
     * callbacks.
     */
    private void initSession() {
        String mUsername = EMClient.getInstance().getCurrentUser();
        DemoDbHelper.getInstance(getContext()).initDb(mUsername);
        new EaseUser(mUsername);

        loadDataAsync();

        syncGroups();
        syncContacts();
    }

    //region 消息通知
    public boolean isMsgNotificationOff() {
        //获取设置全局消息通知状态
        return !DemoHelper.getInstance().getModel().getSettingMsgNotification();
    }

    /**
     * Builds a one-line preview of the last message in the conversation with username. Text
     * messages go through a format resource, and video, voice and image messages map to fixed
     * strings. A missing conversation, an empty one or any other body type all yield an empty
     * string.
     */
    public String getLastMessageSummary(String username) {
        EMConversation lastMessageConversation = EMClient.getInstance().chatManager().getConversation(username);
        String sLastMessage = "";
        if (lastMessageConversation != null) {
            EMMessage lastMessage = lastMessageConversation.getLastMessage();
            if (lastMessage != null) {
                EMMessageBody body = lastMessage.getBody();
                if (body instanceof EMTextMessageBody) {
                    EMTextMessageBody textMessageBody = (EMTextMessageBody) body;
                    // The message text is passed as the only format argument to the localized
                    // resource.
                    sLastMessage = String.format(
                            ResourceUtil.getString(R.string.message_msg_information_enq_s),
                            textMessageBody.getMessage());
                } else if (body instanceof EMVideoMessageBody) {
                    sLastMessage = ResourceUtil.getString(R.string.message_msg_send_me__video);

                } else if (body instanceof EMVoiceMessageBody) {
                    sLastMessage = ResourceUtil.getString(R.string.message_msg_send_me_audio);

                } else if (body instanceof EMImageMessageBody) {
                    sLastMessage = ResourceUtil.getString(R.string.message_msg_send_me_image);
                }
            }
        }
        return sLastMessage;
    }

    /**
     * True only when the client holds a conversation with username and that conversation has a
     * last message. Use it to tell "no message" apart from an empty summary, because
     * getLastMessageSummary also returns empty for body types it does not handle.
     */
    public boolean hasLastMessage(String username) {
        EMConversation lastMessageConversation = EMClient.getInstance().chatManager().getConversation(username);
        return lastMessageConversation != null && lastMessageConversation.getLastMessage() != null;
    }
    //endregion

    //region 登录同步
    private Handler handler;
    /**
     * Creates the Handler with the no-argument constructor, which binds it to the calling thread's
     * looper, so this must be called on a looper thread. Each call registers another connection
     * listener.
     */
    public void init2() {
        handler = new Handler();

        DemoHelper.getInstance().init(getContext());
        //默认不需要自动登录
        DemoHelper.getInstance().setAutoLogin(false);

        // Only connection events are forwarded; disconnect codes are received but not acted on.
        EMClient.getInstance().addConnectionListener(new EMConnectionListener(){

            @Override
            public void onConnected() {
                AppConfig.platform.chat.listener.onConnected();
            }

            @Override
            public void onDisconnected(int error) {

            }

        });

    }

    /**
     * Closes the per-user database; login2 calls it when the server login fails.
     */
    private void closeDb2() {
        DemoDbHelper.getInstance(getContext()).closeDb();
    }


    /**
     * Fetches every group through the repository. On success it posts a group_change event on the
     * LiveDataBus so observers can refresh; errors are ignored.
     */
    private void syncGroups() {
        EMGroupManagerRepository emGroupManagerRepo = new EMGroupManagerRepository(getContext());
        emGroupManagerRepo.getAllGroups(new ResultCallBack<List<EMGroup>>() {
            @Override
            public void onSuccess(List<EMGroup> value) {
                EMLog.i("ChatPresenter", "login isGroupsSyncedWithServer success");
                EaseEvent easeEvent = EaseEvent.create("group_change", EaseEvent.TYPE.GROUP);
                LiveDataBus.get().with("group_change").postValue(easeEvent);
            }

            @Override
            public void onError(int error, String errorMsg) {
            }
        });
    }

    /**
     * Replaces the stored contacts with the server list. The table is cleared before the insert,
     * so a successful fetch that returns an empty list leaves no contacts. Nothing is written when
     * no user DAO is available.
     */
    private void syncContacts() {
        EMContactManagerRepository emContactManagerRepo = new EMContactManagerRepository(getContext());
        emContactManagerRepo.getContactList(new ResultCallBack<List<EaseUser>>() {
            @Override
            public void onSuccess(List<EaseUser> value) {
                EmUserDao userDao = getUserDao2();
                if (userDao != null) {
                    userDao.clearUsers();
                    userDao.insert(EmUserEntity.parseList(value));
                }
            }

            @Override
            public void onError(int error, String errorMsg) {
            }
        });
    }


    /**
     * Returns the user DAO from the database helper; syncContacts treats a null result as "no
     * database open".
     */
    public EmUserDao getUserDao2() {
        DemoDbHelper helper = DemoDbHelper.getInstance(getContext());
        return helper.getUserDao();
    }


    /**
     * Loading runs on the platform executor so the login callback is not blocked by reading every
     * conversation and group.
     */
    private void loadDataAsync() {
        AppConfig.platform.executor.execute(() -> loadAll());
    }

    /**
     * Does nothing when no session exists. A successful asynchronous logout clears the stored
     * phone number and runs the helper's logoutSuccess. Callback errors are ignored, and
     * exceptions thrown while starting the logout are only logged.
     */
    public void logout2() {
        if (EMClient.getInstance().isLoggedIn()) {
            try {
                EMClient.getInstance().logout(false, new EMCallBack() {

                    @Override
                    public void onSuccess() {
                        //删除手机号
                        DemoHelper.getInstance().getModel().setPhoneNumber("");
                        //callback
                        DemoHelper.getInstance().logoutSuccess();
                    }
                    @Override
                    public void onProgress(int progress, String status) { }

                    @Override
                    public void onError(int code, String message) { }
                });
            } catch (Exception e) {
                Log.i("ChatManager", "EMChatManager logout failed : " + e.getMessage());
                e.printStackTrace();
            }
        }
    }
    //endregion


    public void setMsgNotificationMuted(boolean isMuted) {
        // The model stores whether notifications are on, so the flag is inverted here and inverted
        // back by isMsgNotificationOff. For example, passing true stores false, and
        // isMsgNotificationOff then returns true.
        DemoHelper.getInstance().getModel().setSettingMsgNotification(!isMuted);
    }


    /**
     * Ignores a null user and a chat username that is empty or the literal "0". If a different
     * account is logged in, it is logged out synchronously first. If the same account is logged
     * in, the network login is skipped and only the session is rebuilt.
     */
    public void login2(SUser user) {
        if (user == null || TextUtils.isEmpty(user.hxUsername) || user.hxUsername.equals("0")) return;
        boolean isLogin = EMClient.getInstance().isLoggedIn();
        if (isLogin) {
            try {
                String currentUser = EMClient.getInstance().getCurrentUser();
                if (!user.hxUsername.equals(currentUser)) {
                    if (EMClient.getInstance().logout(false) == EMError.EM_NO_ERROR) {
                        DemoHelper.getInstance().getModel().setPhoneNumber("");
                        DemoHelper.getInstance().logoutSuccess();
                    }
                    // Cleared whether or not the synchronous logout reported success, so a fresh
                    // login is always attempted for the new user. If getCurrentUser or logout
                    // throws first, isLogin stays true.
                    isLogin = false;
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }

        // The chat password is derived from the app user id, not entered by the user. Name and
        // password are saved to the model before the login call starts.
        String hxPwd = String.format("%s_tyty", user.userId);

        DemoHelper.getInstance().getModel().setCurrentUserName(user.hxUsername);
        DemoHelper.getInstance().getModel().setCurrentUserPwd(hxPwd);
        if (!isLogin) {
            EMClient.getInstance().login(user.hxUsername, hxPwd, new EMCallBack() {
                @Override
                public void onSuccess() {
                    // The session is set up first. The nickname is pushed to the server only when
                    // it is non-empty; on success it is also cached as the current user's nick,
                    // and on failure it is only logged.
                    initSession();
                    String nickname = NicknameUtils.getNickname(user);
                    if (nickname != null && nickname.length() > 0) {
                        EMClient.getInstance().userInfoManager().updateOwnInfoByAttribute(EMUserInfo.EMUserInfoType.NICKNAME, nickname, new EMValueCallBack<String>() {
                            @Override
                            public void onSuccess(final String value) {
                                EMLog.d("TAG", "fetchUserInfoById :" + value);
                                PreferenceManager.getInstance().setCurrentUserNick(nickname);
                            }

                            @Override
                            public void onError(final int error, final String errorMsg) {
                                EMLog.d("TAG", "fetchUserInfoById  error:" + error + " errorMsg:" + errorMsg);
                            }
                        });
                    }
                }

                @Override
                public void onError(int code, String message) {
                    Log.d("main", "登陆聊天服务器失败！" + message);
                    // A failed server login closes the database so no per-user database is left
                    // open.
                    closeDb2();
                }

                @Override
                public void onProgress(int progress, String status) {

                }
            });
        } else {
            // Same user already logged in, so only the database, local loading and server syncs
            // are redone.
            initSession();
        }
    }
}
