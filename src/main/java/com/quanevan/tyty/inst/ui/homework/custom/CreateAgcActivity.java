/*
 * Hosts a CreateWorksView editor for creating a work, editing one, or answering a practice task,
 * and reports back whether it was saved. Static starters pack the mode and its data into an Intent
 * and start it for a result through open, which turns RESULT_OK into true for the FinishCallback.
 * onCreate reads the extras back, picks one of four setups (fetch then edit, practice, create for
 * a content, plain create) and attaches the editor. The header's save button then runs
 * onSaveClick, save and onSaved, and onSaved sets RESULT_OK and finishes only after a successful
 * submit.
 */
package com.quanevan.tyty.inst.ui.homework.custom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.social.model.SAgcAttach;
import com.quanevan.service.social.model.SAgcContent;
import com.quanevan.service.social.model.agc.eCoursewareContentType;
import com.quanevan.service.social.model.eAgcType;
import com.quanevan.service.social.model.eWayCreationType;
import com.quanevan.tyty.common.customView.ColorFiltButton;
import com.quanevan.tyty.common.customView.InputNameDialog;
import com.quanevan.tyty.common.model.bookview.task.BVStoryPractiseTask;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.ScreenLauncher;
import com.quanevan.tyty.inst.ui.common.ViewBaseActivity;
import com.quanevan.tyty.inst.ui.homework.custom.dotask.CreateWorksView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import agcrequest.AgcRequestBuilder;
import app.common.JsonUtils;
import app.ui.header.HeaderTitleBar;
import callback.FinishCallback;
import resources.ResourceUtil;

/**
 * 创建或修改一份作品（AGC）的界面，内容是 CreateWorksView。三种打开方式：
 * 练习任务的作答（提交给任务）、新建（可带初始内容和一开始的作品形式）、修改已有作品（先取回内容）。
 * 标题栏的“保存”保存作品，保存成功后带 RESULT_OK 关闭，调用方的回调得到是否保存了。
 */
public class CreateAgcActivity extends ViewBaseActivity {
    /**
     * Intent extra keys; onCreate reads each one back by the same constant, so a starter and
     * onCreate must agree on the key.
     */
    private static final String EXTRA_MODE = "mode";
    private static final String EXTRA_CONTENT = "content";
    private static final String EXTRA_PARAMETER = "parameter";
    private static final String EXTRA_REQUEST = "request";
    private static final String EXTRA_TASK_ID = "taskId";
    private static final String EXTRA_TASK_CONTENT_ID = "taskContentId";
    private static final String EXTRA_TASK_CONTENT_TYPE = "taskContentType";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_MATERIAL = "materialPath";

    /**
     * Values of EXTRA_MODE; any other mode, or none, falls through to the create branches in
     * onCreate.
     */
    private static final String MODE_PRACTICE = "practice";
    private static final String MODE_CREATE = "create";
    private static final String MODE_EDIT = "edit";

    /**
     * 新建作品的参数：practice 是否练习作品，coursewareId 保存后放进的课件，title 界面标题，
     * autoSave 保存时不再问名字，agcType 作品种类；mSelectMediaMode 一开始就进入的作品形式。
     */
    public static class CreateNewAgcParmeter implements Serializable {
        public boolean practice;
        public String coursewareId;
        public String title;
        public boolean autoSave;
        public eAgcType agcType;
        /**
         * The constructor does not set mSelectMediaMode or coursewareContentType, so they stay
         * null until a caller assigns them; onCreate passes both to the editor.
         */
        public SelectMediaDialog.eSelectMediaMode mSelectMediaMode;
        public eCoursewareContentType coursewareContentType;

        public CreateNewAgcParmeter(boolean practice, String coursewareId, String title, boolean autoSave, eAgcType agcType) {
            this.practice = practice;
            this.coursewareId = coursewareId;
            this.title = title;
            this.autoSave = autoSave;
            this.agcType = agcType;
        }
    }

    /** 作品针对的内容（id、类型）和作品种类；从 AgcRequestBuilder 来时还带标题和初始内容 */
    public static class AgcParam implements Serializable {
        public String contentId;
        public eContentType contentType;
        public eAgcType agcType;
        public String title;
        public SAgcContent content;

        /**
         * Copies contentId, agcType and contentType through the three-argument constructor, then
         * adds the title and initial content that the builder carries.
         */
        public AgcParam(AgcRequestBuilder builder) {
            this(builder.contentId, builder.agcType, builder.contentType);
            this.title = builder.title;
            this.content = builder.content;
        }

        public AgcParam(String contentId, eAgcType agcType, eContentType contentType) {
            this.contentId = contentId;
            this.agcType = agcType;
            this.contentType = contentType;
        }
    }

    /** 同 AgcParam */
    public static class AgcRequest extends AgcParam {
        public AgcRequest(AgcRequestBuilder builder) {
            super(builder);
        }

        public AgcRequest(String contentId, eAgcType agcType, eContentType contentType) {
            super(contentId, agcType, contentType);
        }
    }

    // ---------- 练习任务 ----------

    public static void start(BaseActivity activity, BVStoryPractiseTask task, SAgcContent content, boolean allowRecord, FinishCallback callback) {
        // Alias of startPractice.
        startPractice(activity, task, content, allowRecord, callback);
    }

    /** 为练习任务创作作品，保存后作为任务的作答 */
    public static void startPractice(BaseActivity activity, BVStoryPractiseTask task, SAgcContent content, boolean allowRecord, FinishCallback callback) {
        // No material and no title override, so the work's default name is the task title.
        startWithMaterial(activity, task, content, null, null, allowRecord, callback);
    }

    public static void startWithImage(BaseActivity activity, BVStoryPractiseTask task, SAgcContent content, String path,
                                      String title, boolean allowRecord, FinishCallback callback) {
        startWithMaterial(activity, task, content, path, title, allowRecord, callback);
    }

    /** materialPath：下载好的素材（图片会作为第一页）；title：作品默认名 */
    public static void startWithMaterial(BaseActivity activity, BVStoryPractiseTask task, SAgcContent content, String materialPath,
                                         String title, boolean allowRecord, FinishCallback callback) {
        // EXTRA_TITLE falls back to task.getTitle() when title is null; the task's id, content id
        // and content type go along so that onCreate can link the answer to the task's content.
        Intent intent = ScreenLauncher.intent(activity, CreateAgcActivity.class, EXTRA_MODE, MODE_PRACTICE,
                EXTRA_CONTENT, content, EXTRA_TASK_ID, task.getID(), EXTRA_TASK_CONTENT_ID, task.getContentId(),
                EXTRA_TASK_CONTENT_TYPE, task.getContentType(), EXTRA_TITLE, title != null ? title : task.getTitle(),
                EXTRA_MATERIAL, materialPath);
        open(activity, intent, callback);
    }

    // ---------- 新建 ----------

    public static void launch(BaseActivity activity, SAgcContent content, CreateNewAgcParmeter parameter, FinishCallback callback) {
        // Alias of startCreate with a CreateNewAgcParmeter.
        startCreate(activity, content, parameter, callback);
    }

    /** content 是已经选好的图片、视频等（可为 null），parameter.mSelectMediaMode 是一开始进入的形式 */
    public static void startCreate(BaseActivity activity, SAgcContent content, CreateNewAgcParmeter parameter, FinishCallback callback) {
        Intent intent = ScreenLauncher.intent(activity, CreateAgcActivity.class, EXTRA_MODE, MODE_CREATE,
                EXTRA_CONTENT, content, EXTRA_PARAMETER, parameter);
        open(activity, intent, callback);
    }

    /** 针对某个内容新建作品 */
    public static void startCreate(BaseActivity activity, AgcParam param, FinishCallback callback) {
        // param.content becomes the editor's starting content and param.title its default name;
        // the whole param rides along as EXTRA_REQUEST, which sends onCreate into the
        // create-for-content branch.
        Intent intent = ScreenLauncher.intent(activity, CreateAgcActivity.class, EXTRA_MODE, MODE_CREATE,
                EXTRA_CONTENT, param.content, EXTRA_REQUEST, param, EXTRA_TITLE, param.title);
        open(activity, intent, callback);
    }

    public static void launchWithCallback(BaseActivity activity, AgcRequest request, FinishCallback callback) {
        // Alias of startCreate with an AgcParam.
        startCreate(activity, request, callback);
    }

    /** 以某个内容为底稿新建作品，title 是默认名 */
    public static void launchWithTitle(BaseActivity activity, AgcRequest request, String title, FinishCallback callback) {
        // Sets the title on the caller's own request object, so the caller sees it changed after
        // this call.
        request.title = title;
        startCreate(activity, request, callback);
    }

    // ---------- 修改 ----------

    /** 修改已有作品（param.contentId 是作品 id） */
    public static void startEdit(BaseActivity activity, AgcParam param, String title, FinishCallback callback) {
        // No EXTRA_CONTENT is passed; onCreate fetches the content using param.contentType and
        // param.contentId.
        Intent intent = ScreenLauncher.intent(activity, CreateAgcActivity.class, EXTRA_MODE, MODE_EDIT,
                EXTRA_REQUEST, param, EXTRA_TITLE, title);
        open(activity, intent, callback);
    }

    private static void open(BaseActivity activity, Intent intent, FinishCallback callback) {
        // The callback gets true only when the activity ended with RESULT_OK, which only onSaved
        // sets; backing out or a failed fetch gives false. A null callback is allowed.
        activity.startForResult(intent, (resultCode, data) -> {
            if (callback != null) callback.onFinish(resultCode == Activity.RESULT_OK);
        });
    }

    // ---------- 界面 ----------

    private String mode;
    /**
     * Default work name; in edit mode it is filled from the fetched work when no title was passed.
     */
    private String title;
    private String taskId;
    /**
     * request is set for edit and create-for-content, parameter for create with a
     * CreateNewAgcParmeter; either may be null.
     */
    private AgcParam request;
    private CreateNewAgcParmeter parameter;
    /**
     * Stays null while an edit fetch is pending, which onSaveClick and onRelease check.
     */
    private CreateWorksView worksView;
    private ColorFiltButton saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mode = intent.getStringExtra(EXTRA_MODE);
        title = intent.getStringExtra(EXTRA_TITLE);
        taskId = intent.getStringExtra(EXTRA_TASK_ID);
        // Read as AgcParam even when an AgcRequest was passed; AgcRequest adds no fields, so
        // nothing is lost.
        request = JsonUtils.fromJson(intent.getStringExtra(EXTRA_REQUEST), AgcParam.class);
        parameter = JsonUtils.fromJson(intent.getStringExtra(EXTRA_PARAMETER), CreateNewAgcParmeter.class);
        SAgcContent content = JsonUtils.fromJson(intent.getStringExtra(EXTRA_CONTENT), SAgcContent.class);

        // Header title order is parameter.title, then the title extra, then a fixed default
        // string; e.g. an empty parameter.title with title "Spring" gives "Spring".
        String headerTitle = parameter != null && !TextUtils.isEmpty(parameter.title) ? parameter.title
                : !TextUtils.isEmpty(title) ? title : ResourceUtil.getString(R.string.description_k_jian);
        HeaderTitleBar header = new HeaderTitleBar(headerTitle);
        setHeaderBar(header);
        saveButton = header.addRightButton(R.string.button_b_cun);
        saveButton.setOnClickListener(v -> onSaveClick());

        // Edit mode without a request falls through to the final branch and opens a blank new
        // work.
        if (MODE_EDIT.equals(mode) && request != null) {
            showLoading();
            // contentType defaults to eContentType.Agc when the request has none.
            ServiceHub.agc.fetchAgc(request.contentType != null ? request.contentType : eContentType.Agc, request.contentId, (response, e) -> {
                hideLoading();
                // A failed check or a response without content closes the screen without a result,
                // so the caller's callback gets false.
                if (!ResponseChecker.check(this, response, e) || response.content == null) {
                    finish();
                    return;
                }
                // Keeps the work id on the content when the response leaves it out; the same id
                // goes to showEditor as workId.
                if (response.content.id == null) response.content.id = request.contentId;
                // A title passed to startEdit wins over the fetched title.
                if (TextUtils.isEmpty(title)) title = response.content.title;
                showEditor(response.content, null, request.agcType, null, request.contentId);
            });
        } else if (MODE_PRACTICE.equals(mode)) {
            // An image material becomes the first page; any other material leaves the content as
            // it is.
            content = withMaterial(content, intent.getStringExtra(EXTRA_MATERIAL));
            // Exactly one attach, pointing at the task's content; a missing content type extra
            // leaves its contentType null.
            List<SAgcAttach> attaches = new ArrayList<>();
            SAgcAttach attach = new SAgcAttach();
            attach.contentId = intent.getStringExtra(EXTRA_TASK_CONTENT_ID);
            String type = intent.getStringExtra(EXTRA_TASK_CONTENT_TYPE);
            attach.contentType = type != null ? eContentType.valueOf(type) : null;
            attaches.add(attach);
            // Unlike the create branches, the practice content is not passed through newContent,
            // so it keeps whatever id it arrived with.
            worksView = new CreateWorksView(this, false, true, false, taskId, true, attaches, content, false,
                    taskId, title, false);
            attachEditor();
        } else if (request != null) {
            // 针对某个内容的作品：那个内容作为作品的关联
            List<SAgcAttach> attaches = new ArrayList<>();
            // An empty contentId leaves the attach list empty, so the work is created without a
            // link.
            if (!TextUtils.isEmpty(request.contentId)) {
                SAgcAttach attach = new SAgcAttach();
                attach.contentId = request.contentId;
                attach.contentType = request.contentType;
                attaches.add(attach);
            }
            worksView = new CreateWorksView(this, false, true, false, null, false, attaches, newContent(content), false,
                    null, title, false);
            attachEditor();
        } else {
            // Each setting is null when no parameter was passed, so the editor gets no preset
            // form, type or courseware type.
            SelectMediaDialog.eSelectMediaMode selectMode = parameter != null ? parameter.mSelectMediaMode : null;
            eAgcType agcType = parameter != null ? parameter.agcType : null;
            eCoursewareContentType coursewareType = parameter != null ? parameter.coursewareContentType : null;
            showEditor(newContent(content), selectMode, agcType, coursewareType, null);
        }
    }

    /** 新作品：不带 id，没有名字时用默认名 */
    private SAgcContent newContent(SAgcContent content) {
        // Clearing id hands the editor content without an id even when it came from an existing
        // work. E.g. a null content with title "Spring" gives a fresh SAgcContent titled "Spring";
        // a content that already has a title keeps it.
        if (content == null) content = new SAgcContent();
        content.id = null;
        if (TextUtils.isEmpty(content.title) && !TextUtils.isEmpty(title)) content.title = title;
        return content;
    }

    /** 练习素材是图片时作为第一页 */
    private static SAgcContent withMaterial(SAgcContent content, String materialPath) {
        // The extension check ignores case: "a.JPG" and "b.webp" count as images, while "c.mp4" or
        // an empty path returns the content unchanged.
        if (TextUtils.isEmpty(materialPath)) return content;
        String lower = materialPath.toLowerCase();
        if (!(lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") || lower.endsWith(".webp"))) {
            return content;
        }
        List<String> paths = new ArrayList<>();
        paths.add(materialPath);
        // createPhotoAgc builds a one-image content; only its pages are used when content already
        // exists.
        SAgcContent photo = new SAgcContent().createPhotoAgc(paths);
        if (content == null) return photo;
        if (content.pages == null) content.pages = new ArrayList<>();
        // Index 0 puts the image before the existing pages, e.g. [A, B] becomes [image, A, B]; the
        // passed content's page list is changed in place.
        content.pages.addAll(0, photo.pages);
        return content;
    }

    private void showEditor(SAgcContent content, SelectMediaDialog.eSelectMediaMode selectMode, eAgcType agcType,
                            eCoursewareContentType coursewareType, String workId) {
        // workId is non-null only from the edit branch; coursewareId comes from parameter and is
        // null otherwise.
        worksView = new CreateWorksView(this, false, null, content, selectMode, true, eWayCreationType.all, agcType,
                parameter != null ? parameter.coursewareId : null, workId, null, title, coursewareType);
        attachEditor();
    }

    private void attachEditor() {
        // Only onSaveEnabled matters here: it drives the save button's enabled state, and the
        // other panel events are ignored.
        worksView.setPanelListener(new CreateWorksView.PanelListener() {
            @Override
            public void onAudioEnabled(boolean show) {
            }

            @Override
            public void onSaveEnabled(boolean show) {
                saveButton.setEnabled(show);
            }

            @Override
            public void onMediaEnabled(boolean enabled) {
            }

            @Override
            public void onTypesEnabled(boolean show) {
            }

            @Override
            public void onTypesShown(boolean show) {
            }
        });
        // Must run after worksView is assigned; the editor goes into the base activity's content
        // container.
        worksView.attachTo(getContentContainer());
    }

    private void onSaveClick() {
        // Ignores the tap while the editor is missing (edit fetch pending), busy, or rejecting its
        // text input.
        if (worksView == null || worksView.isBusy() || !worksView.checkTextInput()) return;
        worksView.finishWriting();
        boolean autoSave = parameter != null && parameter.autoSave;
        // Name to prefill is the editor's title, or the default title when the editor has none.
        String current = !TextUtils.isEmpty(worksView.getTitle()) ? worksView.getTitle() : title;
        // Auto-save and practice skip any name dialog and save with current as it is.
        if (autoSave || MODE_PRACTICE.equals(mode)) {
            save(current);
            return;
        }
        // Works with whole-track audio use the editor's own rename dialog, which saves by itself,
        // so this method stops here; the type prefers parameter.agcType, then request.agcType.
        if (worksView.getAudio() != null) {
            // 整段音频（本地歌曲、转页点）的作品：CreateWorksView 改名后自己保存
            worksView.showRenameDialog(parameter != null && parameter.agcType != null ? parameter.agcType
                    : request != null ? request.agcType : null);
            return;
        }
        // The dialog hands the entered name to save; input is limited to 50 characters, and the
        // empty hint is shown for a blank name.
        InputNameDialog dialog = new InputNameDialog(this, ResourceUtil.getString(R.string.title_t_shi), current,
                ResourceUtil.getString(R.string.description_set_work_name_num_limit), this::save);
        dialog.setMaxLength(50).setEmptyHint(ResourceUtil.getString(R.string.description_zpmcgcqkzz)).show();
    }

    private void save(String name) {
        if (MODE_PRACTICE.equals(mode)) {
            // The practice answer is submitted as eAgcType.practice for taskId; a null ok counts
            // as failure.
            worksView.submitTask(name, null, eAgcType.practice, null, taskId, false, (ok, id) -> onSaved(Boolean.TRUE.equals(ok)));
            return;
        }
        // Type preference is parameter.agcType, then request.agcType, else null.
        eAgcType agcType = parameter != null && parameter.agcType != null ? parameter.agcType
                : request != null ? request.agcType : null;
        String coursewareId = parameter != null ? parameter.coursewareId : null;
        // The presenter's title is set to the chosen name before submitting.
        worksView.getPresenter().setTitle(name);
        // A non-null work id counts as success.
        worksView.submitWork(name, null, agcType, coursewareId, false, id -> onSaved(id != null));
    }

    private void onSaved(boolean ok) {
        // On failure the screen stays open and no result is set.
        if (!ok) return;
        showToast(ResourceUtil.getString(R.string.message_tst_save_success));
        // RESULT_OK is what makes open report true to the caller.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onRelease() {
        // Null when the edit fetch never finished.
        if (worksView != null) {
            worksView.release();
        }
    }
}
