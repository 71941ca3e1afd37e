/*
 * Adds picked media, shares and lessons to the shared playlist in PlaylistHolder. The selection
 * lives in Parameter, which is passed into SelectLessonsActivity and read back from its result.
 * Parameter holds lessons keyed by lessonId in pick order, Agc items as shares, and the book's id
 * and title. handleSelected picks one of three routes. A lone lesson is fetched through
 * LessonFetchCallback, Agc and EduLesson items go straight to the playlist, and anything else
 * opens the picker and adds the lessons it returns. onShareChosen filters out unsupported content
 * types first.
 */
package com.quanevan.tyty.inst.ui.select.media;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.LessonAssets;
import com.quanevan.service.media.model.SMedia;
import com.quanevan.service.media.model.SSimpleLesson;
import com.quanevan.service.media.model.gson.eActiveOrigin;
import com.quanevan.service.social.model.SShare;
import com.quanevan.service.social.model.eBookType;
import com.quanevan.tyty.common.customView.LoadingDialog.LoadingDialog;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.common.ui.common.iActivityListenerCreator;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.app.PlaylistHolder;
import com.quanevan.tyty.inst.ui.select.media.iListener.SelectType;
import com.quanevan.tyty.inst.ui.select.media.iListener.eShowSelectType;

import app.common.ToastUtils;

import res.ResUtils;

import tasks.TaskSettingStore;

import selection.LessonSelectListener;
import selection.MediaShareSelectListener;
import selection.SelectArgs;
import selection.SelectionListener;
import selection.SharesSelectListener;

import callback.FinishCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SelectLessonsAddToPlayerlist implements SelectionListener, LessonSelectListener, MediaShareSelectListener, SharesSelectListener {


    public static class Parameter implements iActivityListenerCreator<SelectionListener> {
        /**
         * LinkedHashMap keeps lessons in the order they were picked, and keying by lessonId holds
         * each lesson only once.
         */
        public Map<String, SSimpleLesson> mLessons = new LinkedHashMap<String, SSimpleLesson>();
        /**
         * Holds Agc items toggled in onLessonIndexChanged; contains and remove there compare with
         * SShare's equals.
         */
        public ArrayList<SShare> mShares = new ArrayList<SShare>();
        public int mTotalLessons;

        public String bookTitle;
        public String bookId;

        /**
         * Read by isMultipleChoice, so batch mode is fixed when the creator is built.
         */
        boolean batchSubmit;

        public Parameter(boolean batchSubmit) {
            this.batchSubmit = batchSubmit;
        }

        @Override
        public SelectionListener create(ActivityHost host) {
            return new SelectLessonsAddToPlayerlist(host, this);
        }
    }

    private Parameter parameter;
    ActivityHost host;

    private SelectLessonsAddToPlayerlist(ActivityHost host, Parameter parameter) {
        this.parameter = parameter;
        this.host = host;
    }

    @Override
    public boolean isMultipleChoice() {
        return parameter.batchSubmit;
    }

    @Override
    public void writeToIntent(Intent intent) {
        CommonUtils.putObjectExtra(intent, parameter);
    }

    @Override
    public boolean isDeduplicationOn() {
        return true;
    }

    @Override
    public eShowSelectType getShowSelectType() {
        return null;
    }

    @Override
    public boolean isAutoSerial() {
        return false;
    }

    @Override
    public boolean isSearchAllowed() {
        return false;
    }

    /**
     * A lesson has media when either audioUrl or videoUrl is non-empty; a null lesson, or one with
     * both missing or empty, counts as having none.
     */
    public boolean hasNoMedia(SSimpleLesson lesson) {
        if (lesson == null) return true;
        boolean hasNoMedia = true;
        if (lesson.audioUrl != null && !lesson.audioUrl.isEmpty()) {
            hasNoMedia = false;
        }
        if (lesson.videoUrl != null && !lesson.videoUrl.isEmpty()) {
            hasNoMedia = false;
        }
        return hasNoMedia;
    }

    @Override
    public boolean onMediaSelected(SMedia media, final FinishCallback callback) {
        return handleSelected(SelectArgs.fromMedia(media), callback);
    }

    @Override
    public boolean onShareChosen(SShare share, FinishCallback callback) {
        // Checked in order: AgcShow and dubbing videos are refused with a toast, EduShow goes
        // through onShareSelected, Agc needs audio or video, and every other share goes to
        // handleSelected. Refusals return false without calling callback.
        if (share.contentType == eContentType.AgcShow) {
            ToastUtils.show(host.getActivity(), R.string.message_tst_not_support_this_type);
            return false;
        } else if (share.bookType == eBookType.dubbing_video) {
            ToastUtils.makeText(host.getActivity(), ResUtils.getString(R.string.message_tst_pykjzntjws), Toast.LENGTH_SHORT).show();
            return false;
        } else if (share.contentType == eContentType.EduShow) {
            return onShareSelected(share, callback);
        } else if (share.contentType == eContentType.Agc) {
            if (!share.hasAudio && !share.hasVideo) {
                ToastUtils.makeText(host.getActivity(), ResUtils.getString(R.string.message_tst_gkwbbhypbntjdb), Toast.LENGTH_SHORT).show();
                return false;
            } else {
                return handleSelected(SelectArgs.fromShare(share), callback);
            }
        } else {
            return handleSelected(SelectArgs.fromShare(share), callback);
        }
    }

    @Override
    public boolean onShareSelected(SShare share, final FinishCallback callback) {
        // Dubbing and AgcShow shares are refused with a toast; any other share needs audio or
        // video before it is added to the playlist.
        if (share.contentType != eContentType.Dubbing && share.contentType != eContentType.AgcShow) {
            if (!share.hasAudio && !share.hasVideo) {
                ToastUtils.makeText(host.getActivity(), ResUtils.getString(R.string.message_tst_gkwbbhypbntjdb), Toast.LENGTH_SHORT).show();
                return false;
            }
            // The wrapper only adds a null check; the playlist's result reaches callback
            // unchanged.
            PlaylistHolder.shared.playlist.add(share, host.getActivity(), new FinishCallback() {
                @Override
                public void onFinish(boolean success) {
                    if (callback != null) {
                        callback.onFinish(success);
                    }
                }
            });
            // Returns false in every case; success reaches the caller only through callback.
            return false;
        }
        ToastUtils.show(host.getActivity(), R.string.message_tst_gkwbbhypbntjdb);
        return false;
    }

    @Override
    public void onLessonIndexChanged(SSimpleLesson lesson, int position) {
        // Agc lessons are tracked as minimal shares built from type, media id and title; other
        // lessons are tracked by lessonId. Both toggle, so a second call for the same item removes
        // it.
        if (lesson.getContentType() != null && lesson.getContentType() == eContentType.Agc) {
            SShare share = new SShare();
            share.contentType = lesson.getContentType();
            share.mediaId = lesson.mediaId;
            share.title = lesson.title;

            if (parameter.mShares.contains(share))
                parameter.mShares.remove(share);
            else
                parameter.mShares.add(share);
        } else {
            if (parameter.mLessons.containsKey(lesson.lessonId)) {
                parameter.mLessons.remove(lesson.lessonId);
            } else {
                parameter.mLessons.put(lesson.lessonId, lesson);
            }
        }
    }

    @Override
    public void onLessonIndexSelected(SSimpleLesson lesson, int index, final FinishCallback callback) {
        // Both branches apply the same rule: a lesson with neither audio nor video is refused with
        // a toast and callback gets false; otherwise callback gets true.
        if (lesson.getContentType() != null && lesson.getContentType().equals(eContentType.Agc)) {
            if (!lesson.hasAudio && !lesson.hasVideo) {
                ToastUtils.makeText(host.getActivity(), ResUtils.getString(R.string.message_tst_gkwbbhypbntjdb), Toast.LENGTH_SHORT).show();
                callback.onFinish(false);
            } else {
                callback.onFinish(true);
            }
        } else {
            if (!lesson.hasAudio && !lesson.hasVideo) {
                ToastUtils.makeText(host.getActivity(), ResUtils.getString(R.string.message_tst_gkwbbhypbntjdb), Toast.LENGTH_SHORT).show();
                callback.onFinish(false);
            } else {
                callback.onFinish(true);
            }
        }
    }

    @Override
    public void onLessonClick(SSimpleLesson lesson, SelectType type, int position, int totalLessons, final FinishCallback callback) {
        // Adds rather than toggles, so clicking the same lesson twice leaves one entry.
        parameter.mTotalLessons = totalLessons;
        parameter.mLessons.put(lesson.lessonId, lesson);
        callback.onFinish(true);
    }

    @Override
    public void onSharesSelected(List<SShare> shares, FinishCallback finishCallback) {
        // Earlier shares are cleared first; a null list reports failure, and otherwise the
        // playlist decides what callback hears.
        this.parameter.mShares.clear();
        if (shares != null) {
            PlaylistHolder.shared.playlist.addAll(shares, host.getActivity(), finishCallback);
        } else if (finishCallback != null) {
            finishCallback.onFinish(false);
        }
    }

    @Override
    public void updateLessonSelection(SSimpleLesson lesson, int position) {
        onLessonIndexChanged(lesson, position);
    }

    @Override
    public void saveCheckedPages(Map<String, List<LessonAssets>> pages) {

    }

    public void clearSelection() {
        this.parameter.mShares.clear();
        this.parameter.mLessons.clear();
    }

    public boolean handleSelected(final SelectArgs args, final FinishCallback callback) {

        // Only a non-book item reporting exactly one lesson is fetched directly; books, and items
        // with any other count, take the branches below.
        if (args.lessonCount == 1 && eBookType.book != args.bookType) {
            // 单独取出教材中仅有的一课
            final LoadingDialog dialog = new LoadingDialog(host.getActivity());
            dialog.show();

            // LessonFetchCallback closes the dialog and goes on only when the reply holds exactly
            // one lesson.
            ServiceHub.mediaService.getLessons(0, 20, args.mediaId, null, new LessonFetchCallback(this, dialog, args, callback));

        } else {
            // Agc and EduLesson items are added as a single share built by toShare, without
            // opening the picker.
            if (args.contentType == eContentType.Agc) {
                PlaylistHolder.shared.playlist.add(args.toShare(), host.getActivity(), new FinishCallback() {
                    @Override
                    public void onFinish(boolean success) {
                        if (callback != null) {
                            callback.onFinish(success);
                        }
                    }
                });
            } else if (args.contentType == eContentType.EduLesson) {
                PlaylistHolder.shared.playlist.add(args.toShare(), host.getActivity(), new FinishCallback() {
                    @Override
                    public void onFinish(boolean success) {
                        if (callback != null) {
                            callback.onFinish(success);
                        }
                    }
                });
            } else {
                Intent intent = new Intent(host.getActivity(), SelectLessonsActivity.class);
                intent.putExtra("mediaId", args.mediaId);
                if (args.voiceAssessType != null)
                    intent.putExtra("kVoiceAssessType", "" + args.voiceAssessType);
                intent.putExtra("kActiveOrigin", eActiveOrigin.listenTrain);
                // The picker rebuilds a listener of this type from this Parameter.
                intent.putExtra("kActivityLisstenerCreator", this.parameter);
                intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                // Book id and title go on the current Parameter; after RESULT_OK, addLessons reads
                // the title from the Parameter restored from data.
                this.parameter.bookId = args.mediaId;
                this.parameter.bookTitle = args.title;

                host.startForResult(intent, new ActivityHost.ActivityResultCallback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        // On OK the parameter is replaced from data, so lessons picked in the
                        // picker become this object's selection; they go to the playlist and
                        // callback hears whether they were added.
                        if (resultCode == Activity.RESULT_OK) {
                            restoreParameter(data);
                            TaskSettingStore.remember(args.mediaId, args.contentType);
                            PlaylistHolder.shared.playlist.addLessons(parameter.mLessons.values(), parameter.bookTitle, host.getActivity(), callback);
                            return;
                        }
                        // Reached only for results other than RESULT_OK, so callback always hears
                        // false here.
                        if (callback != null) {
                            callback.onFinish(resultCode == Activity.RESULT_OK);
                        }
                    }
                });
            }
        }

        // Returns false on every route; the outcome reaches the caller only through callback.
        return false;
    }

    /**
     * Lessons that are not in the selection are skipped.
     */
    public void removeLessons(List<SSimpleLesson> lessons) {
        for (SSimpleLesson lesson : lessons) {
            if (parameter.mLessons.containsKey(lesson.lessonId)) {
                parameter.mLessons.remove(lesson.lessonId);
            }
        }
    }

    public void restoreParameter(Intent data) {
        // Replaces the whole Parameter with the one read from data, so any earlier selection held
        // in memory is dropped.
        this.parameter = CommonUtils.getObjectExtra(data, Parameter.class);
    }

    /**
     * Package-level access lets LessonFetchCallback store a fetched lesson into this Parameter.
     */
    static Parameter getParameter(SelectLessonsAddToPlayerlist p) {
        return p.parameter;
    }

    static void setParameter(SelectLessonsAddToPlayerlist p, Parameter parameter) {
        p.parameter = parameter;
    }

    /**
     * batchSelect becomes isMultipleChoice for every listener created from the returned creator.
     */
    public static iActivityListenerCreator<SelectionListener> createBatchCreator(boolean batchSelect) {
        return new Parameter(batchSelect);
    }

}
