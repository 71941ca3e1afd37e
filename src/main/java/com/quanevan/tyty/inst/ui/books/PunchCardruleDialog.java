/*
 * Shows a check-in share's rules in a dialog and, on confirm, offers them to the system share
 * sheet. The constructor replaces a null Rule with an empty one and a null Type with serial, so
 * onCreate never meets a null rule or type. Missing text fields are shown as empty strings.
 * share() sends the title and "#" plus shareId as plain text. It then closes the dialog, calling
 * the listener only if some app could take the share.
 */
package com.quanevan.tyty.inst.ui.books;

import android.os.Bundle;
import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.inst.R;

import java.io.Serializable;

import app.schedule.DialogActivityBase;
import resources.ResourceUtil;

/**
 * 分享打卡前看到的打卡规则：标题、起止日期、天数、是否允许补卡。点“分享”交给系统分享面板，
 * 分享面板打开后回调 listener。
 */
public class PunchCardruleDialog extends DialogActivityBase {

    /** 打卡的类型：作业（当天）或连续打卡。 */
    public enum Type {
        plan,
        serial
    }

    /** 一次打卡分享的规则。 */
    public static class Rule implements Serializable {
        public String shareId;
        public String title;
        public String startDate;
        public String endDate;
        /**
         * Kept as text and shown as is for serial check-ins; a plan always shows "1".
         */
        public String days;
        public boolean supportLateTask;
    }

    /** 打卡活动的规则（与 Rule 相同的内容）。 */
    public static class ClockInCriteria extends Rule {
    }

    /** 分享之后。 */
    public interface OnSharedListener {
        void onShared();
    }

    private final Rule rule;
    private final Type type;
    private final OnSharedListener listener;

    public PunchCardruleDialog(BaseActivity activity, Rule rule, Type type, OnSharedListener listener) {
        super(activity);
        this.rule = rule != null ? rule : new Rule();
        this.type = type != null ? type : Type.serial;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(ResourceUtil.getString(R.string.g1_punch_rule_title));
        TextView text = (TextView) setContentLayout(R.layout.area_g1_dialog_text);
        // A plan with days "7" shows "1", and a serial rule with null days shows "".
        String days = type == Type.plan ? "1" : (rule.days == null ? "" : rule.days);
        // The format string receives four arguments in this order: title, start date, end date and
        // days.
        String content = String.format(ResourceUtil.getString(R.string.g1_punch_rule_text),
                rule.title == null ? "" : rule.title, value(rule.startDate), value(rule.endDate), days);
        // The late-task note goes on its own line after the rule text.
        if (rule.supportLateTask) {
            content += "\n" + ResourceUtil.getString(R.string.g1_punch_rule_late);
        }
        text.setText(content);
        setNegativeButton(ResourceUtil.getString(R.string.button_q_xiao), null);
        setPositiveButton(ResourceUtil.getString(R.string.button_f_xiang), v -> share());
    }

    private static String value(String s) {
        return s == null ? "" : s;
    }

    private void share() {
        // The system share sheet (ShareDialogHelper deletes a share).
        android.content.Intent send = new android.content.Intent(android.content.Intent.ACTION_SEND).setType("text/plain")
                .putExtra(android.content.Intent.EXTRA_SUBJECT, rule.title)
                .putExtra(android.content.Intent.EXTRA_TEXT, (rule.title != null ? rule.title + " " : "") + "#" + rule.shareId);
        // resolveActivity is null when no app handles a text/plain ACTION_SEND. Nothing is started
        // then, but the dialog still closes below.
        boolean shown = send.resolveActivity(getActivity().getPackageManager()) != null;
        if (shown) {
            getActivity().startActivity(android.content.Intent.createChooser(send, rule.title));
        }
        dismiss();
        // The listener learns only that the chooser was opened, not that anything was actually
        // sent.
        if (shown && listener != null) {
            listener.onShared();
        }
    }
}
