/*
 * A bottom-anchored PopupWindow through which a teacher books a student into one
 * ReserveCourseTime. show builds the panel with the student's name, the start and end time, a
 * sharing checkbox and two buttons. Book sends a reserveStudent request with the checkbox state.
 * The popup field is the shared state: dismiss clears it, and handleBack reads it to decide
 * whether Back was used. The listener is called only after the server reply passes
 * ResponseChecker.
 */
package dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceClient;
import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.social.model.bookclass.ReservationDetailBean;
import com.quanevan.service.social.model.bookclass.ReserveCourseTime;
import com.quanevan.service.user.model.SUser;
import com.quanevan.tyty.inst.R;

import resources.ResourceUtil;
import util.NicknameUtils;

/**
 * A panel over a teacher's booking list that books a student into one of the teacher's open
 * times: it shows the student and the time, and whether the time may be shared with other
 * students (拼课). Once booked, the listener hears it (with the sharing choice).
 */
public class StudentBookingDialog {

    /** Hears a booking made; montageBook: the time may be shared with other students. */
    public interface Listener {
        /**
         * The value is always the checkbox state sent with the request, boxed.
         */
        void onBooked(Boolean montageBook);
    }

    /**
     * The activity supplies the strings, the loading indicator shown during the request, and the
     * context for the checker.
     */
    private final BaseActivity activity;
    /**
     * Used only for its window when showing the popup at the bottom of the screen.
     */
    private final View anchor;
    private final SUser student;
    private final ReservationDetailBean reservation;
    private final ReserveCourseTime reserveTime;
    private Listener listener;
    /**
     * Non-null only while a panel built by show has not been dismissed here.
     */
    private PopupWindow popup;

    public StudentBookingDialog(BaseActivity activity, View anchor, SUser student, ReservationDetailBean reservation,
                                ReserveCourseTime reserveTime) {
        this.activity = activity;
        this.anchor = anchor;
        this.student = student;
        this.reservation = reservation;
        this.reserveTime = reserveTime;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The panel is built anew on each call. Padding is 16dp rounded: at density 3 that is 48px,
     * with half (24px) above and below the time line.
     */
    public void show() {
        float density = activity.getResources().getDisplayMetrics().density;
        int pad = Math.round(16 * density);
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(activity);
        title.setTextSize(17);
        title.setTextColor(0xFF212121);
        // The title and time lines fill format strings with the student's display name and the raw
        // start and end values of the time slot.
        title.setText(String.format(ResourceUtil.getString(R.string.e4_book_title), NicknameUtils.getName(student)));
        panel.addView(title);

        TextView time = new TextView(activity);
        time.setPadding(0, pad / 2, 0, pad / 2);
        time.setText(String.format(ResourceUtil.getString(R.string.e4_book_time),
                reserveTime.getStartTime(), reserveTime.getEndTime()));
        panel.addView(time);

        CheckBox montage = new CheckBox(activity);
        montage.setText(R.string.e4_book_montage);
        panel.addView(montage);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(activity);
        cancel.setText(R.string.button_q_xiao);
        cancel.setOnClickListener(v -> dismiss());
        buttons.addView(cancel);
        Button book = new Button(activity);
        book.setText(R.string.e4_book_action);
        // The checkbox is read when Book is tapped, not when the panel is built.
        book.setOnClickListener(v -> book(montage.isChecked()));
        buttons.addView(book);
        panel.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // A focusable popup across the full width. The transparent background drawable together
        // with setOutsideTouchable lets a touch outside the panel dismiss it, and that path does
        // not go through dismiss() here.
        popup = new PopupWindow(panel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /** Back closes the open panel (true); without one it is not handled here. */
    public boolean handleBack() {
        // Returns true only while the popup is showing, after closing it. Otherwise Back is left
        // to the caller.
        if (popup != null && popup.isShowing()) {
            dismiss();
            return true;
        }
        return false;
    }

    private void dismiss() {
        if (popup != null) {
            popup.dismiss();
            // Clearing the reference makes later handleBack calls return false.
            popup = null;
        }
    }

    private void book(boolean montageBook) {
        JsonObject body = new JsonObject();
        // Without a reservation the id is sent as JSON null. The student and time fields are read
        // from the objects given to the constructor.
        body.addProperty("reservationId", reservation == null ? null : reservation.getReservationId());
        body.addProperty("studentId", student.userId);
        body.addProperty("startTime", reserveTime.getStartTime());
        body.addProperty("endTime", reserveTime.getEndTime());
        body.addProperty("montage", montageBook);
        // Loading is shown before the request and hidden as the first step of the callback,
        // whatever the result.
        activity.showLoading();
        ServiceClient.post("course", "reserveStudent", body, ServiceResponse.class, (response, e) -> {
            activity.hideLoading();
            // The panel is closed and the listener called only when the checker accepts the
            // response. Otherwise the panel stays open, so the user can try again or cancel.
            if (ResponseChecker.check(activity, response, e, ResourceUtil.getString(R.string.e4_book_action))) {
                dismiss();
                if (listener != null) {
                    listener.onBooked(montageBook);
                }
            }
        });
    }
}
