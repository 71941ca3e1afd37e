package com.quanevan.tyty.inst.ui.group;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.SGroupInfo;
import com.quanevan.service.social.model.eGroupQueryType;
import com.quanevan.service.user.model.DeleteStudentMessage;
import com.quanevan.service.user.model.FailItem;
import com.quanevan.service.user.model.SUser;
import com.quanevan.service.user.model.SUserTimeArgu;
import com.quanevan.service.user.model.UserIdsArgu;
import com.quanevan.tyty.inst.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.common.ToastUtils;
import app.schedule.DialogActivityBase;
import callback.ResultCallback;
import paging.PagingGridAdapter;
import resources.ResourceUtil;
import util.NicknameUtils;

/**
 * 班级成员管理：删除（从机构或从班级）、设截止日期、导出名单、添加成员。
 * 方法名沿用成员列表页的叫法。
 */
public class GroupManagerHelper {

    /** 从哪里删除。 */
    public enum eDeleteFrom {
        eDeleteFromInst,
        eDeleteFromClass
    }

    public interface DeleteCallback {
        void onDeleted(boolean success, eDeleteFrom from);
    }

    private final BaseActivity activity;
    private SGroupInfo groupInfo;
    private PagingGridAdapter<SUser, ListView> listHelper;
    private final boolean teacherList;
    /** 上一次删除失败的学员。 */
    private DeleteStudentMessage failMessage;
    /** 上一次从班级删除失败（还有剩余课时）的学员名字。 */
    private final List<String> surplusNames = new ArrayList<>();

    public GroupManagerHelper(BaseActivity activity, SGroupInfo groupInfo, PagingGridAdapter<SUser, ListView> listHelper, boolean teacherList) {
        this.activity = activity;
        this.groupInfo = groupInfo;
        this.listHelper = listHelper;
        this.teacherList = teacherList;
    }

    /** 班级信息换了。 */
    public void z(SGroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    /** 看过失败提示后：清掉失败记录，列表重新载入。 */
    public void l() {
        failMessage = null;
        surplusNames.clear();
        if (listHelper != null) {
            listHelper.refresh();
        }
    }

    /** 页面释放。 */
    public void s() {
        listHelper = null;
        failMessage = null;
        surplusNames.clear();
    }

    public DeleteStudentMessage n() {
        return failMessage;
    }

    public List<String> o() {
        return surplusNames;
    }

    /**
     * 删除选中的人：removeFromInst 时逐个从机构删除（失败的记在 n()），否则从班级移出（失败时名字记在 o()）。
     */
    public void k(List<SUser> users, DeleteCallback callback, String description, boolean removeFromInst, eGroupQueryType queryType) {
        failMessage = null;
        surplusNames.clear();
        if (removeFromInst) {
            DeleteStudentMessage result = new DeleteStudentMessage();
            result.studentMessageList = new ArrayList<>();
            deleteFromInst(users, 0, result, callback);
        } else {
            String[] ids = new String[users.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = users.get(i).userId;
            }
            ServiceHub.groupService.removeMembers(new UserIdsArgu(groupInfo.id, ids), (response, e) -> {
                boolean success = ResponseChecker.check(activity, response, e, description);
                if (!success) {
                    for (SUser user : users) {
                        surplusNames.add(NicknameUtils.getDisplayName(user));
                    }
                }
                callback.onDeleted(success, eDeleteFrom.eDeleteFromClass);
            });
        }
    }

    private void deleteFromInst(List<SUser> users, int index, DeleteStudentMessage result, DeleteCallback callback) {
        if (index >= users.size()) {
            boolean success = result.studentMessageList.isEmpty();
            failMessage = success ? null : result;
            callback.onDeleted(success, eDeleteFrom.eDeleteFromInst);
            return;
        }
        SUser user = users.get(index);
        ServiceHub.userService.deleteStudent(user.userId, (response, e) -> {
            if (!ResponseChecker.checkQuietly(activity, response, e)) {
                result.studentMessageList.add(fail(user, ResponseChecker.getErrorMessage(response, e, "")));
            } else if (response.studentMessageList != null) {
                result.studentMessageList.addAll(response.studentMessageList);
            }
            deleteFromInst(users, index + 1, result, callback);
        });
    }

    private static FailItem fail(SUser user, String message) {
        FailItem item = new FailItem();
        item.userId = user.userId;
        item.failMessage = NicknameUtils.getDisplayName(user) + "：" + message;
        return item;
    }

    /** 给选中的人设使用截止日期：先选日期，再提交；callback 得到是否成功。 */
    public void w(List<SUser> users, ResultCallback<Boolean> callback) {
        if (users.isEmpty()) {
            callback.onResult(false);
            return;
        }
        Calendar today = Calendar.getInstance();
        new DatePickerDialog(activity, (view, year, month, day) -> {
            SUserTimeArgu argu = new SUserTimeArgu();
            for (SUser user : users) {
                argu.addUserId(user.userId);
            }
            argu.setEndDate(String.format("%04d-%02d-%02d 23:59:59", year, month + 1, day));
            ServiceHub.userTimeService.setUserTime(argu, (response, e) -> {
                boolean success = ResponseChecker.check(activity, response, e);
                if (success && listHelper != null) {
                    listHelper.refresh();
                }
                callback.onResult(success);
            });
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** 把选中的人（名字、账号、手机）作为文字交给系统分享。 */
    public void v(List<SUser> users) {
        StringBuilder text = new StringBuilder();
        if (groupInfo != null && groupInfo.title != null) {
            text.append(groupInfo.title).append('\n');
        }
        for (SUser user : users) {
            text.append(NicknameUtils.getDisplayName(user)).append('\t')
                    .append(user.username == null ? "" : user.username).append('\t')
                    .append(user.mobile == null ? "" : user.mobile).append('\n');
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        activity.startActivity(Intent.createChooser(send, ResourceUtil.getString(R.string.g1_export_title)));
    }

    /** 按手机号或账号找到用户，加进班级；callback 得到是否加上了。 */
    public void x(BaseActivity host, View anchor, String groupId, ResultCallback<Boolean> callback) {
        new AddMemberDialog(host, account -> ServiceHub.userService.findUser(account, (response, e) -> {
            if (!ResponseChecker.check(host, response, e)) {
                callback.onResult(false);
                return;
            }
            if (response.user == null) {
                ToastUtils.show(host, ResourceUtil.getString(R.string.g1_user_not_found));
                callback.onResult(false);
                return;
            }
            ServiceHub.groupService.addUsers(new UserIdsArgu(groupId, new String[]{response.user.userId}),
                    (r, ex) -> callback.onResult(ResponseChecker.check(host, r, ex)));
        })).show();
    }

    /** 输入手机号或账号。 */
    static class AddMemberDialog extends DialogActivityBase {
        private final ResultCallback<String> onAccount;

        AddMemberDialog(BaseActivity activity, ResultCallback<String> onAccount) {
            super(activity);
            this.onAccount = onAccount;
        }

        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setTitle(ResourceUtil.getString(R.string.g1_add_member_title));
            EditText input = new EditText(getContext());
            input.setHint(ResourceUtil.getString(R.string.g1_add_member_hint));
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            android.widget.FrameLayout box = (android.widget.FrameLayout) setContentLayout(R.layout.area_g1_container);
            box.addView(input);
            setNegativeButton(ResourceUtil.getString(R.string.button_q_xiao), null);
            setPositiveButton(ResourceUtil.getString(R.string.button_q_ding), v -> {
                String account = input.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    return;
                }
                dismiss();
                onAccount.onResult(account);
            });
        }
    }
}
