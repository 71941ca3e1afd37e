package com.quanevan.tyty.common.tools;

import com.quanevan.tyty.common.model.bookview.eBVShowType;
import com.quanevan.tyty.common.model.photoshow.ePhotoShowPlayMode;
import com.quanevan.tyty.common.model.photoshow.ePhotoShowRecordMode;
import com.quanevan.tyty.common.model.photoshow.ePointReadMode;

import photoconfig.PhotoShowConfig;

/**
 * What the picture-book page asks of the screen that hosts it: its modes, the lesson it shows and
 * showing the help overlay (a PhotoShowHost that can also show help). photoshow.WeakPhotoShowHost
 * forwards each call to a weakly held host.
 */
public interface HelpDialog extends PhotoShowHost {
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
    void release();
    boolean isWholePage();
    boolean isVideo();
    boolean shouldShowHelp();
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
    void showHelp();
    int getCurrentIndex();
}
