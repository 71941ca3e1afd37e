/*
 * The signed-in user's profile, which extends the user model with school, account binding, dress
 * and achievement details and works out the account's end date. Each call parses the end date
 * string from its first ten characters; getValidityMessage formats it back and
 * needRemindUserExpire compares it with the current time. save stores the whole profile as JSON in
 * a private preferences file, keyed by user id.
 */
package com.quanevan.tyty.common.model.user;

import android.content.Context;
import android.text.TextUtils;

import com.quanevan.service.common.ServiceClient;
import com.quanevan.service.social.model.UserLevel;
import com.quanevan.service.user.model.SInstitution;
import com.quanevan.service.user.model.SUser;
import com.quanevan.service.user.model.eRegisterType;
import com.quanevan.tyty.common.app.AppContext;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 当前登录用户的个人资料：用户信息、学籍信息、第三方绑定、装扮与成就，以及账号有效期。
 * 修改后用 save() 保存在本机。
 */
public class MyProfile extends SUser {
    /** 有效期到期前多少天开始提醒 */
    private static final int REMIND_DAYS = 7;

    /** 账号 id（服务器同时给出 id 与 userId） */
    public String id;
    public String grade;
    public String school;
    public String homeAddress;
    public String wxUsername;
    public String wxTip;
    public boolean hasWeixin;
    public boolean hasQQ;
    public eRegisterType registerType;
    public SInstitution institution;
    public Dress dress;
    public UserAchievement userAchievement;
    /** 正在创建的校区：用户名对应校区名 */
    private Map<String, String> creatingCampus;

    public Map<String, String> getCreatingCampus() {
        return creatingCampus;
    }

    /** 长期有效（没有到期日）。 */
    public boolean isUnDated() {
        // A null or empty end date means no expiry. That also makes endTime null and turns
        // reminders off.
        return TextUtils.isEmpty(endDate);
    }

    private Date endTime() {
        if (isUnDated()) {
            return null;
        }
        // Only the date part is kept: a value in the form yyyy-MM-dd HH:mm:ss is cut to
        // yyyy-MM-dd, and text that will not parse counts as no date.
        String date = endDate.length() > 10 ? endDate.substring(0, 10) : endDate;
        try {
            // The date is parsed as midnight at the start of that day in the device's time zone.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /** 有效期的文字：到期日（yyyy-MM-dd），长期有效时为空。 */
    public String getValidityMessage() {
        Date end = endTime();
        // Formatting the parsed date again means the output is always in full yyyy-MM-dd form,
        // whatever shorter form was parsed.
        return end == null ? "" : new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(end);
    }

    /** 快到期（不到 7 天）或已到期，要提醒用户。 */
    public boolean needRemindUserExpire() {
        Date end = endTime();
        if (end == null) {
            return false;
        }
        // The gap is measured to midnight at the start of the end date. A negative gap means the
        // account has already expired, and it also triggers the reminder. For example, three days
        // left gives true and ten days left gives false.
        long left = end.getTime() - System.currentTimeMillis();
        return left < TimeUnit.DAYS.toMillis(REMIND_DAYS);
    }

    /** 保存在本机（按用户）。 */
    public void save() {
        // apply writes in the background, and a later save for the same user overwrites the
        // earlier JSON.
        AppContext.context.getSharedPreferences("my_profile", Context.MODE_PRIVATE).edit()
                .putString(userId != null ? userId : "", ServiceClient.gson.toJson(this))
                .apply();
    }

    /** 头像装扮 */
    public static class Dress implements Serializable {
        /** 头像挂件 */
        public String headPendant;
    }

    /** 用户的成就 */
    public static class UserAchievement implements Serializable {
        public UserLevel userLevel;
    }
}
