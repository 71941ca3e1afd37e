package lessondialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanevan.service.social.model.course.SLiveOnlineUser;
import com.quanevan.service.social.model.course.eClassColorType;
import com.quanevan.tyty.inst.R;

/**
 * The dialog a teacher opens on a member of the live class: who he is (and whether he is on
 * stage or in another lesson), with "send message" and "remove from class". The callback hears
 * the actions and the closing; the dialog stays open after an action until hidden.
 */
public class SelectLessonListener {

    /** What the teacher did in the dialog. */
    public interface Callback {
        void onMessage();

        /** Remove the member. */
        void onConfirm();

        /** The close button. */
        void onClose();

        void onDismiss();
    }

    private final Dialog dialog;
    private final TextView titleView;
    private final TextView nameView;
    private final TextView stateView;
    private String lessonId;
    private String currentLessonId;
    private SLiveOnlineUser userInfo;
    private boolean onStage;
    private Callback callback;

    /** colorType: the look of the class (cartoon classes are warmer). */
    public SelectLessonListener(Context context, eClassColorType colorType) {
        dialog = new Dialog(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.setBackgroundColor(colorType == eClassColorType.cartoon ? Color.rgb(0xFF, 0xF6, 0xE5) : Color.WHITE);

        titleView = text(context, 14, Color.GRAY);
        layout.addView(titleView);
        nameView = text(context, 18, Color.DKGRAY);
        layout.addView(nameView);
        stateView = text(context, 13, Color.GRAY);
        layout.addView(stateView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        Button close = button(context, android.R.string.cancel);
        close.setOnClickListener(v -> {
            if (callback != null) {
                callback.onClose();
            }
            dialog.dismiss();
        });
        Button message = button(context, R.string.e2_member_message);
        message.setOnClickListener(v -> {
            if (callback != null) {
                callback.onMessage();
            }
        });
        Button remove = button(context, R.string.e2_member_remove);
        remove.setOnClickListener(v -> {
            if (callback != null) {
                callback.onConfirm();
            }
        });
        buttons.addView(close);
        buttons.addView(message);
        buttons.addView(remove);
        layout.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(layout);
        dialog.setOnDismissListener(d -> {
            if (callback != null) {
                callback.onDismiss();
            }
        });
    }

    private static TextView text(Context context, int sp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(sp);
        view.setTextColor(color);
        return view;
    }

    private static Button button(Context context, int textId) {
        Button button = new Button(context);
        button.setText(textId);
        return button;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** The member as the room knows him (name shown). */
    public void setUserInfo(SLiveOnlineUser info) {
        userInfo = info;
        showUser();
    }

    /** The member; onStage: he is the one selected on stage. */
    public void setUser(SLiveOnlineUser user, boolean onStage) {
        if (userInfo == null) {
            userInfo = user;
        }
        this.onStage = onStage;
        showUser();
    }

    /** The lesson the member is in. */
    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
        showUser();
    }

    /** The lesson the class is at. */
    public void setCurrentLessonId(String currentLessonId) {
        this.currentLessonId = currentLessonId;
        showUser();
    }

    private void showUser() {
        String name = userInfo == null ? "" : userInfo.getShowName();
        nameView.setText(onStage ? name + dialog.getContext().getString(R.string.e2_member_on_stage) : name);
        boolean otherLesson = !TextUtils.isEmpty(lessonId) && !TextUtils.isEmpty(currentLessonId) && !lessonId.equals(currentLessonId);
        stateView.setText(otherLesson ? dialog.getContext().getString(R.string.e2_member_other_lesson) : "");
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void show() {
        dialog.show();
    }

    public void hide() {
        dialog.dismiss();
    }
}
