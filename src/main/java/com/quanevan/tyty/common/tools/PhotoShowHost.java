package com.quanevan.tyty.common.tools;

import com.quanevan.tyty.common.model.bookview.eBVShowType;
import com.quanevan.tyty.common.model.photoshow.ePhotoShowPlayMode;
import com.quanevan.tyty.common.model.photoshow.ePhotoShowRecordMode;
import com.quanevan.tyty.common.model.photoshow.ePointReadMode;

import photoconfig.PhotoShowConfig;

/**
 * The screen that shows a picture book's pages, as its pages and controls ask it: what is shown,
 * in which modes, and the point-reading mode they may change.
 */
public interface PhotoShowHost {
    boolean isAutoPlay();

    boolean isLoopPlay();

    boolean isVoiceBook();

    boolean isOxBook();

    boolean isDubbing();

    boolean isOxStyle();

    String getLessonId();

    boolean isFollowRead();

    String getTitle();

    String getBookId();

    eBVShowType getShowType();

    boolean hasRecord();

    PhotoShowConfig getPhotoConfig();

    boolean isWholePage();

    boolean isVideo();

    boolean isFullScreen();

    boolean isHomework();

    void setPointReadMode(ePointReadMode pointReadMode, boolean isFromShow);

    ePhotoShowPlayMode getPlayMode();

    ePhotoShowRecordMode getRecordMode();

    boolean isPreview();

    boolean isOnlineMode();

    boolean isEditMode();

    boolean isHideText();

    boolean isLandscape();

    boolean isCheckMode();

    boolean isWaitingRecord();

    boolean isAnswerMode();

    boolean isQuestionMode();
}
