package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quanevan.service.common.global.GlobalConfig;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubserver.AppServer;
import stubserver.Store;

/**
 * Runs the app as Android would under Robolectric: the server stand-in on a free localhost port,
 * the app's server setting pointed at it, screens started from the Intents the app sends, and the
 * main looper run until what is awaited shows.
 */
public class AppDriver {
    public final AppServer server;
    public final String serverUrl;

    public AppDriver(String seedJson) throws IOException {
        server = new AppServer(Store.fromSeed(seedJson));
        serverUrl = server.start(0);
        GlobalConfig.setDomain(serverUrl);
        // The build's own server too, that the login screens go back to before a server lookup.
        GlobalConfig.current.defaults.domain = serverUrl;
        // Each test starts in the build's institution (GlobalConfig's state outlives a test).
        GlobalConfig.current.account.institutionCode = GlobalConfig.current.defaults.institutionCode;
    }

    public static String seed(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get("src/test/resources/seeds", name)), StandardCharsets.UTF_8);
    }

    public void stop() {
        server.stop();
        settle();
    }

    /**
     * Lets the app's requests still under way end and runs their callbacks, so that none of them
     * lands in the next test (the main looper outlives a test; the dialogs of its screens don't).
     */
    private static void settle() {
        java.util.concurrent.ThreadPoolExecutor requests = org.robolectric.util.ReflectionHelpers.getStaticField(
            com.quanevan.service.common.ServiceClient.class, "executor");
        long end = System.currentTimeMillis() + 10000;
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
            idle();
            quiet = requests.getActiveCount() == 0 && requests.getQueue().isEmpty() ? quiet + 1 : 0;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Points the seed's servers, that the lookup by phone answers, at this stand-in. */
    public void serversHere() {
        for (com.google.gson.JsonElement s : server.store.list("servers")) {
            s.getAsJsonObject().addProperty("domain", serverUrl);
        }
    }

    /** The SMS code that the stand-in last "sent" to the phone, or null. */
    public String smsCode(String phone) {
        java.util.List<com.google.gson.JsonObject> sent = server.store.where("smsCodes", "phone", phone);
        return sent.isEmpty() ? null : sent.get(sent.size() - 1).get("code").getAsString();
    }

    /** Another device's call to the server stand-in: POST {service}/{method} with its token. */
    public com.google.gson.JsonObject post(String path, com.google.gson.JsonObject body, String token) throws IOException {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(serverUrl + "/" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        if (token != null) {
            connection.setRequestProperty("token", token);
        }
        try (java.io.OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (java.io.InputStream in = connection.getInputStream()) {
            return com.google.gson.JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Like waitUntil, letting the main looper's clock run on by stepMs each round (for polls). */
    public static void waitUntilTicking(String what, long stepMs, BooleanSupplier condition) {
        long end = System.nanoTime() + 30_000_000_000L;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(stepMs));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * From the launcher as a user starts the app: splash, privacy consent (agreed), then the login
     * screen the splash opens.
     */
    public static com.quanevan.tyty.inst.activity.UserLoginV2Activity openLoginFromLauncher() {
        com.quanevan.tyty.inst.activity.SplashActivity splash =
                Robolectric.buildActivity(com.quanevan.tyty.inst.activity.SplashActivity.class).setup().get();
        org.robolectric.shadows.ShadowActivity.IntentForResult privacy = shadowOf(splash).getNextStartedActivityForResult();
        shadowOf(splash).getNextStartedActivity();
        Activity consent = start(com.quanevan.tyty.common.activity.PrivacyActivity.class, privacy.intent);
        click(consent, com.quanevan.tyty.inst.R.id.privacy_agree);
        shadowOf(splash).receiveResult(privacy.intent, Activity.RESULT_OK, null);
        waitUntil("the login screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        com.quanevan.tyty.inst.activity.UserLoginV2Activity login = next(splash);
        // The notification permission prompt it shows first is left unanswered.
        while (shadowOf(login).peekNextStartedActivity() != null
                && shadowOf(login).peekNextStartedActivity().getComponent() == null) {
            shadowOf(login).getNextStartedActivity();
        }
        return login;
    }

    /** Launcher → login with this account → the main screen. */
    public static com.quanevan.tyty.inst.activity.main.MainActivity login(String user, String password) {
        com.quanevan.tyty.inst.activity.UserLoginV2Activity login = openLoginFromLauncher();
        type(login, com.quanevan.tyty.inst.R.id.input_username_edittext, user);
        type(login, com.quanevan.tyty.inst.R.id.input_password_edittext, password);
        if (!((android.widget.CompoundButton) login.findViewById(com.quanevan.tyty.inst.R.id.login_checkbox)).isChecked()) {
            click(login, com.quanevan.tyty.inst.R.id.login_checkbox_layout);
        }
        click(login, com.quanevan.tyty.inst.R.id.login_btn);
        return start(com.quanevan.tyty.inst.activity.main.MainActivity.class, waitForScreen(login));
    }

    /**
     * The launcher's consent, then the login screen opened with the screen to go on to
     * ("targetClassName", as SessionManager names it) and this account: the Intent it goes on with.
     */
    public static Intent loginTo(String target, String user, String password) {
        openLoginFromLauncher();
        com.quanevan.tyty.inst.activity.UserLoginV2Activity login = start(com.quanevan.tyty.inst.activity.UserLoginV2Activity.class,
                new Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.quanevan.tyty.inst.activity.UserLoginV2Activity.class)
                        .putExtra("targetClassName", target));
        type(login, com.quanevan.tyty.inst.R.id.input_username_edittext, user);
        type(login, com.quanevan.tyty.inst.R.id.input_password_edittext, password);
        if (!((android.widget.CompoundButton) login.findViewById(com.quanevan.tyty.inst.R.id.login_checkbox)).isChecked()) {
            click(login, com.quanevan.tyty.inst.R.id.login_checkbox_layout);
        }
        click(login, com.quanevan.tyty.inst.R.id.login_btn);
        return waitForScreen(login);
    }

    /** The main screen's entry with this title, then the screen it opens. */
    public static <T extends Activity> T openEntry(com.quanevan.tyty.inst.activity.main.MainActivity main, int titleId) {
        clickText(main.findViewById(com.quanevan.tyty.inst.R.id.main_entries), main.getString(titleId));
        return next(main);
    }

    /**
     * Runs the main looper until the screen starts another screen of the app, and returns its
     * Intent. System requests on the way (the permission prompt) are passed over unanswered.
     */
    public static Intent waitForScreen(Activity from) {
        Intent[] found = new Intent[1];
        waitUntil(from.getClass().getSimpleName() + " to open a screen", () -> {
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Runs the main looper until the condition holds; fails after 30 seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the screen that the given one asks Android to start (after its server answer, if any). */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = waitForScreen(from);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return start(type, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The book picker (SelectBookActivity_H) the screen opened: the book with this title tapped, and the pick handed back. */
    public static void pickBook(Activity from, String title) {
        waitUntil("the book picker", () -> shadowOf(from).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).getNextStartedActivity();
        Activity picker = start(com.quanevan.tyty.inst.ui.select.media.SelectBookActivity_H.class, request.intent);
        View decor = picker.getWindow().getDecorView();
        waitUntil("the book " + title, () -> findText(decor, title) != null);
        android.widget.ListView list = (android.widget.ListView) findText(decor, title).getParent();
        list.performItemClick(findText(decor, title), list.getPositionForView(findText(decor, title)), 0);
        shadowOf(from).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
        }
        view.performClick();
        idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        idle();
    }

    /** Saves a PNG of the screen, with the dialog on top of it when one shows. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            canvas.drawColor(0x66000000);
            canvas.save();
            canvas.translate((width - dialogView.getWidth()) / 2f, (height - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The first view under root, depth first, that shows exactly this text; null if none. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view under root that shows this text (or its nearest clickable parent). */
    public static void clickText(View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" shown");
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** The content of the popup window shown last (menus), or null. */
    public static View latestPopup() {
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup == null || !popup.isShowing() ? null : popup.getContentView();
    }

    /** Types into the first text box under root (dialogs built without ids). */
    public static void typeInto(View root, String text) {
        android.widget.EditText box = firstEditText(root);
        if (box == null) {
            throw new AssertionError("no text box shown");
        }
        box.setText(text);
        idle();
    }

    private static android.widget.EditText firstEditText(View view) {
        if (view instanceof android.widget.EditText) {
            return (android.widget.EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.EditText found = firstEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
