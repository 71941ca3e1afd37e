/*
 * Lets a shared content-selection screen decide which items or lessons may be picked, records each
 * pick in a Parameter object, and returns that Parameter to the calling activity. The Parameter
 * sets the mode through its group info, task setting, mFromListenMusic flag or "from" string. It
 * holds three lists (papers, shares, coursewares) that the selection callbacks toggle or append
 * to. With group info set, choices are posted one at a time to the share service through
 * submitSelection and shareNext; otherwise finishWithResult writes the Parameter into the result
 * intent. Parameter also rebuilds this listener, is handed to SelectLessonsActivity, and is
 * replaced by the one that activity returns.
 */
package com.quanevan.tyty.inst.ui.select.media;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.common.ToastUtils;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.ChaptersResponse;
import com.quanevan.service.media.model.LessonAssets;
import com.quanevan.service.media.model.SSimpleLesson;
import com.quanevan.service.media.model.ShareOption;
import com.quanevan.service.media.model.SimpleLessonResponse;
import com.quanevan.service.media.model.eTaskType;
import com.quanevan.service.social.model.Paper;
import com.quanevan.service.social.model.SCoursewares;
import com.quanevan.service.social.model.SGroupInfo;
import com.quanevan.service.social.model.SShare;
import com.quanevan.service.social.model.STaskSetting;
import com.quanevan.service.social.model.eAgcType;
import com.quanevan.service.social.model.eBookType;
import com.quanevan.service.social.model.offlineCourse.CourseBookListResponse;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.common.ui.common.iActivityListenerCreator;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.select.media.iListener.SelectType;
import com.quanevan.tyty.inst.ui.select.media.iListener.eShowSelectType;

import selection.LessonSelectListener;
import selection.SelectArgs;
import hj.SelectionHost;
import selection.SelectionListener;

import callback.FinishCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import dialog.ConfirmDialog;

import w9.OptionCallback;

import resources.ResourceUtil;

public class SelectAgcMusicCourse implements SelectionListener, SelectionHost, LessonSelectListener {

    /**
     * Used to show toasts, start the lesson picker, and set the result and finish the screen.
     */
    private BaseActivity activity;
    /**
     * Mode flags plus the selection lists. openLessonSelect can replace the whole object with the
     * one the picker returns, so methods read this field at call time instead of keeping their own
     * reference.
     */
    private Parameter parameter;

    public SelectAgcMusicCourse(BaseActivity activity, Parameter parameter) {
        this.parameter = parameter;
        this.activity = activity;
    }

    @Override
    public eShowSelectType getShowSelectType() {
        // No display type is supplied, whatever the mode.
        return null;
    }

    @Override
    public boolean isMultipleChoice() {
        // Comes from the constructor or factory; the no-argument constructor leaves it false.
        return parameter.multipleChoce;
    }

    /**
     * Rejects dubbing content, AgcShow content, shares flagged with dubbing, and dubbing-video
     * books, showing a toast for each rejection. A null share passes as allowed. The toast is a
     * side effect of every call, not only of the first one.
     */
    private boolean checkShareAllowed(SShare share) {
        if (share != null
                && (share.contentType == eContentType.Dubbing || share.contentType == eContentType.AgcShow
                || share.hasDubbing || share.bookType == eBookType.dubbing_video)) {
            ToastUtils.show(activity, R.string.message_tst_not_support_this_type);
            return false;
        }

        return true;
    }

    @Override
    public boolean onShareClicked(SShare share, FinishCallback finishCallback) {
        // Only an allowed share is stored. A rejected one leaves any earlier parameter.share in
        // place.
        if (checkShareAllowed(share)) {
            parameter.share = share;
        }
        // The callback gets the same verdict that guarded the assignment above, so a rejected
        // share still finishes the tap with false.
        finishCallback.onFinish(checkShareAllowed(share));
        // The return value is always false; the outcome reaches the caller only through
        // finishCallback.
        return false;
    }

    @Override
    public boolean onShareSelected(SShare share, FinishCallback finishCallback) {
        // In mFromListenMusic mode, only Agc and EduShow content with audio is toggled into
        // sharesList. AgcShow is refused outright.
        if (parameter.mFromListenMusic) {
            eContentType contentType = share.contentType;
            if (contentType == eContentType.AgcShow) {
                ToastUtils.show(activity, R.string.message_tst_not_support_this_type);
                return false;
            }
            if (contentType == eContentType.Agc || contentType == eContentType.EduShow) {
                // For content without audio, the message depends on agcType: music_score and
                // tutorial each have their own text, and any other type gets a general one.
                if (!share.hasAudio) {
                    if (share.agcType == eAgcType.music_score) {
                        ToastUtils.makeText(activity, ResourceUtil.getString(R.string.message_tst_checkmusic_canselected_lessonnoaudiocannotadd), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    if (share.agcType == eAgcType.tutorial) {
                        ToastUtils.makeText(activity, ResourceUtil.getString(R.string.message_tst_checkcourse_canselected_lessonnoaudiocannotadd), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    ToastUtils.makeText(activity, ResourceUtil.getString(R.string.message_tst_gkwbbhypbntjdb), Toast.LENGTH_SHORT).show();
                    return false;
                }
                // List.contains and remove rely on SShare.equals, so whether a second tap
                // deselects depends on how SShare defines equality.
                if (parameter.sharesList.contains(share))
                    parameter.sharesList.remove(share);
                else
                    parameter.sharesList.add(share);

                finishCallback.onFinish(true);
            }
            // Content types other than Agc, EduShow and AgcShow reach this line with no toast and
            // no callback.
            return false;
        } else {
            // With group info, the selection is reset to this single share and submitted at once,
            // so each tap shares one item to the group.
            if (Parameter.getGroupInfo(parameter) != null) {
                parameter.sharesList.clear();
                parameter.sharesList.add(share);
                submitSelection(parameter, Parameter.getAgcType(parameter), finishCallback);
                return false;
            }
            // Task setting: a watchVideo task needs content with video, and a read task refuses
            // video-only content unless the app setting allows it.
            if (parameter.taskSetting != null) {
                if (!share.hasVideo && parameter.taskSetting.taskType == eTaskType.watchVideo) {
                    ToastUtils.show(activity, R.string.description_tip_wspnr);
                    return false;
                }

                if (share.hasVideo && !share.hasPhoto && !share.hasAudio && parameter.taskSetting.taskType == eTaskType.read && !AppContext.settings.enableVideoSelectForReadTask()) {
                    ToastUtils.show(activity, R.string.description_tip_wkydnr);
                    return false;
                }

                // The share is matched in paperList by the converted lesson's media id and content
                // type. A match is removed and a miss adds a new simple paper, so tapping the same
                // share twice leaves the list as it was.
                Paper paper = findPaper(share.toAgcSimpleLesson().mediaId, share.toAgcSimpleLesson().getContentType());
                if (paper == null) {
                    parameter.paperList.add(share.toAgcSimpleLesson().toSimplePaper());
                } else {
                    parameter.paperList.remove(paper);
                }
                finishCallback.onFinish(true);
            } else if ("eFromLetureBooks".equals(Parameter.getFrom(parameter))) {
                Paper paper = findPaper(share.toAgcSimpleLesson().mediaId, share.toAgcSimpleLesson().getContentType());
                if (paper == null) {
                    parameter.paperList.add(share.toAgcSimpleLesson().toSimplePaper());
                } else {
                    parameter.paperList.remove(paper);
                }
                finishCallback.onFinish(true);
            }
            else if ("eFromArea".equals(Parameter.getFrom(parameter))) {
                Paper paper = findPaper(share.toAgcSimpleLesson().mediaId, share.toAgcSimpleLesson().getContentType());
                if (paper == null) {
                    parameter.paperList.add(share.toAgcSimpleLesson().toSimplePaper());
                } else {
                    parameter.paperList.remove(paper);
                }
                finishCallback.onFinish(true);
            }
            else {
                // For the "eFromZhibo" origin, a share whose lessonCount is 0 or 1 is resolved to
                // its first lesson directly. Larger counts open the lesson picker, for example
                // lessonCount 5 goes to openLessonSelect.
                if ("eFromZhibo".equals(Parameter.getFrom(parameter))) {
                    if (share.lessonCount <= 1) {
                        loadFirstLesson(share.mediaId, finishCallback);
                        return false;
                    }
                    return openLessonSelect(SelectArgs.fromShare(share), finishCallback);
                } else {
                    // Outside that origin, an EduBook follows the same rule: one lesson or none
                    // loads the first lesson, and more open the picker.
                    if (share.contentType == eContentType.EduBook) {
                        if (share.lessonCount <= 1) {
                            loadFirstLesson(share.mediaId, finishCallback);
                            return false;
                        }
                        return openLessonSelect(SelectArgs.fromShare(share), finishCallback);
                    }

                    // Any other content is kept as the single chosen share, subject to
                    // checkShareAllowed.
                    if (checkShareAllowed(share)) {
                        parameter.share = share;
                    }
                    finishCallback.onFinish(checkShareAllowed(share));
                }
            }
        }

        return false;
    }

    @Override
    public void onLessonConfirmed(SSimpleLesson simpleLesson, int point) {
        // The value is held in a one-element array so the anonymous callback can change it.
        // checkLesson in this class answers synchronously, so the value is set before it is read
        // further down.
        final boolean[] isfinish = {true};
        // A point of -1 records the lesson as a courseware; any other point goes to the share or
        // paper lists.
        if (point == -1) {
            parameter.coursewaresList.add(simpleLesson.toScoursewares());
        } else {
            if (parameter.mFromListenMusic) {
                SShare selectShare = new SShare();
                selectShare.contentType = simpleLesson.getContentType();
                selectShare.mediaId = simpleLesson.mediaId;
                selectShare.title = simpleLesson.title;
                selectShare.hasAudio = simpleLesson.hasAudio;
                selectShare.hasPhoto = simpleLesson.hasPhoto;
                selectShare.hasVideo = simpleLesson.hasVideo;

                parameter.sharesList.add(selectShare);
            } else {
                // For the "eFromZhibo" origin, the lesson is first run through checkLesson. It is
                // added as a share only on success, and a failure stops the screen from finishing
                // below.
                if (!TextUtils.isEmpty(Parameter.getFrom(parameter)) && Parameter.getFrom(parameter).equals("eFromZhibo")) {
                    checkLesson(simpleLesson, 0, new FinishCallback() {
                        @Override
                        public void onFinish(boolean success) {
                            if (success) {
                                SShare selectShare0 = new SShare();
                                selectShare0.contentType = simpleLesson.getContentType();
                                selectShare0.mediaId = simpleLesson.mediaId;
                                selectShare0.title = simpleLesson.title;
                                selectShare0.hasAudio = simpleLesson.hasAudio;
                                selectShare0.hasPhoto = simpleLesson.hasPhoto;
                                selectShare0.hasVideo = simpleLesson.hasVideo;
                                parameter.sharesList.add(selectShare0);
                            }

                            isfinish[0] = success;
                        }
                    });
                } else
                    parameter.paperList.add(simpleLesson.toSimplePaper());
            }
        }

        // With group info, nothing is finished yet. A confirm dialog is shown, and only its
        // positive button calls finishWithResult.
        if (Parameter.getGroupInfo(parameter) != null) {
            showShareConfirm(simpleLesson.getContentType(), simpleLesson.title, Parameter.getGroupInfo(parameter));
        } else {
            if (isfinish[0])
                finishWithResult();
        }

    }


    /**
     * Starts SelectLessonsActivity for one media id, passing this Parameter as the listener
     * creator so the picker builds its own SelectAgcMusicCourse around it. The return value is
     * always false; the outcome reaches the caller through finishCallback.
     */
    public boolean openLessonSelect(SelectArgs args, FinishCallback finishCallback) {
        Intent it = new Intent(activity, SelectLessonsActivity.class);
        it.putExtra("mediaId", args.mediaId);
        if (args.voiceAssessType != null) {
            // The voice-assess type is sent as a string and only when present.
            it.putExtra("kVoiceAssessType", String.valueOf(args.voiceAssessType));
        }
        it.putExtra("kActivityLisstenerCreator", parameter);
        it.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        activity.startForResult(it, new ActivityHost.ActivityResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    // The picker's listener writes its Parameter in fillResult, so on RESULT_OK
                    // the selections made there replace this instance's. On any other result code
                    // the current Parameter stays as it was.
                    Parameter result = CommonUtils.readExtra(data, Parameter.class);
                    parameter = result;
                }
                finishCallback.onFinish(resultCode == Activity.RESULT_OK);
            }
        });
        return false;
    }



    @Override
    public boolean isPreviewMode() {
        return false;
    }

    @Override
    public boolean isCollectMode() {
        // Collect mode is on for group, task setting, mFromListenMusic, "eFromLetureBooks" and
        // "eFromArea". It is off for the "eFromZhibo" origin and for a Parameter with none of
        // these set.
        return Parameter.getGroupInfo(this.parameter) != null || this.parameter.mFromListenMusic || this.parameter.taskSetting != null || "eFromLetureBooks".equals(Parameter.getFrom(this.parameter))  || "eFromArea".equals(Parameter.getFrom(this.parameter));
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }


    /**
     * Unlike updateSelection, this appends without checking for duplicates. In mFromListenMusic
     * mode only type, id and title are copied, while the "eFromZhibo" branch also keeps the lesson
     * id.
     */
    @Override
    public void onLessonSelected(SSimpleLesson simpleLesson, SelectType selectType, int curLesson, int lessonCount, FinishCallback finishCallback) {
        if (parameter.mFromListenMusic) {
            SShare selectShare = new SShare();
            selectShare.contentType = simpleLesson.getContentType();
            selectShare.mediaId = simpleLesson.mediaId;
            selectShare.title = simpleLesson.title;
            parameter.sharesList.add(selectShare);

        } else {
            if (!TextUtils.isEmpty(Parameter.getFrom(parameter)) && Parameter.getFrom(parameter).equals("eFromZhibo")) {
                SShare selectShare1 = new SShare();
                selectShare1.contentType = simpleLesson.getContentType();
                selectShare1.mediaId = simpleLesson.mediaId;
                selectShare1.lessonId = simpleLesson.lessonId;
                selectShare1.title = simpleLesson.title;
                parameter.sharesList.add(selectShare1);
            } else {
                // Outside those two modes, an EduLesson becomes the single chosen lesson and any
                // other type is appended to paperList.
                if (simpleLesson.getContentType() == eContentType.EduLesson) {
                    parameter.lesson = simpleLesson;
                } else {
                    parameter.paperList.add(simpleLesson.toSimplePaper());
                }
            }
        }

        // With group info, the accumulated lists are shared right away, and finishCallback is
        // called from submitSelection's completion instead of here.
        if (Parameter.getGroupInfo(parameter) != null) {
            submitSelection(parameter, Parameter.getAgcType(parameter), finishCallback);
        } else
            finishCallback.onFinish(true);
    }

    /**
     * The branches are checked in order, so an Agc lesson in mFromListenMusic mode never reaches
     * the origin or task checks. A lesson that matches no branch, or passes its branch, is
     * accepted at the end.
     */
    @Override
    public void checkLesson(SSimpleLesson simpleLesson, int point, FinishCallback finishCallback) {
        if (simpleLesson.getContentType() == eContentType.Agc && parameter.mFromListenMusic) {
            if (simpleLesson.hasAudio) {
                finishCallback.onFinish(true);
            } else {
                // The music_score message is chosen from the Parameter's agcType, not from the
                // lesson itself.
                if (Parameter.getAgcType(parameter) == eAgcType.music_score){
                    ToastUtils.makeText(activity, ResourceUtil.getString(R.string.message_tst_checkmusic_canselected_lessonnoaudiocannotadd), Toast.LENGTH_SHORT).show();

                }else {
                    ToastUtils.makeText(activity, ResourceUtil.getString(R.string.message_tst_checkcourse_canselected_lessonnoaudiocannotadd), Toast.LENGTH_SHORT).show();

                }
                finishCallback.onFinish(false);
            }
            return;
        } else if (simpleLesson.getContentType() == eContentType.Agc && !TextUtils.isEmpty(Parameter.getFrom(parameter))) {
            if (Parameter.getFrom(parameter).equals("eFromZhibo")) {
                if (simpleLesson.hasDubbing) {
                    ToastUtils.makeText(activity, ResourceUtil.getString(R.string.message_tst_not_support_this_type), Toast.LENGTH_SHORT).show();
                    finishCallback.onFinish(false);
                    return;
                }

                if (!simpleLesson.hasPhoto && !simpleLesson.hasAudio && !simpleLesson.hasVideo) {
                    ToastUtils.makeText(activity, ResourceUtil.getString(R.string.message_tst_not_support_this_type), Toast.LENGTH_SHORT).show();
                    finishCallback.onFinish(false);
                    return;
                }
            }
        } else if (simpleLesson.getContentType() == eContentType.Agc && parameter.taskSetting != null) {
            if (!simpleLesson.hasVideo && parameter.taskSetting.taskType == eTaskType.watchVideo) {
                ToastUtils.show(activity, R.string.description_tip_wspnr);
                return;
            }

            if (simpleLesson.hasVideo && !simpleLesson.hasPhoto && !simpleLesson.hasAudio && parameter.taskSetting.taskType == eTaskType.read && !AppContext.settings.enableVideoSelectForReadTask()) {
                ToastUtils.show(activity, R.string.description_tip_wkydnr);
                return;
            }
        } else if (simpleLesson.getContentType() == eContentType.AgcShow && parameter.mFromListenMusic) {
            if (simpleLesson.hasAudio) {
                finishCallback.onFinish(true);
            } else {
                ToastUtils.makeText(activity, ResourceUtil.getString(R.string.message_tst_checkcourse_canselected_lessonnoaudiocannotadd), Toast.LENGTH_SHORT).show();
                finishCallback.onFinish(false);
            }
            return;
        }

        finishCallback.onFinish(true);
    }

    @Override
    public void onLessonToggled(SSimpleLesson simpleLesson, int i) {
        // Each toggle flips the lesson in or out of one list, chosen by the point and the mode, as
        // updateSelection shows.
        updateSelection(simpleLesson, i);
    }

    /**
     * Loaded assets are not used by this listener.
     */
    @Override
    public void onLessonAssetsLoaded(Map<String, List<LessonAssets>> map) {

    }

    /**
     * A linear scan returning the first paper with the same content id and type, or null. Each
     * stored paper's contentId must be non-null, because equals is called on it.
     */
    private Paper findPaper(String mediaId, eContentType type) {
        for (Paper p : parameter.paperList) {
            if (p.contentId.equals(mediaId) && p.contentType == type) {
                return p;
            }
        }

        return null;
    }

    /**
     * Same lookup over sharesList, keyed by mediaId and content type.
     */
    private SShare findShare(String mediaId, eContentType type) {
        for (SShare s : parameter.sharesList) {
            if (s.mediaId.equals(mediaId) && s.contentType == type) {
                return s;
            }
        }

        return null;
    }

    /**
     * Same lookup over coursewaresList, keyed by contentId and content type.
     */
    private SCoursewares findCourseware(String mediaId, eContentType type) {
        for (SCoursewares s : parameter.coursewaresList) {
            if (s.contentId.equals(mediaId) && s.contentType == type) {
                return s;
            }
        }

        return null;
    }

    /**
     * A point of -1 toggles a courseware entry and any other point toggles a paper entry. In
     * mFromListenMusic mode both cases toggle a share keyed by id and type instead.
     */
    private void updateSelection(SSimpleLesson simpleLesson, int point) {
        if (point == -1) {
            if (parameter.mFromListenMusic) {
                SShare share = findShare(simpleLesson.mediaId, simpleLesson.getContentType());
                if (share == null) {
                    SShare selectShare = new SShare();
                    selectShare.contentType = simpleLesson.getContentType();
                    selectShare.mediaId = simpleLesson.mediaId;
                    selectShare.title = simpleLesson.title;

                    parameter.sharesList.add(selectShare);
                } else {
                    parameter.sharesList.remove(share);
                }
            } else {
                SCoursewares scourseware = findCourseware(simpleLesson.mediaId, simpleLesson.getContentType());
                if (scourseware == null) {
                    parameter.coursewaresList.add(simpleLesson.toScoursewares());
                } else {
                    parameter.coursewaresList.remove(scourseware);
                }
            }
        } else {
            if (parameter.mFromListenMusic) {
                SShare share = findShare(simpleLesson.mediaId, simpleLesson.getContentType());
                if (share == null) {
                    SShare selectShare = new SShare();
                    selectShare.contentType = simpleLesson.getContentType();
                    selectShare.mediaId = simpleLesson.mediaId;
                    selectShare.title = simpleLesson.title;
                    parameter.sharesList.add(selectShare);
                } else {
                    parameter.sharesList.remove(share);
                }

            } else {
                Paper paper = findPaper(simpleLesson.mediaId, simpleLesson.getContentType());
                if (paper == null) {
                    parameter.paperList.add(simpleLesson.toSimplePaper());
                } else {
                    parameter.paperList.remove(paper);
                }
            }
        }
    }

    /**
     * The message fills three placeholders: a fixed content label, the lesson title, and the group
     * title, with an empty string when the group title is null.
     */
    private void showShareConfirm(eContentType type, String title, SGroupInfo groupInfo) {
        ConfirmDialog confirmDialog = ConfirmDialog.create(activity);
        String typeStr = ResourceUtil.getString(com.quanevan.tyty.common.R.string.title_n_rong);
        confirmDialog.setTitle(ResourceUtil.getString(R.string.message_tst_share_content));
        confirmDialog.setMessage(String.format(ResourceUtil.getString(R.string.message_dig_fxd_enq_s), typeStr, title, groupInfo.title == null ? "" : groupInfo.title));
        confirmDialog.setNegativeButton(ResourceUtil.getString(R.string.button_q_xiao));
        confirmDialog.setPositiveButton( ResourceUtil.getString(R.string.button_q_ding), new ConfirmDialog.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });

        confirmDialog.show();

    }

    /**
     * Each paper becomes one ShareOption aimed at the group's id, in list order. groupInfo must be
     * non-null.
     */
    private List<ShareOption> toPaperOptions(List<Paper> paperList, ShareOption.eShareType shareType, SGroupInfo groupInfo) {
        List<ShareOption> shareList = new ArrayList<>();
        for (Paper seducationpaper : paperList) {
            ShareOption coption = new ShareOption();
            coption.contentType = seducationpaper.contentType;
            coption.destId = groupInfo.id;
            coption.mediaId = seducationpaper.contentId;
            coption.shareType = shareType;
            shareList.add(coption);
        }

        return shareList;
    }


    /**
     * Same mapping for coursewares.
     */
    private List<ShareOption> toCoursewareOptions(List<SCoursewares> scoursewaresList, ShareOption.eShareType shareType, SGroupInfo groupInfo) {
        List<ShareOption> shareList = new ArrayList<>();
        for (SCoursewares coursewares : scoursewaresList) {
            ShareOption coption = new ShareOption();
            coption.contentType = coursewares.contentType;
            coption.destId = groupInfo.id;
            coption.mediaId = coursewares.contentId;
            coption.shareType = shareType;
            shareList.add(coption);
        }

        return shareList;
    }

    /**
     * Same mapping for shares.
     */
    private List<ShareOption> toShareOptions(List<SShare> sShareList, ShareOption.eShareType shareType, SGroupInfo groupInfo) {
        List<ShareOption> shareList = new ArrayList<>();
        for (SShare share : sShareList) {
            ShareOption coption = new ShareOption();
            coption.contentType = share.contentType;
            coption.destId = groupInfo.id;
            coption.mediaId = share.mediaId;
            coption.shareType = shareType;
            shareList.add(coption);
        }

        return shareList;
    }

    /**
     * Only the first non-empty list is sent, in this order: papers, then coursewares, then shares.
     * If papers are present, coursewares and shares are not shared. If all three lists are empty,
     * nothing is sent and finishCallback is never called.
     */
    private void submitSelection(final Parameter params, final eAgcType type, final FinishCallback finishCallback) {
        Iterator<ShareOption> it = null;
        if (params.paperList.size() > 0) {
            it = toPaperOptions(params.paperList, ShareOption.eShareType.group, Parameter.getGroupInfo(params)).iterator();
        } else if (params.coursewaresList.size() > 0) {
            it = toCoursewareOptions(params.coursewaresList, ShareOption.eShareType.group, Parameter.getGroupInfo(params)).iterator();
        } else if (params.sharesList.size() > 0) {
            it = toShareOptions(params.sharesList, ShareOption.eShareType.group, Parameter.getGroupInfo(params)).iterator();
        }

        // The count sits in an array so the callbacks below can increment it.
        final int[] failtCount = {0};
        if (it != null) {
            shareNext(it, new OptionCallback() {
                @Override
                public void onFinish(boolean success) {
                    // A zero failure count means every option succeeded. The counter is compared
                    // with the size of the list submitted to tell a full failure from a partial one.
                    if (failtCount[0] == 0) {
                        finishCallback.onFinish(true);
                        ToastUtils.makeText(activity, ResourceUtil.getString(R.string.message_tst_add_success), Toast.LENGTH_SHORT).show();
                    } else if (failtCount[0] == (params.paperList.size() > 0 ? params.paperList.size() : params.coursewaresList.size() > 0 ? params.coursewaresList.size() : params.sharesList.size())) {
                        finishCallback.onFinish(false);
                        ToastUtils.makeText(activity, ResourceUtil.getString(com.quanevan.tyty.common.R.string.message_tst_add_failed), Toast.LENGTH_SHORT).show();
                    } else {
                        finishCallback.onFinish(false);
                        // The partial-failure toast names courses for tutorial and music for
                        // music_score. Other types show no toast, though the callback still
                        // reports false.
                        switch (type) {
                            case tutorial:
                                String course = String.format(ResourceUtil.getString(R.string.message_tst_add_part_fail), ResourceUtil.getString(R.string.description_course));
                                ToastUtils.makeText(activity, course, Toast.LENGTH_SHORT).show();
                                break;
                            case music_score:
                                String music = String.format(ResourceUtil.getString(R.string.message_tst_add_part_fail), ResourceUtil.getString(R.string.description_music));
                                ToastUtils.makeText(activity, music, Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                break;
                        }

                    }

                    // The dispatcher message is posted after every finished batch, whatever the
                    // outcome.
                    AppContext.messages.dispatcher.post(67, null);
                }

                @Override
                public void onOption(boolean success, ShareOption shareOption) {
                    if (!success) {
                        failtCount[0]++;
                    }
                }
            });
        }
    }

    // Shares the options one after another, reporting each result before moving to the next
    private void shareNext(Iterator<ShareOption> it, OptionCallback callback) {
        // The next request starts only from the previous response's callback, so options are sent
        // one by one in iterator order.
        boolean sc = it.hasNext();
        if (sc) {
            ShareOption option = it.next();
            AppContext.instance.progressDialog.show();
            ServiceHub.shareApi.addShare(option, new ResponseCallback<ServiceResponse>() {
                @Override
                public void onResponse(ServiceResponse rsp, Exception e) {
                    AppContext.instance.progressDialog.dismiss();
                    // A null response counts as a failure; the exception argument is not examined
                    // separately.
                    callback.onOption(rsp != null && rsp.isSucess(), option);

                    shareNext(it, callback);
                }
            });
        } else {
            // sc is false on this path, so onFinish always receives true. Per-option results
            // arrive only through onOption.
            callback.onFinish(!sc);
        }

    }

    @Override
    public void fillResult(Intent intent) {
        // The whole Parameter, mode fields and selection lists alike, is written to the intent.
        // openLessonSelect reads it back with readExtra.
        CommonUtils.writeExtra(intent, parameter);
    }

    /**
     * The constructors define the modes: listening with an optional origin string, group with an
     * agc type, or task setting with an agc type. groupInfo, agcType and from are private and
     * reached through the static accessors below.
     */
    public static class Parameter implements iActivityListenerCreator {

        private SGroupInfo groupInfo;
        private eAgcType agcType;
        private String from;

        public List<Paper> paperList = new ArrayList<>();
        public List<SShare> sharesList = new ArrayList<>();
        public List<SCoursewares> coursewaresList = new ArrayList<>();

        public boolean multipleChoce;
        public SShare share;
        public SSimpleLesson lesson;
        public STaskSetting taskSetting;
        public CourseBookListResponse.Units.CourseLesson courseLesson;
        //是否听书专辑
        public boolean mFromListenMusic;

        public Parameter() {
        }

        public Parameter(boolean mFromListenMusic, boolean multipleChoce) {
            this.mFromListenMusic = mFromListenMusic;
            this.multipleChoce = multipleChoce;
        }

        public Parameter(boolean mFromListenMusic, boolean multipleChoce, String from) {
            this.mFromListenMusic = mFromListenMusic;
            this.multipleChoce = multipleChoce;
            this.from = from;
        }


        public Parameter(eAgcType type, boolean multipleChoice, SGroupInfo groupInfo) {
            this.agcType = type;
            this.multipleChoce = multipleChoice;
            this.groupInfo = groupInfo;
        }

        public Parameter(eAgcType type, boolean multipleChoice, STaskSetting parameter) {
            this.agcType = type;
            this.multipleChoce = multipleChoice;
            this.taskSetting = parameter;
        }

        @Override
        public SelectionListener create(ActivityHost realActivity) {
            // The listener shares this Parameter instance, so its selections change this object.
            // realActivity.getActivity() must be a BaseActivity for the cast to succeed.
            return new SelectAgcMusicCourse((BaseActivity) realActivity.getActivity(), this);
        }

        /**
         * Builds one task entry from a chosen paper, copying id, task type, period, count and
         * end-lesson title from taskSetting. taskSetting must be non-null. Start and end lesson
         * ids are both the paper's lessonId, and its title fills the media, lesson and task
         * titles.
         */
        public void addAgcLesson(List<STaskSetting> curAgcLessons, Paper simpleLesson) {
            STaskSetting lessonTask0 = new STaskSetting();
            lessonTask0.id = Parameter.this.taskSetting.id;
            lessonTask0.contentType = simpleLesson.contentType;
            lessonTask0.taskType = Parameter.this.taskSetting.taskType;
            lessonTask0.contentId = simpleLesson.contentId;

            lessonTask0.mediaTitle = simpleLesson.title;
            lessonTask0.period = Parameter.this.taskSetting.period;
            lessonTask0.taskCount = Parameter.this.taskSetting.taskCount;

            lessonTask0.lessonId = simpleLesson.lessonId;
            lessonTask0.lessonTitle = simpleLesson.title;

            lessonTask0.taskTitle = simpleLesson.title;
            lessonTask0.endLessonId = simpleLesson.lessonId;
            lessonTask0.endLessonTitle = Parameter.this.taskSetting.endLessonTitle;

            lessonTask0.taskSanpShotUrl = simpleLesson.snapshotUrl;
            lessonTask0.enabled = true;

            curAgcLessons.add(lessonTask0);
        }

        /**
         * Same construction as addAgcLesson, using a courseware as the source.
         */
        public void addScourse(List<STaskSetting> curCoursLessons, SCoursewares simpleLesson) {
            STaskSetting lessonTask0 = new STaskSetting();
            lessonTask0.id = Parameter.this.taskSetting.id;
            lessonTask0.contentType = simpleLesson.contentType;
            lessonTask0.taskType = Parameter.this.taskSetting.taskType;
            lessonTask0.contentId = simpleLesson.contentId;

            lessonTask0.mediaTitle = simpleLesson.title;
            lessonTask0.period = Parameter.this.taskSetting.period;
            lessonTask0.taskCount = Parameter.this.taskSetting.taskCount;

            lessonTask0.lessonId = simpleLesson.lessonId;
            lessonTask0.lessonTitle = simpleLesson.title;

            lessonTask0.taskTitle = simpleLesson.title;
            lessonTask0.endLessonId = simpleLesson.lessonId;
            lessonTask0.endLessonTitle = Parameter.this.taskSetting.endLessonTitle;

            lessonTask0.taskSanpShotUrl = simpleLesson.snapshotUrl;
            lessonTask0.enabled = true;

            curCoursLessons.add(lessonTask0);
        }

        static String getFrom(Parameter parameter) {
            return parameter.from;
        }

        static SGroupInfo getGroupInfo(Parameter parameter) {
            return parameter.groupInfo;
        }

        static eAgcType getAgcType(Parameter parameter) {
            return parameter.agcType;
        }
    }

    /**
     * Factory for group sharing; selections are posted to the group's id.
     */
    public static iActivityListenerCreator createForGroup(eAgcType type, boolean multipleChoice, SGroupInfo groupInfo) {
        return new Parameter(type, multipleChoice, groupInfo);
    }

    /**
     * Factory for selections checked against a task setting.
     */
    public static iActivityListenerCreator createForTask(eAgcType type, boolean multipleChoice, STaskSetting parameter) {
        return new Parameter(type, multipleChoice, parameter);
    }

    /**
     * Factory for mFromListenMusic mode with no origin string, so from stays null.
     */
    public static iActivityListenerCreator createForListen(boolean fromListenMusic, boolean multipleChoice) {
        return new Parameter(fromListenMusic, multipleChoice);
    }
    /**
     * Like createForListen, but also sets the origin string that the selection branches compare
     * against.
     */
    public static iActivityListenerCreator createForListenFrom(boolean fromListenMusic, boolean multipleChoice,String from) {
        return new Parameter(fromListenMusic, multipleChoice,from);
    }

    /**
     * Writes the current Parameter into a new intent, returns it with RESULT_OK, and closes the
     * host activity.
     */
    public void finishWithResult() {
        Intent intent = new Intent();
        fillResult(intent);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Two chained requests: fetch the chapters, take the first one, fetch its lessons, and keep
     * the first lesson as parameter.lesson before reporting true. If a response check fails, or
     * there are no chapters or no lessons, it returns without calling finishCallback.
     */
    private void loadFirstLesson(String mediaId, FinishCallback finishCallback) {
        ServiceHub.lessonApi.getChapters(mediaId, 0, 100, new ResponseCallback<ChaptersResponse>() {
            @Override
            public void onResponse(ChaptersResponse rsp, Exception error) {
                if (ResponseChecker.check(activity, rsp, error, ResourceUtil.getString(R.string.message_tst_hqnrzjlb))) {
                    if (rsp.chapters == null || rsp.chapters.size() == 0)
                        return;

                    String chapterId = rsp.chapters.get(0).chapterId;

                    ServiceHub.lessonApi.getLessons(chapterId, null, 0, 100, new ResponseCallback<SimpleLessonResponse>() {
                        @Override
                        public void onResponse(SimpleLessonResponse rsp, Exception e) {
                            if (ResponseChecker.check(activity, rsp, e, ResourceUtil.getString(R.string.message_tst_get_content))) {
                                if (rsp.simpleLessons.size() > 0) {
                                    SSimpleLesson lesson = rsp.simpleLessons.get(0);
                                    parameter.lesson = lesson;
                                    finishCallback.onFinish(true);
                                }
                            }
                        }
                    });

                }
            }
        });
    }
}
