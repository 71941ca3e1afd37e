/*
 * Keeps up to ten accounts as one JSON array in shared preferences, which load and store read and
 * rewrite whole on every call. addUser moves an existing name to the front or inserts a new one,
 * then trims the oldest beyond the limit. The UserBean getters convert the stored records by
 * re-encoding them through Gson, so only fields whose names match carry over. The popup lists the
 * stored names and hands the picked name and password to a listener; saveLastLoginPhone writes to
 * the same preferences file under its own key.
 */
package com.quanevan.tyty.common.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanevan.common.app.eLoginType;
import com.quanevan.service.common.global.GlobalConfig;
import com.quanevan.service.social.model.UserBean;
import com.quanevan.service.social.model.eGroupRole;
import com.quanevan.service.user.model.AuthResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts that signed in on this device, newest first, kept in the settings store: the login
 * page offers them to pick from.
 */
public class AccountManager {
    /**
     * Key of the JSON array of Account records.
     */
    private static final String KEY_ACCOUNTS = "login_accounts";
    private static final String KEY_LAST_PHONE = "last_login_phone";
    /**
     * Entries beyond this count, oldest first, are dropped on each addUser.
     */
    private static final int MAX_ACCOUNTS = 10;
    private static final Gson gson = new Gson();

    private final SharedPreferences prefs;

    public interface OnUserSelectedListener {
        void onUserSelected(String username, String password);
    }

    /** One stored account. */
    static class Account {
        String name;
        String password;
        String photourl;
        String nickname;
        /**
         * Gson stores the enum by its constant name.
         */
        eGroupRole role;
        String adminRole;
        eLoginType loginType;
        /**
         * Milliseconds since the epoch of this name's last addUser; the list order, not this
         * value, decides which account is newest.
         */
        long lastLogin;
    }

    AccountManager(Context context) {
        prefs = context.getSharedPreferences(GlobalConfig.PREFS, Context.MODE_PRIVATE);
    }

    private List<Account> load() {
        // An empty store reads as "[]", an empty list; a stored JSON null gives null, which is
        // replaced by an empty list.
        List<Account> list = gson.fromJson(prefs.getString(KEY_ACCOUNTS, "[]"), new TypeToken<List<Account>>() {
        }.getType());
        return list != null ? list : new ArrayList<>();
    }

    private void store(List<Account> list) {
        // apply writes to disk in the background, but later reads in this process see the new
        // value at once.
        prefs.edit().putString(KEY_ACCOUNTS, gson.toJson(list)).apply();
    }

    /** The stored accounts, newest first. */
    public List<UserBean> getUserList() {
        // Converts by writing the Accounts to JSON and reading them back as UserBean, so only
        // fields with matching names carry over.
        return gson.fromJson(gson.toJson(load()), new TypeToken<List<UserBean>>() {
        }.getType());
    }

    /** The account that signed in last, or an empty one. */
    public UserBean getCurrentUser() {
        List<UserBean> list = getUserList();
        // An empty store gives a blank UserBean, never null.
        return list.isEmpty() ? new UserBean() : list.get(0);
    }

    public void addUser(eLoginType loginType, AuthResponse response, String username, String password,
                        String photourl, String nickname, eGroupRole role, String adminRole) {
        // A null or empty username is never stored.
        if (TextUtils.isEmpty(username)) {
            return;
        }
        List<Account> list = load();
        Account account = null;
        for (Account a : list) {
            // Matched by exact, case-sensitive name; username is non-null here, so a stored null
            // name cannot throw.
            if (username.equals(a.name)) {
                account = a;
                break;
            }
        }
        if (account == null) {
            account = new Account();
            account.name = username;
        } else {
            // Removed here and put back at index 0 below, so a repeat login moves the account to
            // the front instead of duplicating it.
            list.remove(account);
        }
        // Phone and scan-code logins carry no password: the stored one stays.
        if (!TextUtils.isEmpty(password)) {
            account.password = password;
        }
        // Unlike the password, the photo, nickname and roles are overwritten even with null.
        account.photourl = photourl;
        account.nickname = nickname;
        account.role = role;
        account.adminRole = adminRole;
        // A null loginType keeps the stored one, and a new account then has none.
        if (loginType != null) {
            account.loginType = loginType;
        }
        account.lastLogin = System.currentTimeMillis();
        list.add(0, account);
        // Example: with ten stored and a new name added, the list is eleven long and the last,
        // oldest entry is removed.
        while (list.size() > MAX_ACCOUNTS) {
            list.remove(list.size() - 1);
        }
        store(list);
    }

    public void addUser(String username, String password, String photourl, String nickname,
                        eGroupRole role, String adminRole) {
        // Records the login as the account type, with no AuthResponse.
        addUser(eLoginType.account, null, username, password, photourl, nickname, role, adminRole);
    }

    /** Changes a stored account's photo (and its password when one is given). */
    public void updateUser(String username, String password, String photourl) {
        List<Account> list = load();
        for (Account a : list) {
            // Every entry with this name is changed, and the list is saved even when none matches;
            // the order and lastLogin stay as they were.
            if (a.name != null && a.name.equals(username)) {
                if (!TextUtils.isEmpty(password)) {
                    a.password = password;
                }
                // The photo is replaced even with null, unlike the password.
                a.photourl = photourl;
            }
        }
        store(list);
    }

    /**
     * Shows the stored accounts below the input; picking one fills it in. The popup is returned
     * for the page to show and hide again.
     */
    public PopupWindow showSheetMenuBelowInputUsernameEditText(Activity activity, View icon, View anchor,
                                                               OnUserSelectedListener listener) {
        // Loaded once, so positions in names and in accounts line up for the click handler.
        List<Account> accounts = load();
        List<String> names = new ArrayList<>();
        for (Account a : accounts) {
            names.add(a.name);
        }
        ListView list = new ListView(activity);
        list.setBackgroundColor(Color.WHITE);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        // Before layout the anchor's width is 0, so the popup then wraps its content instead.
        int width = anchor.getWidth() > 0 ? anchor.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT;
        // The last argument makes the popup focusable, so it takes key events such as back.
        PopupWindow popup = new PopupWindow(list, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        // However the popup closes, the icon's rotation goes back to 0.
        popup.setOnDismissListener(() -> icon.setRotation(0));
        list.setOnItemClickListener((parent, view, position, id) -> {
            Account a = accounts.get(position);
            // A missing password is passed as an empty string, so the listener never gets null for
            // it.
            listener.onUserSelected(a.name, a.password == null ? "" : a.password);
            popup.dismiss();
        });
        popup.showAsDropDown(anchor);
        return popup;
    }

    public static void saveLastLoginPhone(Context context, String phone) {
        // Same preferences file as the accounts but a separate key; a null phone removes the key,
        // since putString with null acts as remove.
        context.getSharedPreferences(GlobalConfig.PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_LAST_PHONE, phone).apply();
    }
}
