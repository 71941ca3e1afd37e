/*
 * Runs a screen that creates a new class group or edits an existing one, covering its title, cover
 * image, related courses and manager (teacher). The "group_info" extra picks the mode: JSON there
 * means edit mode seeded from it, otherwise create mode with the session profile as default
 * manager and an optional user and course read from object extras. The groupInfo field is the
 * shared model that cover upload, teacher selection and course selection all change, and saveGroup
 * later reads it to build the request. Saving creates or updates depending on whether groupInfo.id
 * is empty, and the outcome goes back through setResult extras that the static start helpers read.
 */
package com.quanevan.tyty.inst.ui.course.courselist;

import app.common.ToastUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.social.model.GroupsResponse;
import com.quanevan.service.social.model.SGroupInfo;
import com.quanevan.service.social.model.course.SCourseArgu;
import com.quanevan.service.user.model.GroupArguV2;
import com.quanevan.service.user.model.SUser;
import com.quanevan.service.user.model.UserIdsArgu;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.CircleImageView;
import com.quanevan.tyty.common.customView.ColorFiltButton;
import com.quanevan.tyty.common.customView.RoundImageView;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.customView.MedialSelector.MediaPicker;
import com.quanevan.tyty.inst.ui.group.RelatedCoursesActivity;
import com.quanevan.tyty.inst.ui.group.addUser.AddTeacherActivity;
import com.zhy.autolayout.AutoCardView;
import com.zhy.autolayout.AutoFrameLayout;
import com.zhy.autolayout.AutoLinearLayout;

import callback.FinishCallback;
import callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import events.EventKeys;

import download.DownloadCallback;

import tracking.ClickTracker;

import task.TaskTracker;

import resources.ResourceUtil;

import util.NicknameUtils;

/**
 * Each instance keeps its working state in fields that are set by initViews and by the listeners
 * it registers.
 */
public class CreateClassNewActivity extends BaseActivity {

    private EditText titleInput;
    private RoundImageView coverImage;
    private AutoFrameLayout coverContainer;
    private ColorFiltButton saveButton;
    private String courseTitle;
    private TextView courseInfoText;
    private ColorFiltButton gotoAddCourseButton;
    /**
     * The group being built or edited. Every listener and saveGroup read or change this object, so
     * in both launch modes it is set before any click can happen.
     */
    private SGroupInfo groupInfo;

    /**
     * Course passed under "KEY_COURSE". It is kept apart from courseArgu, which arrives through
     * the typed object extras from startWithUser.
     */
    private SCourseArgu course;
    private AutoLinearLayout chargeContainer;

    private TextView headerText;
    private TextView editPhotoText;
    private SCourseArgu courseArgu;
    /**
     * Non-null only when launched through startWithUser. After a successful create, this user is
     * also added as a member of the new group.
     */
    private SUser user;
    private ColorFiltButton addTeacherButton;
    private AutoCardView teacherCard;
    private CircleImageView teacherAvatar;
    private ColorFiltButton clearTeacherButton;
    private TextView teacherName;
    private TextView teacherPhone;
    /**
     * Last teacher returned by AddTeacherActivity. It persists across picks, so a later result
     * with an empty "teacher" extra reapplies this earlier choice.
     */
    private SUser teacher;

    /**
     * The group is serialized to JSON under "group_info", which switches the screen into edit
     * mode. The callback receives the raw result, so on a successful edit the updated group can be
     * read back from the "group_info" JSON extra.
     */
    public static void start(BaseActivity activity, SGroupInfo groupInfo, boolean editCourse, ActivityHost.ActivityResultCallback callback) {
        Intent startIntent = new Intent(activity, CreateClassNewActivity.class);
        startIntent.putExtra("group_info", new Gson().toJson(groupInfo));
        activity.startActivityWithCallback(startIntent, callback);
    }

    /**
     * The course travels as a Serializable under "KEY_COURSE". The finish callback reports true
     * only for RESULT_OK, so leaving with the back button reports false.
     */
    public static void start(BaseActivity activity, SCourseArgu course, final FinishCallback finishCallback) {
        Intent startIntent = new Intent(activity, CreateClassNewActivity.class);
        startIntent.putExtra("KEY_COURSE", course);
        activity.startActivityWithCallback(startIntent, (int resultCode, Intent data) -> {
            if (finishCallback != null) {
                finishCallback.onFinish(resultCode == Activity.RESULT_OK);
            }
        });
    }

    /**
     * Both objects are stored by CommonUtils.putObjectExtra and read back in initViews by class
     * through getObjectExtra, so each type can appear only once in the intent.
     */
    public static void startWithUser(BaseActivity activity, SUser createUser, SCourseArgu courseArgu, final ResultCallback<SGroupInfo> callback) {
        Intent startIntent = new Intent(activity, CreateClassNewActivity.class);
        CommonUtils.putObjectExtra(startIntent, createUser);
        CommonUtils.putObjectExtra(startIntent, courseArgu);
        activity.startActivityWithCallback(startIntent, (int resultCode, Intent data) -> deliverGroupResult(callback, resultCode, data));
    }

    /**
     * Delivers only when the result carries an SGroupInfo under "after_create_group_info", which
     * only the create path sets. The result code is not read, and nothing is delivered when data
     * is null.
     */
    private static void deliverGroupResult(final ResultCallback<SGroupInfo> callback, int resultCode, Intent data) {
        if (callback != null) {
            if (data != null) {
                if (data.getSerializableExtra("after_create_group_info") instanceof SGroupInfo) {
                    callback.onResult((SGroupInfo) data.getSerializableExtra("after_create_group_info"));
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_class_new);

        initViews();
    }

    private void initViews() {
        titleInput = (EditText) findView(R.id.create_class_title);
        coverImage = (RoundImageView) findView(R.id.course_cover);
        coverContainer = (AutoFrameLayout) findView(R.id.course_cover_container);
        headerText = (TextView) findView(R.id.class_new_tv);
        saveButton = (ColorFiltButton) findView(R.id.save_course_model);
        gotoAddCourseButton = (ColorFiltButton) findView(R.id.btn_goto_add_course);
        courseInfoText = (TextView) findView(R.id.dialog_edit_course);
        addTeacherButton = (ColorFiltButton) findView(R.id.goto_add_teacher_cfb);
        teacherCard = (AutoCardView) findView(R.id.acv_teacher);
        teacherAvatar = (CircleImageView) findView(R.id.iv_teacher);
        clearTeacherButton = (ColorFiltButton) findView(R.id.cfb_clear_teacher);
        teacherName = (TextView) findView(R.id.tv_teacher_name);
        teacherPhone = (TextView) findView(R.id.tv_teacher_phone);
        editPhotoText = (TextView) findView(R.id.tv_edit_photo);

        chargeContainer = (AutoLinearLayout) findView(R.id.ll_charge_contarin);
        chargeContainer.setVisibility(View.VISIBLE);

        // An empty or missing "group_info" extra means create mode; anything else is parsed as the
        // group to edit.
        String gsonGroupInfo = getIntent().getStringExtra("group_info");
        if (TextUtils.isEmpty(gsonGroupInfo)) {
            groupInfo = new SGroupInfo();
            user = CommonUtils.getObjectExtra(getIntent(), SUser.class);
            courseArgu = CommonUtils.getObjectExtra(getIntent(), SCourseArgu.class);
            if (user != null) {
                headerText.setText(String.format(ResourceUtil.getString(R.string.description_creat_user_class), user.getShowName()));
                if (courseArgu != null) {
                    // The user's display name and the course title are joined with no separator
                    // between them.
                    titleInput.setText(user.getShowName() + courseArgu.title);
                    List<SCourseArgu> courselist = new ArrayList<>();
                    courselist.add(courseArgu);
                    groupInfo.setCourses(courselist);
                    updateCourseInfo(courselist);
                }
            } else {
                headerText.setText(ResourceUtil.getString(R.string.title_create_class));
            }
            // In create mode the manager defaults to the logged-in profile, so a group saved
            // without changes gets the current user's id as managerId.
            teacherCard.setVisibility(View.VISIBLE);
            addTeacherButton.setVisibility(View.GONE);
            groupInfo.managerId = AppContext.session.profile.userId;
            teacherName.setText(AppContext.session.profile.nickname);
            AppContext.imageLoader.displayImage(AppContext.session.profile.photourl, teacherAvatar);

            // Shows the mobile number when there is one and falls back to the username otherwise;
            // the teacher views below use the same fallback.
            if (!TextUtils.isEmpty(AppContext.session.profile.mobile)) {
                teacherPhone.setText(AppContext.session.profile.mobile);
            } else {
                teacherPhone.setText(AppContext.session.profile.username);
            }
        } else {
            headerText.setText(ResourceUtil.getString(R.string.title_xgbjxx));
            groupInfo = new Gson().fromJson(gsonGroupInfo, new TypeToken<SGroupInfo>() {}.getType());
            if (groupInfo != null) {
                titleInput.setText(groupInfo.title);
                updateCourseInfo(groupInfo.getCourses());
                editPhotoText.setVisibility(View.VISIBLE);
                AppContext.imageLoader.displayImage(groupInfo.photoUrl, coverImage, R.drawable.ls_group_avatar);
                // The teacher card appears only when a manager object exists and has a display
                // name; otherwise the add-teacher button appears instead.
                if (groupInfo.manager == null || NicknameUtils.getDisplayName(groupInfo.manager) == null) {
                    teacherCard.setVisibility(View.GONE);
                    addTeacherButton.setVisibility(View.VISIBLE);
                } else {
                    teacherCard.setVisibility(View.VISIBLE);
                    addTeacherButton.setVisibility(View.GONE);
                    teacherName.setText(NicknameUtils.getDisplayName(groupInfo.manager));
                    AppContext.imageLoader.displayImage(groupInfo.manager.photourl, teacherAvatar);
                    if (!TextUtils.isEmpty(groupInfo.manager.mobile)) {
                        teacherPhone.setText(groupInfo.manager.mobile);
                    } else {
                        teacherPhone.setText(groupInfo.manager.username);
                    }
                }

            }
        }

        // Runs after the mode branch, so a "KEY_COURSE" course overrides the title and course list
        // set above. For a course titled "Piano" the title becomes "Piano" followed by the
        // button_b_ji_ban string.
        course = (SCourseArgu) getIntent().getSerializableExtra("KEY_COURSE");
        if (course == null) {
            // The "KET_COURSE_TITLE" extra is used only when no course was passed.
            String defaultTitle = getIntent().getStringExtra("KET_COURSE_TITLE");
            if (!TextUtils.isEmpty(defaultTitle)) {
                titleInput.setText(defaultTitle + ResourceUtil.getString(R.string.button_b_ji_ban));
            }
        } else {
            titleInput.setText(course.title + ResourceUtil.getString(R.string.button_b_ji_ban));
            List<SCourseArgu> courselist = new ArrayList<>();
            courselist.add(course);
            groupInfo.setCourses(courselist);
            updateCourseInfo(courselist);
        }

        findView(R.id.back_btn).setOnClickListener(CreateClassNewActivity.this::onBackClicked);

        // The hint is built by formatting the resource string with the number 30.
        titleInput.setHint(String.format(ResourceUtil.getString(R.string.description_qsrzynno_enq_s), 30));

        // The cover container and, below, the edit-photo label both start the same picker and
        // upload flow.
        coverContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.onClick(v);
                CreateClassNewActivity.this.pickCover();
            }
        });

        editPhotoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.onClick(v);
                CreateClassNewActivity.this.pickCover();
            }
        });

        clearTeacherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.onClick(v);
                // A group that has not been saved gets no manager id. An existing group gets "0",
                // so the update request carries that value rather than null. Only the id and the
                // views change here; groupInfo.manager is left as it was.
                if (TextUtils.isEmpty(groupInfo.id)) {
                    groupInfo.managerId = null;
                } else {
                    groupInfo.managerId = "0";
                }
                addTeacherButton.setVisibility(View.VISIBLE);
                teacherCard.setVisibility(View.GONE);
            }
        });

        addTeacherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.onClick(v);
                AddTeacherActivity.start(getBaseActivity(), new ActivityHost.ActivityResultCallback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK) {
                            // The teacher comes back as JSON under "teacher". A missing or empty
                            // extra leaves the teacher field unchanged.
                            String strUser = data.getStringExtra("teacher");
                            if (!TextUtils.isEmpty(strUser)) {
                                teacher = new Gson().fromJson(strUser, new TypeToken<SUser>() {}.getType());
                                AppContext.imageLoader.displayImage(teacher.photourl, teacherAvatar);
                                teacherName.setText(teacher.nickname);
                                if (!TextUtils.isEmpty(teacher.mobile)) {
                                    teacherPhone.setText(teacher.mobile);
                                } else {
                                    teacherPhone.setText(teacher.username);
                                }
                            }
                            //返回到创建班级界面
                            if (teacher != null) {
                                groupInfo.managerId = teacher.userId;
                                groupInfo.manager = teacher;
                                addTeacherButton.setVisibility(View.GONE);
                                teacherCard.setVisibility(View.VISIBLE);
                            } else {
                                addTeacherButton.setVisibility(View.VISIBLE);
                                teacherCard.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.onClick(v);
                // The title is read only when saving. TextUtils.isEmpty rejects only null or
                // zero-length text, so a title made only of spaces is accepted.
                CreateClassNewActivity.this.courseTitle = CreateClassNewActivity.this.titleInput.getText().toString();
                if (TextUtils.isEmpty(CreateClassNewActivity.this.courseTitle)) {
                    ToastUtils.showShort(getBaseActivity(), R.string.description_qsrbjmc);
                } else {
                    groupInfo.title = CreateClassNewActivity.this.courseTitle;
                    // Cover URL and manager id come from groupInfo, which the upload and teacher
                    // listeners updated earlier.
                    saveGroup(groupInfo.title, groupInfo.photoUrl, groupInfo.managerId);
                }
            }
        });

        courseInfoText.setOnClickListener(CreateClassNewActivity.this::onEditCourseClicked);
        gotoAddCourseButton.setOnClickListener(CreateClassNewActivity.this::onAddCourseClicked);

    }

    /**
     * Editing and adding courses open the same related-courses screen; only the visible control
     * differs.
     */
    private void onEditCourseClicked(View view) {
        ClickTracker.onClick(view);
        openRelatedCourses();
    }

    private void onAddCourseClicked(View view) {
        ClickTracker.onClick(view);
        openRelatedCourses();
    }

    /**
     * Finishes without setResult, so callers receive RESULT_CANCELED and deliverGroupResult
     * delivers nothing.
     */
    private void onBackClicked(View view) {
        ClickTracker.onClick(view);
        finish();

    }

    /**
     * The loading indicator shown here is hidden in each response branch. Course ids skip blank
     * entries, so ids ["a", "", "b"] become ["a", "b"]. With no courses the list stays null rather
     * than empty.
     */
    private void saveGroup(String groupName, String photoUrl, String managerId) {
        showLoading();
        List<String> courseIds = null;
        if (groupInfo.getCourses() != null && groupInfo.getCourses().size() > 0) {
            courseIds = new ArrayList<>();
            for (int i = 0; i < groupInfo.getCourses().size(); i++) {
                if (!TextUtils.isEmpty(groupInfo.getCourses().get(i).id)) {
                    courseIds.add(groupInfo.getCourses().get(i).id);
                }
            }
        }

        // An empty id means the group was never saved, so it is created; otherwise the update path
        // runs.
        if (TextUtils.isEmpty(groupInfo.id)) {
            GroupArguV2 newGroupArguV2 = new GroupArguV2(AppContext.session.groupType.code, groupName, photoUrl, courseIds, managerId);
            // Loading is hidden before the check. On success with a launch user, the result is
            // held back until that user is added as a member; otherwise the new group is returned
            // right away.
            ServiceHub.groupService.createGroup(newGroupArguV2, (response, exception) -> {
                hideLoading();
                boolean result = ResponseChecker.check(getBaseActivity(), response, exception, ResourceUtil.getString(R.string.message_tst_create_class), true, true);
                if (user != null && result) {
                    addOwnerToGroup(response.groupId, response.group);
                } else if (result) {
                    Intent intent = new Intent();
                    intent.putExtra("after_create_group_info", response.group);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        } else {
            GroupArguV2 newGroupArguV2 = new GroupArguV2(groupInfo.id, AppContext.session.groupType.code, groupName, photoUrl, courseIds, managerId);
            // Loading stays visible until the refetch completes. GROUP_CHANGED is posted first
            // with the local copy, then again with the server copy. If the refetch yields null,
            // the local groupInfo is returned instead.
            ServiceHub.groupService.updateGroup(newGroupArguV2, (response, exception) -> {

                if (ResponseChecker.check(getBaseActivity(), response, exception, ResourceUtil.getString(R.string.description_xgbj), true, true)) {
                    AppContext.global.eventBus.post(EventKeys.GROUP_CHANGED, groupInfo);
                    fetchGroup(groupInfo.id, new ResultCallback<SGroupInfo>() {
                        @Override
                        public void onResult(SGroupInfo obj) {
                            hideLoading();
                            if (obj != null) {
                                groupInfo = obj;
                                AppContext.global.eventBus.post(EventKeys.GROUP_CHANGED, groupInfo);
                            }
                            Intent intent = new Intent();
                            intent.putExtra("group_info", new Gson().toJson(groupInfo));
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    });
                } else {
                    hideLoading();
                }

            });
        }

    }

    /**
     * Called only from the create path after checking user is non-null. The launch user is sent as
     * the only new member.
     */
    private void addOwnerToGroup(String groupId, SGroupInfo group) {
        UserIdsArgu userIdsArgu = new UserIdsArgu(groupId, new String[]{user.userId});
        ServiceHub.groupService.addMembers(userIdsArgu, (response, exception) -> onMembersAdded(group, response, exception));
    }

    /**
     * If adding the member fails, the activity stays open with no result set. The group itself has
     * already been created at this point.
     */
    private void onMembersAdded(SGroupInfo group, ServiceResponse response, Exception ex) {

        if (ResponseChecker.check(getBaseActivity(), response, ex, ResourceUtil.getString(R.string.title_tjxy), true, true)) {
            Intent intent = new Intent();
            intent.putExtra("after_create_group_info", group);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * The picked media's local path goes straight to uploadCover; nothing changes until the upload
     * finishes.
     */
    private void pickCover() {
        MediaPicker.get().init()
                .setMediaType(MediaPicker.defaultMediaType())
                .pick(getBaseActivity(),
                        url -> uploadCover(url)
                );
    }

    /**
     * Upload progress is ignored. On success the returned URL is written into groupInfo, which is
     * how the cover reaches the later save request. On failure a toast appears and the previous
     * cover stays.
     */
    private void uploadCover(String url) {
        showLoading();
        ServiceHub.uploadService.upload(url, new TaskTracker() {
            @Override
            public void onProgress(String key, long current, long total) {
            }
        }, new DownloadCallback<String>() {
            @Override
            public void onResult(boolean result, String object) {
                CreateClassNewActivity.this.hideLoading();
                if (result) {
                    groupInfo.setPhotoUrl(object);
                    editPhotoText.setVisibility(View.VISIBLE);
                    AppContext.imageLoader.displayImage(object, coverImage, R.drawable.ls_group_avatar);
                } else {
                    hideLoading();
                    ToastUtils.show(getBaseActivity(), ResourceUtil.getString(R.string.message_tst_pic_upload_fail_try_later));
                }
            }
        });
    }

    /**
     * Creates an empty group if none exists, then tells the course screen whether an already-saved
     * group (non-empty id) is being edited.
     */
    private void openRelatedCourses() {
        if (groupInfo == null) {
            groupInfo = new SGroupInfo();
        }
        RelatedCoursesActivity.start(getBaseActivity().getActivityHost(), groupInfo, !TextUtils.isEmpty(groupInfo.id), (int resultCode, Intent intent) -> onRelatedCoursesResult(resultCode, intent));
    }

    /**
     * The result code is not checked. A null intent clears the selected courses, while returned
     * data replaces them completely.
     */
    private void onRelatedCoursesResult(int resultCode, Intent intent) {
        if (intent != null) {
            // The extra is cast without a check. If it is missing, the course list becomes null
            // and the add-course button shows again.
            ArrayList<SCourseArgu> courses = (ArrayList<SCourseArgu>) intent.getSerializableExtra("related_courses");
            updateCourseInfo(courses);
            if (groupInfo != null) {
                groupInfo.setCourses(courses);
            }
        } else {
            if (groupInfo != null) {
                groupInfo.setCourses(new ArrayList<>());
            }
            updateCourseInfo(new ArrayList<>());
        }
    }

    /**
     * With courses selected, the summary shows the first course's title, then the count formatted
     * into the resource string, then ">". For two courses starting with "Piano" it reads "Piano "
     * plus the formatted count for 2, then ">". An empty or null list shows the add-course button
     * instead.
     */
    private void updateCourseInfo(List<SCourseArgu> datas) {
        if (datas != null && datas.size() > 0) {
            gotoAddCourseButton.setVisibility(View.GONE);
            courseInfoText.setVisibility(View.VISIBLE);
            if (datas.size() > 0) {
                courseInfoText.setText(datas.get(0).title + (" " + String.format(ResourceUtil.getString(R.string.description_pricing_standard_count), datas.size())) + ">");
            }
        } else {
            gotoAddCourseButton.setVisibility(View.VISIBLE);
            courseInfoText.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the group by id and reports the first group in the response through onGroupFetched.
     */
    private void fetchGroup(String id, final ResultCallback<SGroupInfo> callback) {
        ServiceHub.groupService.fetchGroups(id, (GroupsResponse response, Exception ex) -> onGroupFetched(callback, response, ex));
    }

    /**
     * The callback is always called exactly once: with the first returned group, or with null when
     * the check fails or the list is null or empty.
     */
    private void onGroupFetched(final ResultCallback<SGroupInfo> callback, GroupsResponse response, Exception ex) {
        if (ResponseChecker.checkSimple(getBaseActivity(), response, ex, ResourceUtil.getString(R.string.description_b_ding))) {
            if (response.groups != null && response.groups.size() > 0) {
                callback.onResult(response.groups.get(0));
            } else {
                callback.onResult(null);
            }
        } else {
            callback.onResult(null);
        }
    }

}
