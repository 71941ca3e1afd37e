/*
 * Loads a share's media together with one lesson while a loading dialog is shown, then hands both
 * to a MediaLessonCallback. An EduLesson share is looked up by lesson id first, then that lesson's
 * media; EduBook and EduBookURL shares look up the media by id first, then the simple lessons of
 * that media. The caller's callback runs only when both the media and the lesson are non-null.
 * Other content types start no request and show no dialog.
 */
package com.quanevan.tyty.inst.ui.select.media;

import android.content.Context;

import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.media.model.GetMediaResponse;
import com.quanevan.service.media.model.LessonResponse;
import com.quanevan.service.media.model.SMedia;
import com.quanevan.service.media.model.SSimpleLesson;
import com.quanevan.service.media.model.SimpleLessonResponse;
import com.quanevan.service.social.model.SShare;
import com.quanevan.tyty.common.customView.LoadingDialog.LoadingDialog;
import com.quanevan.tyty.inst.R;

import resources.ResourceUtil;

public class ShareMediaLoader {

    private SShare share;
    private Context context;

    public ShareMediaLoader(Context context, SShare share) {
        this.context = context;
        this.share = share;
    }

    public void loadMediaAndLesson(MediaLessonCallback callback) {
        // Built on every call but shown only in the two handled branches.
        final LoadingDialog dialog = new LoadingDialog(context);

        switch (this.share.contentType) {
            case EduLesson: {
                dialog.show();
                this.fetchMediaForLesson(new callbacks.PairCallback<SMedia, SSimpleLesson>() {
                    @Override
                    public void onResult(SMedia media, SSimpleLesson lesson) {
                        dialog.dismiss();
                        // Every path through the fetch methods ends in exactly one onResult call,
                        // so the dialog is dismissed whatever the outcome; a partial result is
                        // dropped without telling the caller.
                        if (media != null && lesson != null) {
                            callback.onLoaded(media, lesson);
                        }
                    }
                });
            }
            break;
            case EduBook:
            case EduBookURL: {
                dialog.show();
                this.fetchMediaForMedia(new callbacks.PairCallback<SMedia, SSimpleLesson>() {
                    @Override
                    public void onResult(SMedia media, SSimpleLesson lesson) {
                        dialog.dismiss();
                        if (media != null && lesson != null) {
                            callback.onLoaded(media, lesson);
                        }
                    }
                });
            }
            break;
        }
    }

    /**
     * Two chained requests keyed by the share's mediaId. Outcomes: media check fails gives (null,
     * null); lesson check fails or an empty list gives (media, null); otherwise (media, first
     * simple lesson).
     */
    private void fetchMediaForMedia(final callbacks.PairCallback<SMedia, SSimpleLesson> callback) {
        ServiceHub.mediaService.getMedia(this.share.mediaId, null, new ResponseCallback<GetMediaResponse>() {
            @Override
            public void onResponse(final GetMediaResponse mediaSource, Exception e) {
                if (ResponseChecker.checkResponseInContext(context, mediaSource, e,ResourceUtil.getString(R.string.message_tst_hqzpszkb))) {
                    final SMedia media = mediaSource.media;

                    // Uses the media's own id from the first response, not the share's, for the
                    // lesson query.
                    ServiceHub.lessonService.getSimpleLessons(0, 0, media.mediaId, null, new ResponseCallback<SimpleLessonResponse>() {
                        @Override
                        public void onResponse(SimpleLessonResponse simpleLessonResponse, Exception e) {
                            if (ResponseChecker.checkResponseInContext(context, simpleLessonResponse, e,ResourceUtil.getString(R.string.message_tst_hqkwxx))) {
                                if (simpleLessonResponse.simpleLessons.size() > 0) {
                                    SSimpleLesson lesson = simpleLessonResponse.simpleLessons.get(0);
                                    callback.onResult(media, lesson);
                                } else {
                                    callback.onResult(media, null);
                                }
                            } else {
                                callback.onResult(media, null);
                            }
                        }
                    });
                } else {
                    callback.onResult(null, null);
                }
            }
        });
    }

    /**
     * Looks up the share's lessonId, then the media of the first returned lesson. Outcomes: failed
     * check or no lessons gives (null, null); media check fails gives (null, lesson); otherwise
     * (media, lesson).
     */
    private void fetchMediaForLesson(final callbacks.PairCallback<SMedia, SSimpleLesson> callback) {

        ServiceHub.lessonService.getLessons(this.share.lessonId, null, new ResponseCallback<LessonResponse>() {
            @Override
            public void onResponse(LessonResponse lessonSource, Exception e) {
                if (ResponseChecker.checkResponseInContext(context, lessonSource, e,ResourceUtil.getString(R.string.message_tst_hqkwxx))) {
                    if (lessonSource.lessons.size() > 0) {
                        final SSimpleLesson lesson = lessonSource.lessons.get(0);
                        ServiceHub.mediaService.getMedia(lesson.mediaId, null, new ResponseCallback<GetMediaResponse>() {
                            @Override
                            public void onResponse(GetMediaResponse mediaSource, Exception e) {
                                if (ResponseChecker.checkResponseInContext(context, mediaSource, e,ResourceUtil.getString(R.string.message_tst_hqzpszkb))) {
                                    SMedia media = mediaSource.media;
                                    callback.onResult(media, lesson);
                                } else {
                                    callback.onResult(null, lesson);
                                }
                            }
                        });
                    } else {
                        callback.onResult(null, null);
                    }
                } else {
                    callback.onResult(null, null);
                }
            }
        });
    }

    /**
     * Package-private; loadMediaAndLesson calls it only with both values non-null.
     */
    interface MediaLessonCallback {
        void onLoaded(SMedia media, SSimpleLesson lesson1);
    }
}
