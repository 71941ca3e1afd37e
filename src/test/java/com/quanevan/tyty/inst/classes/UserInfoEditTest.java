/*
 * Robolectric tests for editing an organisation member's profile from the user-info entry: setup
 * opens a class's people list, picks a teacher and waits until the department line is filled. Each
 * edit goes through the app's own UI, whether an input dialog, a list choice, a confirm dialog, or
 * a picker started for a result and answered by hand. Each is then checked both on screen and in
 * the driver's server store, where the teacher is account u1 and the logged-in principal is
 * account u4. Helpers read a TextView by id, fetch the teacher's record and list which seeded
 * departments contain the teacher.
 */
package com.quanevan.tyty.inst.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanevan.tyty.qpinst.ui.organizationSchema.SelectOrganizationSchemaActivity_V;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.group.ClassPagesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import testsupport.AppDriver;

/** An organisation user's information, edited by the principal from 成员资料. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoEditTest {
    private AppDriver driver;
    private ClassPagesActivity screen;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("classes_school.json"));
        // The list screen stays the test's screen: the picked person's profile fields are read
        // from it, and leaving finishes it.
        screen = Classes.openClass(driver, R.string.main_user_info, "声乐一班");
        AppDriver.waitUntil("the people", () -> AppDriver.findText(screen.getWindow().getDecorView(), "李小明") != null);
        Classes.pick(screen, "王老师");
        // The department line joins names with an ideographic comma, and waiting on it ensures the
        // profile has loaded.
        AppDriver.waitUntil("the departments", () -> "教务部、钢琴组".equals(text(R.id.baseinfo_depment)));
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    private String text(int id) {
        return String.valueOf(((TextView) screen.findViewById(id)).getText());
    }

    private JsonObject teacher() {
        return driver.server.store.find("accounts", "u1");
    }

    private void edit(int row, String value) {
        // idle lets the dialog opened by the click appear before inputDialog looks for it.
        screen.findViewById(row).performClick();
        AppDriver.idle();
        android.view.View box = Classes.inputDialog();
        AppDriver.typeInto(box, value);
        AppDriver.clickText(box, "确定");
    }

    @Test
    public void editsNameEmailGenderPasswordAndLeaving() {
        AppDriver.waitUntil("the classes", () -> "声乐一班".equals(text(R.id.baseinfo_class)));
        assertEquals("wanglaoshi", text(R.id.baseinfo_username));

        edit(R.id.layout_name, "王芳老师");
        AppDriver.waitUntil("the name", () -> "王芳老师".equals(text(R.id.baseinfo_name)));
        // The shown name is stored as the account's nickname.
        assertEquals("王芳老师", teacher().get("nickname").getAsString());

        edit(R.id.layout_email, "wangfang@school.cn");
        AppDriver.waitUntil("the email", () -> "wangfang@school.cn".equals(text(R.id.baseinfo_email)));
        assertEquals("wangfang@school.cn", teacher().get("email").getAsString());

        screen.findViewById(R.id.layout_gender).performClick();
        // Item 1 of the gender list is shown as female and stored as the string "1".
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        AppDriver.waitUntil("the gender", () -> "女".equals(text(R.id.baseinfo_gender)));
        assertEquals("1", teacher().get("gender").getAsString());

        screen.findViewById(R.id.button_reset_password).performClick();
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // After the confirmation, the reset writes a fixed value as the stored password.
        AppDriver.waitUntil("the password", () -> "888888".equals(teacher().get("password").getAsString()));

        screen.findViewById(R.id.button_handle_dimission).performClick();
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // Confirming the departure closes the info screen and flags the account as having left.
        AppDriver.waitUntil("leaving", screen::isFinishing);
        assertTrue(teacher().get("leftInst").getAsBoolean());
    }

    /** In the picker the user's departments are checked; he taps the ones to change, then 确定. */
    private void pickDepartments(String checked, String... taps) {
        screen.findViewById(R.id.layout_department).performClick();
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        SelectOrganizationSchemaActivity_V picker = AppDriver.start(SelectOrganizationSchemaActivity_V.class, asked);
        android.widget.ListView list = picker.findViewById(R.id.org_schema_list);
        AppDriver.waitUntil("the departments", () -> list.getAdapter() != null);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            shown.append(list.isItemChecked(i) ? "[x]" : "[ ]").append(list.getItemAtPosition(i));
        }
        assertEquals(checked, shown.toString());
        for (String name : taps) {
            // The cast assumes an adapter of name strings; the position found is passed as both
            // position and id.
            int i = ((android.widget.ArrayAdapter<String>) list.getAdapter()).getPosition(name);
            list.performItemClick(list, i, i);
        }
        AppDriver.click(picker, R.id.org_schema_confirm);
        shadowOf(screen).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private List<String> departmentsOfTeacher() {
        List<String> ids = new ArrayList<>();
        for (String id : new String[]{"d1", "d2", "d3"}) {
            // The quotes around u1 in the search keep a longer id such as u10 from matching inside
            // the array's JSON text.
            if (driver.server.store.find("departments", id).getAsJsonArray("userIds").toString().contains("\"u1\"")) {
                ids.add(id);
            }
        }
        return ids;
    }

    @Test
    public void changesDepartmentsDownToNoneAndKeepsTheUsersPhone() {
        // Tapping one checked and one unchecked department swaps them, which leaves d2 and d3; the
        // second pass unticks both of those, which leaves none and an empty department line.
        pickDepartments("[x]教务部[x]钢琴组[ ]声乐组", "教务部", "声乐组");
        AppDriver.waitUntil("the departments", () -> "钢琴组、声乐组".equals(text(R.id.baseinfo_depment)));
        assertEquals(List.of("d2", "d3"), departmentsOfTeacher());
        pickDepartments("[ ]教务部[x]钢琴组[x]声乐组", "钢琴组", "声乐组");
        AppDriver.waitUntil("no department", () -> departmentsOfTeacher().isEmpty() && text(R.id.baseinfo_depment).isEmpty());

        // The principal binds a number: his own, and the teacher's row keeps the teacher's number.
        screen.findViewById(R.id.layout_phone).performClick();
        androidx.appcompat.app.AlertDialog bind = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        android.view.View window = bind.getWindow().getDecorView();
        AppDriver.typeInto(window, "13800000099");
        AppDriver.clickText(window, "发送验证码");
        AppDriver.waitUntil("the code", () -> driver.smsCode("13800000099") != null);
        List<android.widget.EditText> boxes = new ArrayList<>();
        collect(window, boxes);
        // Text fields are collected in view-tree order, and the second one gets the code the
        // driver captured for that number.
        boxes.get(1).setText(driver.smsCode("13800000099"));
        bind.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil("the binding", () -> !bind.isShowing());
        assertEquals("13800000099", driver.server.store.find("accounts", "u4").get("mobile").getAsString());
        // The number is bound to the logged-in account, while the teacher's row keeps the
        // teacher's own number; the latest toast is used as the failure message.
        assertEquals("13800000001", text(R.id.baseinfo_phone));
        assertFalse(ShadowToast.getTextOfLatestToast(), "13800000099".equals(text(R.id.baseinfo_phone)));
    }

    @Test
    public void changesPhotoBirthdayAndValidity() throws Exception {
        // The gallery closes without a picture: nothing is uploaded.
        screen.findViewById(R.id.layout_head).performClick();
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "本地图片");
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_CANCELED, null);
        AppDriver.idle();
        // Cancelling the gallery shows a toast and sends no upload.
        assertEquals("图片上传已取消", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.server.store.list("uploads").isEmpty());
        screen.findViewById(R.id.layout_head).performClick();
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "本地图片");
        gallery = shadowOf(screen).getNextStartedActivity();
        java.io.File photo = java.io.File.createTempFile("teacher", ".jpg");
        java.nio.file.Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // A small temporary file is returned as the gallery pick, by its file Uri.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        AppDriver.waitUntil("the photo", () -> teacher().has("photourl"));
        String url = driver.server.store.list("uploads").get(0).getAsJsonObject().get("url").getAsString();
        // The first upload's url is the one the teacher record stores, and the principal's account
        // gets no photo.
        assertEquals(url, teacher().get("photourl").getAsString());
        assertFalse(driver.server.store.find("accounts", "u4").has("photourl"));

        screen.findViewById(R.id.layout_birthday).performClick();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 shows as 05; the screen writes the date
        // with slashes and the store with dashes.
        picker.updateDate(1990, 4, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil("the birthday", () -> "1990/05/01".equals(text(R.id.baseinfo_birthday)));
        assertEquals("1990-05-01", teacher().get("birthday").getAsString());

        // With the end-date option, the page uses the date set in its picker (month 8 becomes 09),
        // and the store appends the end-of-day time.
        setValidity(R.id.valid_end_date, "");
        AppDriver.waitUntil("the end date", () -> "2027-09-01".equals(text(R.id.baseinfo_valid_date)));
        assertEquals("2027-09-01 23:59:59", teacher().get("endDate").getAsString());
        // Days chosen but none typed: asked for them, nothing changes.
        assertFalse(setValidity(R.id.valid_active_days, " ").isFinishing());
        assertEquals("请输入天数", ShadowToast.getTextOfLatestToast());
        assertEquals("2027-09-01 23:59:59", teacher().get("endDate").getAsString());
        // Not yet activated: the days count from the activation.
        setValidity(R.id.valid_active_days, "30");
        AppDriver.waitUntil("the days", () -> "激活后30天".equals(text(R.id.baseinfo_valid_date)));
        // The days are stored as a count together with a day unit.
        assertEquals(30, teacher().get("duration").getAsInt());
        assertEquals("day", teacher().get("timeDurType").getAsString());
    }

    /** In the validity screen: the option, the days typed or the date set, then 确定. */
    private com.quanevan.tyty.qpinst.ui.user.SelectValidDateActivity_V setValidity(int option, String days) {
        screen.findViewById(R.id.layout_valid_date).performClick();
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        com.quanevan.tyty.qpinst.ui.user.SelectValidDateActivity_V page =
                AppDriver.start(com.quanevan.tyty.qpinst.ui.user.SelectValidDateActivity_V.class, asked);
        ((android.widget.RadioButton) page.findViewById(option)).setChecked(true);
        AppDriver.type(page, R.id.valid_days, days);
        ((android.widget.DatePicker) page.findViewById(R.id.valid_date_picker)).updateDate(2027, 8, 1);
        AppDriver.click(page, R.id.valid_confirm);
        shadowOf(screen).receiveResult(asked, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        return page;
    }

    /**
     * Depth-first, so the list holds the text fields in the order they appear in the view tree.
     */
    private static void collect(android.view.View v, List<android.widget.EditText> out) {
        if (v instanceof android.widget.EditText) {
            out.add((android.widget.EditText) v);
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
