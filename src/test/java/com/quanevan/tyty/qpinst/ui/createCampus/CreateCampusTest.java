/*
 * Robolectric tests that follow an account with no campus from the launcher's login to the campus
 * screen. The portrait (_V) or landscape (_H) variant opens depending on the configured
 * qualifiers. From there the tests pick a logo from the album or the camera, submit a name, and
 * check what the local server stored. The helpers must be called in order: routeAfterLogin, then
 * chooseLogoOption with answerCameraPermission for the camera, then awaitUpload, then submit, then
 * assertMainScreenOpens. Started-activity queues are cleared before each step, so the next intent
 * found is the one that step produced. Reads of the store are made while holding its lock.
 */
package com.quanevan.tyty.qpinst.ui.createCampus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.UserLoginV2Activity;
import com.quanevan.tyty.inst.activity.main.MainActivity;
import com.quanevan.tyty.qpinst.ui.group.CommonBottomSheetDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import testsupport.AppDriver;

/** A super admin whose campus is being created names it, gives it a logo and lands on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class CreateCampusTest {
    /**
     * Built fresh from the campus fixture before each test and stopped after it.
     */
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("create_campus.json"));
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void portraitScreenCreatesCampusWithAlbumLogo() throws Exception {
        // The default portrait configuration routes this account to the _V screen.
        Activity screen = routeAfterLogin("zhanglin");
        assertEquals(CheckCampusInfoActivity_V.class, screen.getClass());
        // The pending campus's code reaches the screen as an intent extra. Its key is read through
        // the _H class's companion, so both variants share it.
        assertEquals("xg-east", screen.getIntent().getStringExtra(CheckCampusInfoActivity_H.Companion.getInstCodeKey()));

        // Writes a 48×48 solid PNG to a temporary file, which serves as the album pick.
        File picture = picture(Color.BLUE);
        chooseLogoOption(screen, R.string.button_bdtp);
        // The album is requested with ACTION_GET_CONTENT, and the file's URI is fed back as an OK
        // result.
        ShadowActivity.IntentForResult album = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        shadowOf(screen).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        JsonObject upload = awaitUpload(screen);
        // The upload's base64 data must decode to the file's exact bytes, so the picked file is
        // sent unchanged.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Base64.getDecoder().decode(upload.get("data").getAsString()));

        // The name is typed with surrounding spaces, and the campus is later found by the trimmed
        // title. The name is therefore trimmed before it is sent.
        AppDriver.type(screen, R.id.name_edit_tv, "  星光东校区 ");
        submit(screen);
        // The loading layout shows straight after submit, before the server answers.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loading_layout).getVisibility());
        // The main screen is actually started from the captured intent. The session must then hold
        // one subject, the new campus.
        assertNotNull(AppDriver.start(MainActivity.class, assertMainScreenOpens(screen)));
        assertEquals("signed in to the new campus", 1, AppContext.session.subjectCount());

        JsonObject campus = campusNamed("星光东校区");
        assertNotNull("the campus is stored", campus);
        assertEquals(upload.get("url").getAsString(), campus.get("logo").getAsString());
        assertEquals("xg-east", campus.get("instCode").getAsString());
        // Once created, the account's creatingCampus no longer lists the code. Its first course
        // points at the new campus's id.
        JsonObject account = driver.server.store.find("accounts", "u1");
        assertFalse("no longer being created", account.getAsJsonObject("creatingCampus").has("xg-east"));
        assertEquals(campus.get("id").getAsString(),
                account.getAsJsonArray("courses").get(0).getAsJsonObject().get("instId").getAsString());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeScreenTakesLogoWithCamera() throws Exception {
        Activity screen = routeAfterLogin("zhanglin");
        // The land qualifier routes the same account to the _H screen.
        assertEquals(CheckCampusInfoActivity_H.class, screen.getClass());

        chooseLogoOption(screen, R.string.button_p_zhao);
        // The camera permission is asked first; only a grant leads to the capture intent checked
        // next.
        answerCameraPermission(screen, true);
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // The photo comes back as a Bitmap in the "data" extra, which is how ACTION_IMAGE_CAPTURE
        // returns a thumbnail when no output URI is given.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        JsonObject upload = awaitUpload(screen);

        AppDriver.type(screen, R.id.name_edit_tv, "星光西校区");
        submit(screen);
        assertMainScreenOpens(screen);
        assertEquals(upload.get("url").getAsString(), campusNamed("星光西校区").get("logo").getAsString());
    }

    /** The code's own checks: no name sends nothing; a name the server refuses shows its message and the form again. */
    @Test
    public void emptyNameIsRefusedAndTakenNameShowsServerMessage() throws Exception {
        Activity screen = routeAfterLogin("zhanglin");
        // Counted up front so the refusal can be shown to add no institution.
        int campuses = driver.server.store.list("institutions").size();

        // A name of only spaces counts as empty: a toast appears and the form stays. The button is
        // clicked directly because nothing is expected to start.
        AppDriver.type(screen, R.id.name_edit_tv, "   ");
        AppDriver.click(screen, R.id.btn);
        assertEquals(screen.getString(R.string.message_tst_input_name), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.create_layout).getVisibility());

        AppDriver.type(screen, R.id.name_edit_tv, "星光培训学校");
        submit(screen);
        // The refusal message comes from the server; the test waits for the toast to carry its
        // text.
        AppDriver.waitUntil("the server's refusal", () -> "校区名称已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.create_layout).getVisibility());
        // After the refusal the loading layout is hidden again, no institution is added and no
        // screen is started.
        assertEquals(View.GONE, screen.findViewById(R.id.loading_layout).getVisibility());
        assertEquals(campuses, driver.server.store.list("institutions").size());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void deniedCameraTakesNoPhoto() throws Exception {
        Activity screen = routeAfterLogin("zhanglin");
        chooseLogoOption(screen, R.string.button_p_zhao);
        // After a denial no capture intent is started and nothing is uploaded.
        answerCameraPermission(screen, false);
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        assertEquals(0, driver.server.store.list("uploads").size());
    }

    /** An account with no campus being created names a new one (CreateCampusActivity_V) and enters it. */
    @Test
    public void accountWithoutPendingCampusCreatesOne() throws Exception {
        Activity screen = routeAfterLogin("wangfang");
        assertEquals(CheckCampusInfoActivity_V.class, screen.getClass());
        AppDriver.type(screen, R.id.name_edit_tv, "星光南校区");
        submit(screen);
        assertMainScreenOpens(screen);
        // Without a pending campus there is no code to carry, so the stored instCode is the empty
        // string.
        assertEquals("", campusNamed("星光南校区").get("instCode").getAsString());
    }

    /**
     * From the launcher: signs in on the login screen as the user, whose account has no campus
     * yet; returns the screen the login flow's routing opens.
     */
    private static Activity routeAfterLogin(String username) {
        UserLoginV2Activity login = AppDriver.openLoginFromLauncher();
        // Cleared so that the only intent waited for is the one the login's routing starts.
        shadowOf(login).clearNextStartedActivities();
        AppDriver.type(login, R.id.input_username_edittext, username);
        AppDriver.type(login, R.id.input_password_edittext, "123456");
        // The checkbox layout is tapped before logging in; the flow needs it ticked.
        AppDriver.click(login, R.id.login_checkbox_layout);
        AppDriver.click(login, R.id.login_btn);
        AppDriver.waitUntil("the campus screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        // next returns the activity the login started; its own queue is cleared so later checks
        // see only what it starts afterwards.
        Activity screen = AppDriver.next(login);
        shadowOf(screen).clearNextStartedActivities();
        return screen;
    }

    /** Taps the logo and picks an option of the sheet that slides up. */
    private static void chooseLogoOption(Activity screen, int option) {
        AppDriver.click(screen, R.id.logo_parent);
        // The option sheet is found by its tag, the class name of CommonBottomSheetDialogFragment.
        DialogFragment sheet = (DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentByTag(CommonBottomSheetDialogFragment.class.getName());
        assertNotNull("the option sheet shows", sheet);
        clickText(sheet.getDialog().getWindow().getDecorView(), screen.getString(option));
        AppDriver.idle();
    }

    /**
     * Searches the views depth first for a TextView whose text equals the given string;
     * contentEquals also matches styled CharSequence text. A match whose performClick returns
     * false, meaning it has no listener, does not stop the search, and later views are still
     * tried.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Answers Android's permission screen for the camera. */
    private static void answerCameraPermission(Activity screen, boolean granted) {
        String[] camera = {Manifest.permission.CAMERA};
        AppDriver.idle();
        // Robolectric records the permission request as a started-for-result intent. Returning it
        // with the platform's names and results extras delivers the answer to the activity's
        // permission callback.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull("Android was asked", request);
        if (granted) {
            // The grant is also set on the application shadow, so later permission checks agree
            // with the answer.
            shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(camera);
        }
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", camera)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, data);
        AppDriver.idle();
    }

    /** Waits until the picked logo is uploaded and shown, and returns what the server kept. */
    private JsonObject awaitUpload(Activity screen) {
        ImageView logo = screen.findViewById(R.id.inst_logo);
        // Waits until the logo view has a drawable, then requires exactly one stored upload and
        // returns it.
        AppDriver.waitUntil("the uploaded logo", () -> logo.getDrawable() != null);
        synchronized (driver.server.store) {
            assertEquals(1, driver.server.store.list("uploads").size());
            return driver.server.store.list("uploads").get(0).getAsJsonObject();
        }
    }

    /** Taps submit; screens started before are forgotten, so that the next one is the answer's. */
    private static void submit(Activity screen) {
        shadowOf(screen).clearNextStartedActivities();
        AppDriver.click(screen, R.id.btn);
    }

    private static Intent assertMainScreenOpens(Activity screen) {
        // Polls until the next started intent targets MainActivity. The screen must also have set
        // RESULT_OK, and the intent is then consumed and returned.
        AppDriver.waitUntil("the main screen", () -> {
            Intent next = shadowOf(screen).peekNextStartedActivity();
            return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getNextStartedActivity();
    }

    private JsonObject campusNamed(String name) {
        synchronized (driver.server.store) {
            // Returns the first institution whose title equals the name, or null when none does.
            List<JsonObject> found = driver.server.store.where("institutions", "title", name);
            return found.isEmpty() ? null : found.get(0);
        }
    }

    private static File picture(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = File.createTempFile("logo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG compression is lossless, so the quality argument of 100 has no effect on the
            // bytes.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
