/*
 * Asks for Android runtime permissions through the AndPermission request builder and reports the
 * outcome to a FinishCallback or ListAction. Each request method first tests whether all
 * permissions are held and, if so, answers at once without a request; otherwise it builds a
 * request with a rationale dialog and picks one of two branches on AndPermission.a. In one branch
 * a grant is re-checked permission by permission and a settings dialog appears when any is still
 * not held; in the other a grant is reported directly. Notification and storage helpers check the
 * Android version first, and every builder comes from the shared instance.
 */
package app.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.quanevan.common.R;
import com.quanevan.common.UI.activity.BaseActivity;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

import callback.FinishCallback;
import checker.DefaultPermissionChecker;
import checker.LegacyPermissionChecker;
import holder.ActivityHolder;
import permission.dialog.PermissionRationaleDialog;
import permission.dialog.PermissionRequestDispatcher;
import permission.dialog.PermissionSettingsDialog;
import request.ListAction;
import request.RequestBuilder;
import resources.ResourceUtil;
import tracking.ClickTracker;

public class PermissionHelper {
    /**
     * Records the click, then opens the system notification settings page for this app's package.
     */
    private static void openNotificationSettings(BaseActivity activity, DialogInterface dialog, int which) {
        ClickTracker.track(dialog, which);
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        activity.startActivity(intent);
    }

    /**
     * Only records the click; AlertDialog closes itself when one of its buttons is pressed.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        ClickTracker.track(dialog, which);
    }

    /**
     * Shows nothing when POST_NOTIFICATIONS is already granted, so after a grant it appears only
     * if the check still fails; the dialog cannot be dismissed by back or an outside tap.
     */
    private static void showNotificationDialog(BaseActivity activity, List<String> permissions) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.permission_alert_dialog)
                    .setCancelable(false)
                    .setTitle(ResourceUtil.getString(R.string.description_notification_closed_title))
                    .setMessage(ResourceUtil.getString(R.string.description_notification_to_set))
                    .setPositiveButton(R.string.button_s_zhi, (dialog, which) -> {
                        openNotificationSettings(activity, dialog, which);
                    });
            builder.setNegativeButton(R.string.button_q_xiao, (dialog, which) -> {
                dismissDialog(dialog, which);
            });
            builder.create().show();
        }
    }

    private static void onDenied(List<String> permissions) {

    }

    /**
     * Flags a BaseActivity as requesting permission before handing back the builder; this class
     * only ever sets the flag to true.
     */
    public RequestBuilder newRequest(@NonNull Activity activity) {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).setRequestingPermission(true);
        }
        return AndPermission.with(activity);
    }

    /**
     * Neither field is final, so both start as the same object but reassigning one leaves the
     * other unchanged; the request methods build through instance, not this.
     */
    public static PermissionHelper instance = new PermissionHelper();
    /** The same helper, under the name some screens use. */
    public static PermissionHelper INSTANCE = instance;

    public void requestNotificationPermission(BaseActivity activity) {
        // 仅在 Android 13 及以上版本请求通知权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On grant, showNotificationDialog checks the permission again before showing its
            // dialog.
            instance.newRequest(activity)
                    .permission(Manifest.permission.POST_NOTIFICATIONS)
                    .rationale(new PermissionRationaleDialog())
                    .onGranted(permissions -> showNotificationDialog(activity, permissions))
                    .onDenied(permissions -> onDenied(permissions))
                    .start();
        }
    }

    /**
     * The callback gets true when everything is already held or granted, and false on a denial or
     * from the cancel of the settings dialog.
     */
    public void requestPermissions(Activity activity, String[] permissions, FinishCallback callback) {
        // When all are already held the callback gets true on the calling thread and no request or
        // dialog is started.
        if (hasAllPermissions(activity, permissions)) {
            if (callback != null) {
                callback.onFinish(true);
            }
        } else if (AndPermission.a(activity, permissions)) {
            // In this branch a grant is not taken at its word: each granted entry is checked again
            // with ContextCompat.
            instance.newRequest(activity)
                    .permission(permissions)
                    .rationale(new PermissionRationaleDialog())

                    .onGranted(new ListAction() {
                        @Override
                        public void execute(List<String> permissions) {
                            boolean gotoSetting = false;
                            // One entry still not held is enough; for example, granted CAMERA and
                            // RECORD_AUDIO with RECORD_AUDIO still not held opens the settings
                            // dialog instead of reporting true.
                            for (String permission : permissions) {
                                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                                    gotoSetting = true;
                                }
                            }
                            if (gotoSetting) {
                                PermissionSettingsDialog permissionSettingsDialog = new PermissionSettingsDialog(activity);
                                // Cancelling the settings dialog reports false.
                                permissionSettingsDialog.show2(false, permissions, new PermissionSettingsDialog.PermissionCallback() {
                                    @Override
                                    public void onCancel() {
                                        if (callback != null) {
                                            callback.onFinish(false);
                                        }
                                    }

                                    @Override
                                    public void onConfirm() {

                                    }
                                });
                            } else {
                                if (callback != null) {
                                    callback.onFinish(true);
                                }

                            }
                        }
                    })
                    .onDenied(new ListAction() {
                        @Override
                        public void execute(List<String> permissions) {
                            // Any denial reports false; the denied list is not passed on.
                            if (callback != null) {
                                callback.onFinish(false);
                            }
                        }
                    })
                    .start();
        } else {
            // Here a grant is reported as true without checking each permission again.
            instance.newRequest(activity)
                    .permission(permissions)
                    .rationale(new PermissionRationaleDialog())
                    .onGranted(new ListAction() {
                        @Override
                        public void execute(List<String> permissions) {
                            if (callback != null) {
                                callback.onFinish(true);
                            }
                        }
                    })
                    .onDenied(new ListAction() {
                        @Override
                        public void execute(List<String> permissions) {
                            if (callback != null) {
                                callback.onFinish(false);
                            }
                        }
                    })
                    .start();
        }
    }


    /**
     * The action gets null when everything is already held or the request is denied, and a
     * permissions list when granted, including after cancelling the settings dialog; a caller
     * telling grant from denial by null also sees the already-held case as null.
     */
    public void requestPermissionsExcept(Activity activity, String[] permissions, String exceptPermission, ListAction action) {
        if (hasAllPermissions(activity, permissions)) {
            if (action != null) {
                action.execute(null);
            }
        } else if (AndPermission.a(activity, permissions)) {
            instance.newRequest(activity)
                    .permission(permissions)
                    .rationale(new PermissionRationaleDialog())

                    .onGranted(new ListAction() {
                        @Override
                        public void execute(List<String> permissions) {
                            // Any granted entry other than exceptPermission that is still not held
                            // opens the settings dialog. exceptPermission must be non-null here,
                            // or equals throws.
                            boolean gotoSetting = false;
                            for (String permission : permissions) {
                                if (exceptPermission.equals(permission)) {

                                } else if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                                    gotoSetting = true;
                                }
                            }
                            if (gotoSetting) {
                                PermissionSettingsDialog permissionSettingsDialog = new PermissionSettingsDialog(activity);
                                // Cancelling passes the granted list on, where requestPermissions
                                // reports false for the same button.
                                permissionSettingsDialog.show2(false, permissions, new PermissionSettingsDialog.PermissionCallback() {
                                    @Override
                                    public void onCancel() {
                                        if (action != null) {
                                            action.execute(permissions);
                                        }
                                    }

                                    @Override
                                    public void onConfirm() {

                                    }
                                });
                            } else {
                                if (action != null) {
                                    action.execute(permissions);
                                }

                            }
                        }
                    })
                    .onDenied(new ListAction() {
                        @Override
                        public void execute(List<String> permissions) {
                            // A denial passes null, the same value as the already-held case.
                            if (action != null) {
                                action.execute(null);
                            }
                        }
                    })
                    .start();
        } else {
            // Grants pass the granted list straight to the action, with no per-entry check.
            instance.newRequest(activity)
                    .permission(permissions)
                    .rationale(new PermissionRationaleDialog())
                    .onGranted(new ListAction() {
                        @Override
                        public void execute(List<String> permissions) {
                            if (action != null) {
                                action.execute(permissions);
                            }
                        }
                    })
                    .onDenied(new ListAction() {
                        @Override
                        public void execute(List<String> permissions) {
                            if (action != null) {
                                action.execute(null);
                            }
                        }
                    })
                    .start();
        }
    }

    /**
     * Wraps the activity in an ActivityHolder and leaves the meaning of requestCode to the
     * dispatcher.
     */
    public void requestByCode(BaseActivity activityX, int requestCode) {
        PermissionRequestDispatcher dispatcher = new PermissionRequestDispatcher(new ActivityHolder(activityX));
        dispatcher.dispatch(requestCode);
    }

    /**
     * Checks with LegacyPermissionChecker, while hasAllPermissions, which the request methods use,
     * checks with DefaultPermissionChecker, a different class.
     */
    public boolean hasPermissions(Context context, String... permissions) {

        return new LegacyPermissionChecker().check(context, permissions);
    }

    /**
     * The boolean is not read and the list comes from d_2.b(0); callback::onFinish evaluates
     * callback at once, so a null callback throws NullPointerException here instead of being
     * skipped as in requestPermissions.
     */
    public void requestPermissionsOnce(Activity activity, boolean preservedArgsIgnored, FinishCallback callback) {
        String[] permissions = com.yanzhenjie.permission.d_2.b(0);
        requestPermissions(activity, permissions, callback::onFinish);
    }

    /**
     * Same as requestPermissions, with no extra step.
     */
    public void request(Activity activity, String[] permissions, FinishCallback callback) {
        requestPermissions(activity, permissions, callback);
    }

    /**
     * Storage for downloads: before Android 13 the external storage permissions are asked for;
     * from 13 on the app's own folders need none.
     */
    public void requestStorage(Activity activity, FinishCallback callback) {
        // This branch calls callback without a null check, so it must be non-null; on older
        // versions requestPermissions tolerates null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            callback.onFinish(true);
        } else {
            requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, callback);
        }
    }

    /**
     * Reports true with no check or request.
     */
    public void notifyGranted(Activity activity, FinishCallback callback) {
        callback.onFinish(true);
    }

    /**
     * Same steps as requestPermissionsOnce, including the unread boolean and the
     * NullPointerException on a null callback.
     */
    public void requestPermissionsAgain(Activity activity, boolean preservedArgsIgnored, FinishCallback callback) {
        String[] permissions = com.yanzhenjie.permission.d_2.b(0);
        requestPermissions(activity, permissions, callback::onFinish);
    }

    public boolean hasAllPermissions(Context context, String... permissions) {

        return new DefaultPermissionChecker().check(context, permissions);
    }

    /**
     * Uses the same permission list as requestPermissionsOnce and requestPermissionsAgain.
     */
    public boolean hasDefaultPermission(Context context) {
        return hasAllPermissions(context, com.yanzhenjie.permission.d_2.b(0));
    }

    public boolean hasRecordAudioPermission(Context context) {
        return hasAllPermissions(context, Manifest.permission.RECORD_AUDIO);
    }

}
