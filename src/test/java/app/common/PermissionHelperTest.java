/*
 * Robolectric tests for PermissionHelper.instance.requestPermissions on a PrivacyActivity. Each
 * test collects every callback value into results, so a one-element list proves exactly one
 * report. The system request is answered by answer(), which finds the activity the helper started
 * for result and feeds back a result intent as the permission screen would. The tests cover a
 * grant, a denial, the rationale dialog shown before asking, and a permission already held, which
 * reports true without starting any request.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.quanevan.tyty.common.activity.PrivacyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import testsupport.AppDriver;

/** A permission request asks Android; a grant reports true and a denial false. */
@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    /**
     * The one permission every test asks for; answer() reuses it as the names array of the result.
     */
    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    private Activity activity;
    /**
     * JUnit builds a new instance for each test method, so this list starts empty in every test.
     */
    private final List<Boolean> results = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() runs the activity through create, start and resume, so it can start the
        // permission request for result.
        activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
    }

    /** Answers the request Android was asked for, as the system's permission screen would. */
    private void answer(boolean granted) {
        // Runs posted work first, so the request the helper posts has been started before the
        // shadow is asked for it.
        AppDriver.idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("Android was asked", request);
        if (granted) {
            // Recorded before the result is delivered, so the later hasAllPermissions check sees
            // the grant; a denial leaves the permission ungranted.
            shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        }
        // The names and results arrays are matched by index: one entry, for the camera permission.
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", CAMERA)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Delivering against the request's own intent lets the shadow match it to the request code
        // the helper used.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        // Lets callbacks posted to the main looper run before the test asserts on results.
        AppDriver.idle();
    }

    @Test
    public void grantReportsTrue() {
        PermissionHelper.instance.requestPermissions(activity, CAMERA, results::add);
        answer(true);
        assertEquals(List.of(true), results);
        assertTrue(PermissionHelper.instance.hasAllPermissions(activity, CAMERA));
    }

    @Test
    public void denialReportsFalse() {
        PermissionHelper.instance.requestPermissions(activity, CAMERA, results::add);
        answer(false);
        assertEquals(List.of(false), results);
        assertFalse(PermissionHelper.instance.hasAllPermissions(activity, CAMERA));
    }

    /** After an earlier denial Android wants a rationale: the dialog explains, then a grant is true. */
    @Test
    public void rationaleThenGrantReportsTrue() {
        // Makes the helper see that a rationale is wanted, so it shows its dialog before asking
        // Android.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        PermissionHelper.instance.requestPermissions(activity, CAMERA, results::add);
        AppDriver.idle();
        androidx.appcompat.app.AlertDialog dialog =
                (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue("the rationale shows", dialog.isShowing());
        // The positive button goes on to the system request, which answer() then finds and
        // answers.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        answer(true);
        assertEquals(List.of(true), results);
    }

    @Test
    public void heldPermissionReportsTrueWithoutAsking() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        PermissionHelper.instance.requestPermissions(activity, CAMERA, results::add);
        // Asserted with no idle in between, so the callback must fire synchronously when the
        // permission is already held.
        assertEquals(List.of(true), results);
        // Null here means no permission request was started at all.
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }
}
