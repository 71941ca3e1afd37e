/*
 * Shows one user's profile in a subview and lets permitted staff edit it. initViews looks up the
 * widgets and sets role and dimission visibility from the organization-schema feature. bindViews
 * then fills the texts, starts the department and group loads, and wires click listeners according
 * to feature flags and permissions. onClick sends each tapped row to a dialog, picker or selector,
 * and each of those ends in a ServiceHub call whose callback passes the response through
 * ResponseChecker before changing any text or the held SUser. Department edits are worked out as
 * set differences against the cached departments and joined through a FinishTracker.
 */
package com.quanevan.tyty.qpinst.ui.organizationSchema;

import app.common.CacheFiles;
import app.common.FinishTracker;
import app.common.PermissionHelper;
import app.common.ToastUtils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callback.FinishCallback;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.common.cominterface.eChoice;
import com.quanevan.service.common.ApiResponseStatus;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.GroupsResponse;
import com.quanevan.service.social.model.SGroupInfo;
import com.quanevan.service.social.model.department.Department;
import com.quanevan.service.social.model.department.DepartmentsResponse;
import com.quanevan.service.social.model.eGroupRole;
import com.quanevan.service.user.UserService;
import com.quanevan.service.user.model.FileUploadOption;
import com.quanevan.service.user.model.GetUserResponse;
import com.quanevan.service.user.model.SUser;
import com.quanevan.service.user.model.SUserTimeArgu;
import com.quanevan.service.user.model.eTimeType;
import com.quanevan.service.user.model.gson_UpdateUserInfoArgu;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.CircleImageView;
import com.quanevan.tyty.common.customView.InputDialog;
import com.quanevan.tyty.common.customView.LoadingDialog.ShowPercentProgress;
import com.quanevan.tyty.common.model.eValidityType;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.common.tools.DateUtils;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.customView.MedialSelector.MediaPicker;
import com.quanevan.tyty.inst.ui.manage.validily.AddToQPInst;
import com.quanevan.tyty.inst.ui.manage.validily.AddToQPInst.DepartmentItems;
import com.quanevan.tyty.inst.ui.manage.validily.ValidityUtils;
import com.quanevan.tyty.inst.ui.manage.validily.ValidityCalculator;
import com.quanevan.tyty.qpinst.ui.user.SelectValidDateActivity_V;

import picker.DatePickerHelper;

import features.FeatureFlags;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.schedule.MessageDialog;

import phonebind.BindPhoneDialog;

import tracking.ClickTracker;

import userdialog.GenderDialog;
import userdialog.RoleDialog;

import popups.PhotoSelectDialog;
import dialog.ConfirmDialog;

import ui.base.BaseSubview;

import groupselect.SpeedDialog;

import resources.ResourceUtil;

import display.ActivityTracker;

/**
 * One listener serves every clickable row and button, and onClick tells them apart by view id.
 */
public class UserInfoEditView extends BaseSubview implements View.OnClickListener {

    private CircleImageView headPhoto;
    private View layoutHead;
    private ImageView headPhotoEditIcon;

    private View layoutName;
    private ImageView nameEditIcon;
    private TextView nameText;

    private TextView usernameText;

    private View layoutPhone;
    private ImageView phoneEditIcon;
    private TextView phoneText;

    private View layoutGroup;
    private ImageView classEditIcon;
    private TextView groupText;

    private View layoutDepartment;
    private ImageView departmentEditIcon;
    private TextView departmentText;
    private View dividerDepartment;

    private View layoutRole;
    private TextView roleText;
    private ImageView roleEditIcon;
    private View dividerRole;

    private View layoutEmail;
    private TextView emailText;
    private ImageView emailEditIcon;

    private View layoutBirthday;
    private TextView birthdayText;

    private View layoutValidDate;
    private TextView validDateText;
    private View validDateEditIcon;

    private ImageView birthdayEditIcon;

    private View layoutGender;
    private TextView genderText;
    private ImageView genderEditIcon;

    /**
     * The profile being shown. Handlers read its userId, several success callbacks write new
     * values into it in place, and bindUser replaces it with the server's copy.
     */
    private SUser user;

    /**
     * Created on the first group tap and reused for later taps.
     */
    private SpeedDialog groupDialog;
    private LinearLayout layoutOperation;
    private TextView resetPasswordButton;
    private TextView handleDimissionButton;
    private View dividerDimission;
    /**
     * Stays null until loadDepartments returns a non-empty list. It is the baseline for the
     * add/remove diff and the preselection passed to the department selector.
     */
    private List<Department> departments;// 是自己相关的所有的

    /**
     * Keeps the user reference; the layout resource goes to BaseSubview.
     */
    public UserInfoEditView(BaseActivity context, SUser user) {
        super(context, R.layout.subview_user_info_check_edit);
        this.user = user;
    }

    @Override
    protected void initViews() {
        headPhoto = (CircleImageView) findView(R.id.baseinfo_head_photo);
        headPhotoEditIcon = (ImageView) findView(R.id.head_photo_edit_icon);
        layoutHead = findView(R.id.layout_head);

        nameText = (TextView) findView(R.id.baseinfo_name);
        nameEditIcon = (ImageView) findView(R.id.name_edit_icon);
        layoutName = findView(R.id.layout_name);

        usernameText = (TextView) findView(R.id.baseinfo_username);

        phoneText = (TextView) findView(R.id.baseinfo_phone);
        phoneEditIcon = (ImageView) findView(R.id.phone_edit_icon);
        layoutPhone = findView(R.id.layout_phone);

        departmentText = (TextView) findView(R.id.baseinfo_depment);
        departmentEditIcon = (ImageView) findView(R.id.depment_edit_icon);
        layoutDepartment = findView(R.id.layout_department);
        dividerDepartment = findView(R.id.divider_department);

        roleText = (TextView) findView(R.id.baseinfo_role);
        roleEditIcon = (ImageView) findView(R.id.role_edit_icon);
        layoutRole = findView(R.id.layout_role);
        dividerRole = findView(R.id.divider_role);

        groupText = (TextView) findView(R.id.baseinfo_class);
        classEditIcon = (ImageView) findView(R.id.class_edit_icon);
        layoutGroup = findView(R.id.layout_group);

        emailText = (TextView) findView(R.id.baseinfo_email);
        emailEditIcon = (ImageView) findView(R.id.email_edit_icon);
        layoutEmail = findView(R.id.layout_email);

        birthdayText = (TextView) findView(R.id.baseinfo_birthday);
        validDateText = (TextView) findView(R.id.baseinfo_valid_date);
        birthdayEditIcon = (ImageView) findView(R.id.birthday_edit_icon);
        layoutBirthday = findView(R.id.layout_birthday);

        genderText = (TextView) findView(R.id.baseinfo_gender);
        genderEditIcon = (ImageView) findView(R.id.gender_edit_icon);
        layoutGender = findView(R.id.layout_gender);
        layoutValidDate = (View) findView(R.id.layout_valid_date);
        validDateEditIcon = (View) findView(R.id.valid_date_edit_icon);

        layoutOperation = (LinearLayout) findView(R.id.layout_operation);
        resetPasswordButton = (TextView) findView(R.id.button_reset_password);
        handleDimissionButton = (TextView) findView(R.id.button_handle_dimission);
        dividerDimission = findView(R.id.divider_dimission);

        // With the organization schema enabled, the role row is hidden and the dimission button is
        // shown except for sample or admin users. Without it, the role row is shown and dimission
        // is never offered.
        if (AppContext.features.hasOrganizationSchema()){
            layoutRole.setVisibility(View.GONE);
            handleDimissionButton.setVisibility(user.isSampleStudentOrTeacher() || user.isAdmin() ? View.GONE : View.VISIBLE); // sample 没有离职
        }else {
            layoutRole.setVisibility(View.VISIBLE);
            handleDimissionButton.setVisibility(View.GONE);
        }
        // Each divider copies its row's visibility so no divider is left standing beside a hidden
        // row.
        dividerRole.setVisibility(layoutRole.getVisibility());
        dividerDimission.setVisibility(handleDimissionButton.getVisibility());
        // bindViews reads the widget fields assigned above, so it must run after every findView.
        bindViews();
    }

    /**
     * Department and group texts are not set here; loadDepartments and loadGroups return at once
     * and their callbacks fill those rows later.
     */
    private void bindViews() {
        AppContext.imageLoader.display(user.photourl, headPhoto, user.nickname);
        nameText.setText(user.nickname);
        usernameText.setText(textOrDefault(user.username));
        phoneText.setText(textOrDefault(user.mobile));
        loadDepartments();
        roleText.setText(AddToQPInst.getRoleText(user.role));
        loadGroups();
        emailText.setText(TextUtils.isEmpty(user.email) ? ResourceUtil.getString(R.string.description_wsz) : user.email);
        // Birthdays are stored with dashes and shown with slashes, e.g. "1990-05-12" is shown as
        // "1990/05/12".
        birthdayText.setText(TextUtils.isEmpty(user.birthday) ? ResourceUtil.getString(R.string.description_wsz) : user.birthday.replace("-", "/"));
        validDateText.setText(ValidityUtils.getValidityText(user));
        // Only gender "1" shows description_nv; any other value, including null or empty, shows
        // description_nan.
        if ("1".equals(user.gender)) {
            genderText.setText(ResourceUtil.getString(R.string.description_nv));
        } else {
            genderText.setText(ResourceUtil.getString(R.string.description_nan));
        }
        // With edit rights, every edit icon is shown and every row gets this listener. Without
        // them, the icons are hidden and only the valid-date row listens.
        if (FeatureFlags.canEditUserInfo()) {
            setEditIconsVisibility(View.VISIBLE);
            layoutOperation.setVisibility(View.VISIBLE);
            resetPasswordButton.setOnClickListener(this);
            handleDimissionButton.setOnClickListener(this);
            layoutHead.setOnClickListener(this);
            layoutName.setOnClickListener(this);
            layoutDepartment.setOnClickListener(this);
            layoutGroup.setOnClickListener(this);
            layoutEmail.setOnClickListener(this);
            layoutBirthday.setOnClickListener(this);
            layoutGender.setOnClickListener(this);
            layoutValidDate.setOnClickListener(this);
            layoutValidDate.setVisibility(FeatureFlags.canShowValidDate() ? View.VISIBLE : View.GONE);
            // 示例账号不能修改角色
            if (!user.isSampleStudentOrTeacher()) {
                layoutRole.setOnClickListener(this);
            } else {
                roleEditIcon.setVisibility(View.GONE);
            }
        } else {
            // The valid-date row listens even without edit rights, because showValidDatePicker
            // makes its own isValidDateVisible check.
            layoutValidDate.setVisibility(FeatureFlags.canShowValidDate() ? View.VISIBLE : View.GONE);
            layoutValidDate.setOnClickListener(this);
            setEditIconsVisibility(View.GONE);
        }
        // Uses the same isValidDateVisible test as showValidDatePicker, so the icon appears
        // exactly when tapping the row can open the picker.
        validDateEditIcon.setVisibility(FeatureFlags.isValidDateVisible(user) ? View.VISIBLE : View.GONE);
        // Runs after setEditIconsVisibility, so the phone icon follows canEditPhone whatever the
        // edit flag set it to.
        if (AppContext.permissions.canEditPhone(user)) {
            phoneEditIcon.setVisibility(View.VISIBLE);
            layoutPhone.setOnClickListener(this);
        } else {
            phoneEditIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Null or empty text becomes the description_wsz placeholder; anything else is returned
     * unchanged.
     */
    private String textOrDefault(String text) {
        return TextUtils.isEmpty(text) ? ResourceUtil.getString(R.string.description_wsz) : text;
    }

    /**
     * Applies one visibility to all nine edit icons; the phone and role icons can be changed again
     * afterwards in bindViews.
     */
    private void setEditIconsVisibility(int visibility) {
        headPhotoEditIcon.setVisibility(visibility);
        nameEditIcon.setVisibility(visibility);
        phoneEditIcon.setVisibility(visibility);
        departmentEditIcon.setVisibility(visibility);
        classEditIcon.setVisibility(visibility);
        emailEditIcon.setVisibility(visibility);
        birthdayEditIcon.setVisibility(visibility);
        genderEditIcon.setVisibility(visibility);
        roleEditIcon.setVisibility(visibility);
    }

    @Override
    public void onClick(View view) {
        // Every click is tracked before dispatch, including ids that match no branch.
        ClickTracker.onClick(view);
        if (view.getId() == R.id.layout_head) {
            onHeadClicked();
        } else if (view.getId() == R.id.layout_name) {
            showNameDialog();
        } else if (view.getId() == R.id.layout_phone) {
            showPhoneDialog();
        } else if (view.getId() == R.id.layout_department) {
            showDepartmentSelector();
        } else if (view.getId() == R.id.layout_role) {
            showRoleDialog();
        } else if (view.getId() == R.id.layout_group) {
            onGroupClicked();
        } else if (view.getId() == R.id.layout_email) {
            showEmailDialog();
        } else if (view.getId() == R.id.layout_birthday) {
            showBirthdayPicker(user.birthday);
        } else if (view.getId() == R.id.layout_gender) {
            // Passes the current gender label, worked out with the same "1" test as bindViews, so
            // the dialog opens on the current choice.
            showGenderDialog(ResourceUtil.getString("1".equals(user.gender) ? R.string.description_nv : R.string.description_nan));
        } else if (view.getId() == R.id.layout_valid_date) {
            showValidDatePicker();
        } else if (view.getId() == R.id.button_reset_password) {
            // The reset always uses the fixed password "888888", which is also shown in the
            // confirmation text.
            showResetPasswordDialog(user.userId, "888888");
        } else if (view.getId() == R.id.button_handle_dimission) {
            showDimissionDialog();
        }
    }

    /**
     * Only the positive button sends the dimission request; the negative button has no listener
     * and just closes the dialog.
     */
    private void showDimissionDialog() {
        MessageDialog dialog = new MessageDialog(getActivity());
        dialog.setTitle(ResourceUtil.getString(R.string.title_t_shi));
        dialog.setMessage(ResourceUtil.getString(R.string.description_course_delete_yhjcappzcdsc));
        dialog.setNegativeButton(ResourceUtil.getString(R.string.button_q_xiao), null);
        dialog.setPositiveButton(ResourceUtil.getString(R.string.button_q_ding), view -> {
            dimissionUserRequest();
        });
        dialog.show();
    }

    /**
     * A non-empty studentMessageList means the server refused, and only the first failMessage is
     * shown. Otherwise events 127 and 142 are posted with true, a success toast is shown, and the
     * host activity is finished.
     */
    private void dimissionUserRequest(){
        ServiceHub.userService.deleteStudent(user.userId, (deleteStudentMessage, e) -> {
            if (ResponseChecker.checkMessage(getActivity(), deleteStudentMessage, e)) {
                if (deleteStudentMessage.studentMessageList!=null && deleteStudentMessage.studentMessageList.size()>0){
                    showDeleteFailDialog(deleteStudentMessage.studentMessageList.get(0).failMessage);
                }else {
                    AppContext.instance.eventBus.post(127,true);
                    AppContext.instance.eventBus.post(142,true);
                    ToastUtils.show(getActivity(), ResourceUtil.getString(R.string.tst_s_chu)+ResourceUtil.getString(R.string.message_tst_success));
                    getActivity().finish();
                }

            }
        });
    }

    /**
     * A single-button notice whose button does nothing beyond closing.
     */
    private void showDeleteFailDialog(String failMessage){
        ConfirmDialog.showConfirm(getActivity(), ResourceUtil.getString(R.string.title_t_shi), failMessage, ResourceUtil.getString(R.string.button_zdl), UserInfoEditView::onEmptyClick, Gravity.CENTER);
    }

    /**
     * No-op handler passed as a method reference where ConfirmDialog needs a click listener.
     */
    private static void onEmptyClick(View v) {
    }

    private void onHeadClicked() {
        showPhotoDialog();
    }

    /**
     * The camera opens only when permission was granted; a denial does nothing. The captured
     * photo's path goes to uploadHeadPhoto.
     */
    private void onCameraPermission(boolean permissionGranted) {
        if (permissionGranted) {
            MediaPicker.getInstance().setOptions(MediaPicker.defaultConfig()).takePhoto(getActivity(), this::uploadHeadPhoto);
        }
    }

    /**
     * photoDialog is already set here because these listeners are attached only in
     * showPhotoDialog.
     */
    private void onPickPhotoFromAlbum(View v) {
        pickPhotoFromAlbum();
        photoDialog.dismiss();
    }

    /**
     * The permission request is asynchronous, so the chooser closes right away and
     * onCameraPermission carries on later.
     */
    private void onTakePhotoClicked(View v) {
        requestCameraPermission();
        photoDialog.dismiss();
    }

    /**
     * After the bind dialog reports back, onPhoneUpdated reads the mobile number again from the
     * held user.
     */
    private void showPhoneDialog() {
        new BindPhoneDialog(getActivity(), (result) -> {
            onPhoneUpdated(result);
        }).show();
    }

    private void onPhoneUpdated(boolean result) {
        // Shows the edited user's mobile; the result flag is not consulted.
        phoneText.setText(textOrDefault(user.mobile));
    }

    /**
     * Opens pre-filled with the current nickname and accepts at most 50 characters; the entered
     * name goes through onNameEdited to updateNickname.
     */
    protected void showNameDialog() {
        InputDialog dialog = new InputDialog(getActivity(), ResourceUtil.getString(R.string.button_x_gai), user.nickname,
                ResourceUtil.getString(R.string.description_qscndxm_hint), (name) -> {
            onNameEdited(name);
        });
        dialog.setInputType(InputType.TYPE_CLASS_TEXT).setMaxLength(50).show();
    }

    /**
     * String.format puts the password into the confirmation message; only the positive button
     * starts resetPassword.
     */
    private void showResetPasswordDialog(String userId, String defaultPassword) {
        new MessageDialog(getActivity())
                .setTitle(ResourceUtil.getString(R.string.title_t_shi))
                .setMessage(String.format(ResourceUtil.getString(R.string.message_dig_reset_password_confirm), defaultPassword))
                .setNegativeButtonRes(R.string.button_q_xiao)
                .setPositiveButtonRes(R.string.button_q_ding, view -> {
                    resetPassword(userId, defaultPassword, view);
                }).show();
    }

    private void onNameEdited(String name) {
        updateNickname(name);
    }

    /**
     * Builds a zero-based year/month/day to open the picker on, taken from the stored birthday or,
     * if there is none, from DateUtils.getDateParts(-1).
     */
    private void showBirthdayPicker(String currentBirthday) {
        int initialYear, initialMonth, initialDay;
        if (!TextUtils.isEmpty(currentBirthday)) {
            // A value shorter than ten characters gets "-01" appended, so "1990-05" is parsed as
            // "1990-05-01".
            if(currentBirthday.length() < 10) {
                currentBirthday = currentBirthday + "-01";
            }
            Calendar instance = Calendar.getInstance();
            Date birthdayDate = DateUtils.formatter.parse(currentBirthday);
            instance.setTime(birthdayDate);
            initialYear = instance.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, and that is the form the picker is given.
            initialMonth = instance.get(Calendar.MONTH);
            initialDay = instance.get(Calendar.DAY_OF_MONTH);
        } else {
            initialYear = DateUtils.getDateParts(-1)[0];
            // The month part is reduced by one so it matches the zero-based Calendar.MONTH used in
            // the other branch.
            initialMonth = DateUtils.getDateParts(-1)[1] - 1;
            initialDay = DateUtils.getDateParts(-1)[2];
        }
        // The second date triple is built from the same getDateParts(-1) values and month
        // adjustment as the default date.
        DatePickerHelper.show(getActivity(), ""
                , initialYear, initialMonth, initialDay
                , DateUtils.getDateParts(-1)[0], DateUtils.getDateParts(-1)[1] - 1, DateUtils.getDateParts(-1)[2],
                (date, tag) -> {
                    onBirthdaySet(date, tag);
                });
    }

    private void onBirthdaySet(Date date, View view) {
        saveBirthday(date);
    }

    /**
     * An empty entry sends nothing, so this dialog cannot clear an existing email.
     */
    private void saveEmail(String email) {
        if (TextUtils.isEmpty(email)) return;

        updateUserInfo(user.userId, email, null, null);
    }

    private void saveBirthday(Date date) {
        // Formats as yyyy-MM-dd, the dashed form that bindUser later shows with slashes.
        String birthday = DateUtils.formatter.format(date, "yyyy-MM-dd");

        updateUserInfo(user.userId, null, null, birthday);
    }

    /**
     * Sends a partial profile update in which only non-empty arguments are set on the request. It
     * returns without a call if the user id is empty or all three values are empty. The callers
     * pass one field each.
     */
    private void updateUserInfo(String userId, String email, String gender, String birthday) {
        if (TextUtils.isEmpty(userId)) return;
        if (TextUtils.isEmpty(email) && TextUtils.isEmpty(gender) && TextUtils.isEmpty(birthday)) return;

        gson_UpdateUserInfoArgu.UpdateUserInfoArgu argu = new gson_UpdateUserInfoArgu.UpdateUserInfoArgu(userId);
        if (!TextUtils.isEmpty(email)) {
            argu.email = email;
        }
        if (!TextUtils.isEmpty(gender)) {
            argu.gender = gender;
        }
        if (!TextUtils.isEmpty(birthday)) {
            argu.birthday = birthday;
        }
        // The field-level argument is wrapped in gson_UpdateUserInfoArgu before it is handed to
        // the service.
        gson_UpdateUserInfoArgu updateArgu = new gson_UpdateUserInfoArgu(argu);
        ServiceHub.userService.updateUserInfo(userId, updateArgu, (response, e) -> {
            onUserInfoUpdated(response, e);
        });
    }

    /**
     * A response without a user refreshes nothing and shows no toast, even when the check passes.
     */
    private void onUserInfoUpdated(GetUserResponse response, Exception e) {
        if (ResponseChecker.checkResponse(getActivity(), response, e, ResourceUtil.getString(R.string.message_tst_alert_user_info))) {
            if (response.user != null) {
                bindUser(response.user);
                ToastUtils.show(getActivity(), ResourceUtil.getString(R.string.message_tst_successfully_modified));
            }
        }
    }

    private void showGenderDialog(String selectedGender) {
        GenderDialog genderDialog = new GenderDialog(getActivity(), selectedGender, (index, value) -> {
            onGenderSelected(index, value);
        });
        genderDialog.show();
    }

    /**
     * Turns the chosen label back into the stored code: description_nan becomes "0" and any other
     * label "1", the reverse of bindViews. The position is not used.
     */
    private void onGenderSelected(int position, String gender) {
        String genderInDB;
        if (gender.equals(ResourceUtil.getString(R.string.description_nan))) {
            genderInDB = "0";
        } else {
            genderInDB = "1";
        }

        updateUserInfo(user.userId, null, genderInDB, null);
    }

    /**
     * Unlike the name dialog, this one opens empty instead of showing the current email. The
     * 30-character limit and the helper text's number must be changed together.
     */
    private void showEmailDialog() {
        InputDialog inputDialog = new InputDialog(getActivity(),
                ResourceUtil.getString(R.string.button_x_gai), "",
                ResourceUtil.getString(R.string.description_qsrqyyx_hint), email -> {
            saveEmail(email);
        });
        inputDialog.setInputType(InputType.TYPE_CLASS_TEXT)
                .setMaxLength(30)
                .setHelperText(String.format(ResourceUtil.getString(R.string.description_qsrzyn_enq_s), 30))
                .show();
    }

    /**
     * The loading indicator stays up until the dialog's callback reaches onGroupChanged.
     */
    private void showGroupSelector(SUser user) {
        showLoading();
        if (groupDialog == null) {
            groupDialog = new SpeedDialog(getActivity());
        }
        groupDialog.show(user, (change) -> {
            onGroupChanged(change);
        });
    }

    /**
     * An empty result leaves the current group text as it is.
     */
    private void onGroupChanged(String groupNames) {
        hideLoading();
        if (!TextUtils.isEmpty(groupNames)) {
            groupText.setText(TextUtils.isEmpty(groupNames) ? "暂未加入小组" : groupNames);
        }
    }

    private void onGroupClicked() {
        showGroupSelector(user);
    }

    /**
     * A null path shows a cancel toast and starts no upload. Otherwise a percentage dialog tracks
     * the file upload through its listener.
     */
    private void uploadHeadPhoto(String photoPath) {
        if (photoPath != null) {
            ShowPercentProgress progress = new ShowPercentProgress(getActivity());
            progress.show();

            // Two steps: the file service uploads the image and returns a url, then
            // onPhotoUploadDone attaches that url to the user.
            ServiceHub.fileService.uploadImage(photoPath, progress.getUploadListener(), (bSuccess, photoUrl) -> {
                onPhotoUploadDone(progress, photoPath, bSuccess, photoUrl);
            });
        } else {
            ToastUtils.show(getActivity(), ResourceUtil.getString(R.string.message_tst_upload_pic_already_cancel));
        }
    }

    private void onPhotoUploadDone(ShowPercentProgress progress, String photoPath, boolean bSuccess, String photoUrl) {
        progress.dismiss();

        if (bSuccess) {
            UserService userService = ServiceHub.userService;
            userService.uploadPhoto(user.userId, photoUrl, FileUploadOption.eUploadImage.photo, (status, ex) -> {
                onPhotoUploaded(photoUrl, status, ex);
            });
        } else {
            ToastUtils.show(getActivity(), ResourceUtil.getString(R.string.message_tst_pic_upload_fail_try_later));
        }
        // The local file is deleted whatever the outcome, right after uploadPhoto is started; that
        // call needs only the url.
        CacheFiles.delete(new File(photoPath), true);
    }

    private void onPhotoUploaded(String photoUrl, ApiResponseStatus status, Exception e) {
        // The local user and header image take the new url only after uploadPhoto succeeds.
        if (ResponseChecker.checkResponse(getActivity(), status, e, ResourceUtil.getString(R.string.message_tst_upload_picture))) {
            updatePhotoUrl(photoUrl);
            ToastUtils.show(getActivity(), ResourceUtil.getString(R.string.message_tst_upload_success));
        }
    }

    /**
     * Updates the user manager entry, using the username and an empty second argument, then the
     * held user and the header image.
     */
    public void updatePhotoUrl(String photourl){
        AppContext.userManager.updateUser(user.username,"",photourl);
        user.photourl = photourl;
        AppContext.imageLoader.display(photourl, headPhoto,user.nickname);
    }

    /**
     * 修改用户昵称
     *
     * @param nickName —— 想要改成的昵称
     */
    public void updateNickname(String nickName) {
        UserService userService = ServiceHub.userService;

        // Sends the user's current nicknameNote and remark unchanged together with the new
        // nickname.
        userService.updateUserRemark(user.userId, nickName, user.nicknameNote, user.remark, (status, ex) -> {
            onNicknameUpdated(nickName, status, ex);
        });
    }

    /**
     * The nickname is changed locally only after the server accepts it; on failure the old name
     * stays on screen.
     */
    private void onNicknameUpdated(String nickName, GetUserResponse status, Exception ex) {
        if (ResponseChecker.checkResponse(getActivity(), status, ex, ResourceUtil.getString(R.string.message_tst_modify))) {
            user.nickname = nickName;
            nameText.setText(nickName);
        }
    }

    private void resetPassword(String userId, String pwd, View v) {

        UserService userService = ServiceHub.userService;
        userService.resetPassword(userId, pwd, (status, e) -> onPasswordReset(status, e));

    }

    private void onPasswordReset(ApiResponseStatus status, Exception e) {

        // The success toast appears only when checkResponseSilently passes.
        if (ResponseChecker.checkResponseSilently(getActivity(), status, e, ResourceUtil.getString(R.string.description_czmm), true)) {
            ToastUtils.show(getActivity(), ResourceUtil.getString(R.string.message_tst_reset_password_successfully));
        }
    }

    /**
     * The dialog starts on the user's current role, and the listener captures the dialog so it can
     * read the chosen role.
     */
    private void showRoleDialog() {
        RoleDialog roleDialog = new RoleDialog(getActivity());
        roleDialog.setRole(user.role);
        roleDialog.setOnChoiceListener((choice) -> {
            onRoleChosen(roleDialog, choice);
        });
        roleDialog.show();
    }

    /**
     * Any choice other than ok does nothing. The role is sent as String.valueOf of the enum, and
     * the loading indicator is shown while the request runs.
     */
    private void onRoleChosen(RoleDialog dialog, eChoice choice) {
        if (choice == eChoice.ok) {
            eGroupRole selectedRole = dialog.getRole();
            showLoading();
            ServiceHub.groupService.setRole(user.userId, String.valueOf(selectedRole), (status, ex) -> {
                onRoleUpdated(selectedRole, status, ex);
            });
        }
    }

    /**
     * Loading is hidden on every outcome. On success the held role, the role text and event 127
     * are updated.
     */
    private void onRoleUpdated(eGroupRole role, ApiResponseStatus status, Exception e) {
        hideLoading();
        if (ResponseChecker.checkResponse(getActivity(), status, e, ResourceUtil.getString(R.string.description_s_zhi))) {
            user.role = role;
            ToastUtils.show(getActivity(), ResourceUtil.getString(R.string.message_tst_setting_success));
            roleText.setText(AddToQPInst.getRoleText(role));

            AppContext.instance.eventBus.post(127,true);
        }
    }

    /**
     * The same isValidDateVisible test that decides the edit icon guards this entry, so the
     * selector never opens when the icon is hidden.
     */
    public void showValidDatePicker() {
        if (!FeatureFlags.isValidDateVisible(user)) return;
        SelectValidDateActivity_V.start(getActivity(), user, (resultCode, data) -> {
            onValidDateResult(resultCode, data);
        });
    }

    /**
     * Only an OK result with data goes on. ValidityCalculator decides between an active-day
     * duration and an end date, and exactly one of the two is set on the single-user argument.
     */
    private void onValidDateResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            SelectValidDateActivity_V.ValidDateResult result = CommonUtils.getExtra(data, SelectValidDateActivity_V.ValidDateResult.class);

            eValidityType validityType = result.validityType;
            String endDate = result.validDate;

            List<String> userIds = new ArrayList<>();
            userIds.add(user.userId);

            SUserTimeArgu argu = new SUserTimeArgu(userIds);
            ValidityCalculator calculator = new ValidityCalculator(validityType, endDate, user.isvalidate);
            if (calculator.timeType == eTimeType.active_day) {
                argu.setActiveDay(calculator.durationType, calculator.duration);
            } else {
                argu.setEndDate(calculator.endDate);
            }

            ServiceHub.userTimeService.setUserTime(argu, (apiResponseStatus, e) -> {
                onValidDateSaved(calculator, apiResponseStatus, e);
            });
        }
    }

    /**
     * tempUser refers to the same object as user, so the new end date and duration are written
     * into the held user before the validity text is worked out again.
     */
    private void onValidDateSaved(ValidityCalculator validityCalculator, ApiResponseStatus status, Exception e) {
        if (ResponseChecker.checkResponseSilently(getActivity(), status, e, ResourceUtil.getString(R.string.message_tst_set_validity_date), true)) {
            SUser tempUser = user;
            tempUser.endDate = validityCalculator.endDate;
            tempUser.timeDurType = validityCalculator.durationType;
            tempUser.duration = validityCalculator.duration;
            validDateText.setText(ValidityUtils.getValidityText(tempUser));
        }
    }

    /**
     * Created on the first head tap and reused. Its take-photo and pick-photo listeners read this
     * field to dismiss it.
     */
    private PhotoSelectDialog photoDialog;

    /**
     * Texts, font size and listeners are set again each time, so a reused dialog is always set up
     * the same way.
     */
    private void showPhotoDialog() {
        if (photoDialog == null) {
            photoDialog = new PhotoSelectDialog(getActivity());
        }
        photoDialog.setTitle(ResourceUtil.getString(R.string.description_select));
        photoDialog.setTakePhotoText(R.string.button_p_zhao);
        photoDialog.setPickPhotoText(R.string.button_bdtp);
        photoDialog.setButtonTextSize(ActivityTracker.getFontSize(getActivity(), com.quanevan.tyty.common.R.dimen.font_text_t5));
        photoDialog.setTakePhotoListener(this::onTakePhotoClicked);
        photoDialog.setPickPhotoListener(this::onPickPhotoFromAlbum);
        photoDialog.show();
    }


    /**
     * Asks for CAMERA and passes the grant flag to onCameraPermission.
     */
    private void requestCameraPermission() {
        PermissionHelper.instance.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, (granted) -> {
            onCameraPermission(granted);
        });
    }

    /**
     * The chosen album image's path takes the same upload path as a camera photo.
     */
    private void pickPhotoFromAlbum() {
        MediaPicker.getInstance().setOptions(MediaPicker.defaultConfig()).pickPhoto(getActivity(), (photoPath) -> {
            uploadHeadPhoto(photoPath);
        });
    }


    /**
     * The photo dialog is dismissed and dropped only if it is showing; a hidden dialog stays
     * referenced. The base teardown runs last.
     */
    @Override
    public void onDestroy() {
        if (photoDialog != null && photoDialog.isShowing()) {
            photoDialog.dismiss();
            photoDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Requests the user's groups with 0 and 19 as the further arguments; onGroupsLoaded builds the
     * summary text.
     */
    public void loadGroups() {
        ServiceHub.socialService.getGroups(user.userId, 0, 19, (status, ex) -> {
            onGroupsLoaded(status, ex);
        });
    }

    /**
     * Shows at most three titles joined by "、" and, when there are more, a total count. For groups
     * A, B, C, D this gives "A、B、C等4个小组". A failed check leaves the text unchanged.
     */
    private void onGroupsLoaded(GroupsResponse status, Exception ex) {
        if (ResponseChecker.checkResponse(getActivity(), status, ex, ResourceUtil.getString(R.string.description_hqszbj))) {
            if (status.groups != null && status.groups.size() > 0) {
                StringBuffer nameBuffer = new StringBuffer();
                int index = 0;

                for (SGroupInfo group : status.groups) {
                    nameBuffer.append(group.title).append("、");
                    if (++index == 3) {
                        break;
                    }
                }
                // The list is non-empty here, so there is always a trailing separator to remove.
                nameBuffer.deleteCharAt(nameBuffer.length() - 1);
                if (status.groups.size() > 3) {
                    nameBuffer.append("等" + status.groups.size() + "个小组");
                }

                String classText = nameBuffer.toString();
                groupText.setText(classText);
            } else {
                groupText.setText("暂未加入小组");
            }
        }
    }

    public void loadDepartments() {
        ServiceHub.departmentService.getUserDepartments(user.userId, (departmentsResponse, e) -> {
            onDepartmentsLoaded(departmentsResponse, e);
        });
    }

    /**
     * A non-empty list replaces the cache and the text. An empty list changes neither, and a
     * failed request shows description_bmxhwcy.
     */
    private void onDepartmentsLoaded(DepartmentsResponse status, Exception ex) {
        if (ResponseChecker.checkResponse(getActivity(), status, ex, ResourceUtil.getString(R.string.message_tst_get_data))) {
            if (status.departments != null && status.departments.size() > 0) {
                departments = status.departments;
                showDepartmentNames(departments);
            }
        } else {
            departmentText.setText(ResourceUtil.getString(R.string.description_bmxhwcy));
        }
    }

    /**
     * Joins at most OFFSET names and then adds the total when the list is longer than that.
     */
    private void showDepartmentNames(List<Department> departmentList) {
        int index = 0;
        final int OFFSET = 2;// 显示几个
        StringBuffer departmentNameBuffer = new StringBuffer();

        for (Department department : departmentList) {
            departmentNameBuffer.append(department.name).append("、");
            if (++index == OFFSET) break;
        }
        // Drops the separator that the loop appends after every name; an empty list has none.
        // With OFFSET 2 and departments A, B, C this gives "A、B等3个部门".
        if (departmentNameBuffer.length() > 0) departmentNameBuffer.deleteCharAt(departmentNameBuffer.length() - 1);
        String departmentNames = departmentNameBuffer.toString();
        if (departmentList.size() > OFFSET) {
            departmentNames = departmentNameBuffer.toString() + "等" + departmentList.size() + "个部门";
        }

        departmentText.setText(departmentNames);
    }

    /**
     * The selector opens with the cached departments preselected, in department mode with lower
     * departments selectable; exitPortraitConfig is 1 on a pad and 2 otherwise.
     */
    private void showDepartmentSelector() {
        List<String> userIds = new ArrayList<>(1);
        userIds.add(user.userId);

        OrganizationSchemaSelectConfig config = new OrganizationSchemaSelectConfig();
        config.defaultSelectedDepartments = new DepartmentItems();
        config.exitPortraitConfig = AppContext.isPad() ? 1 : 2;
        config.defaultSelectedDepartments.departmentList = departments;
        config.selectType = OrganizationSchemaSelectConfig.eSelectType.department;
        config.canSelectLowerDept = true;

        SelectOrganizationSchemaActivity_V.startForResult(getActivity(), config, (resultCode, data) -> {
            onDepartmentSelectResult(userIds, resultCode, data);
        });
    }

    /**
     * Works out the membership change as set differences. With current {a, b} and selection {b,
     * c}, the union is {a, b, c}, add is [c] and remove is [a]. An id in both sets goes to neither
     * list.
     */
    private void onDepartmentSelectResult(List<String> userIds, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            DepartmentItems result = null;
            result = (DepartmentItems) data.getSerializableExtra("kDepartmentInfo");
            List<String> addDepartmentIds = new ArrayList<>();
            List<String> removeDepartmentIds = new ArrayList<>();
            Set<String> allDepartmentIdSet = new HashSet<>();
            Set<String> currentSelectedIdSet = new HashSet<>();
            Set<String> newSelectedDepartmentIdSet = new HashSet<>();
            // 用户还没有部门时 departments 为空
            if (departments != null) {
                for (int i = 0; i < departments.size(); i++) {
                    currentSelectedIdSet.add(departments.get(i).id);
                    allDepartmentIdSet.add(departments.get(i).id);
                }
            }

            for (int i = 0; i < result.departmentList.size(); i++) {
                newSelectedDepartmentIdSet.add(result.departmentList.get(i).id);
                allDepartmentIdSet.add(result.departmentList.get(i).id);
            }

            for (String id : allDepartmentIdSet) {
                if (!currentSelectedIdSet.contains(id)) {
                    addDepartmentIds.add(id);
                }
                if (!newSelectedDepartmentIdSet.contains(id)) {
                    removeDepartmentIds.add(id);
                }
            }

            showLoading();

            // Two waiting callbacks are registered, and each path below finishes each of them
            // exactly once, through the service callback or directly with true when its list is
            // empty.
            FinishTracker tracker = new FinishTracker("data");
            FinishCallback callback1 = tracker.newWaiting("addUserDepartment");
            FinishCallback callback2 = tracker.newWaiting("removeUserFromDept");

            // result is assigned twice, so it is not effectively final and cannot be captured;
            // this copy can.
            DepartmentItems finalResult = result;
            tracker.setPendingCallback((successed) -> {
                onDepartmentItemsSelected(finalResult, successed);
            });

            if (addDepartmentIds.size() > 0) {
                ServiceHub.departmentService.addUsers(addDepartmentIds, userIds, (status, ex) -> {
                    onAddDepartmentFinished(callback1, status, ex);
                });
            }else{
                callback1.onFinish(true);
            }
            if (removeDepartmentIds.size() > 0) {
                ServiceHub.departmentService.removeUsers(removeDepartmentIds, userIds, (status, ex) -> {
                    onRemoveDepartmentFinished(callback2, status, ex);
                });
            }else{
                callback2.onFinish(true);
            }
        }
    }

    /**
     * The tracker is given the result of checkResponse, which also shows any error to the user.
     */
    private void onAddDepartmentFinished(FinishCallback callback, ApiResponseStatus status, Exception e) {
        // The tracker is told the outcome of checkResponse, which also reports it to the user.
        callback.onFinish(ResponseChecker.checkResponse(getActivity(), status, e, ResourceUtil.getString(R.string.tst_q_qiu)));
    }
    /**
     * Same as the add callback, for the removal request.
     */
    private void onRemoveDepartmentFinished(FinishCallback callback, ApiResponseStatus status, Exception e) {
        callback.onFinish(ResponseChecker.checkResponse(getActivity(), status, e, ResourceUtil.getString(R.string.tst_q_qiu)));
    }

    /**
     * On failure the real membership is unknown, so it is fetched again. On success the selection
     * becomes the new cache.
     */
    private void onDepartmentItemsSelected(DepartmentItems result, boolean successed) {
        hideLoading();
        if (!successed) {
            loadDepartments();
            return;
        }
        departments = result.departmentList;
        showDepartmentNames(departments);
    }

    /**
     * Replaces the held user and refreshes only email, birthday, gender and validity, with the
     * same formatting as bindViews; name, phone, photo and role keep their current text.
     */
    private void bindUser(SUser user){
        this.user = user;
        emailText.setText(TextUtils.isEmpty(user.email) ? ResourceUtil.getString(R.string.description_wsz) : user.email);
        birthdayText.setText(TextUtils.isEmpty(user.birthday) ? ResourceUtil.getString(R.string.description_wsz) : user.birthday.replace("-", "/"));
        if ("1".equals(user.gender)) {
            genderText.setText(ResourceUtil.getString(R.string.description_nv));
        } else {
            genderText.setText(ResourceUtil.getString(R.string.description_nan));
        }
        validDateText.setText(ValidityUtils.getValidityText(this.user));
    }
}
