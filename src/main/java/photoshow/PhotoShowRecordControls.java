/*
 * Wraps the recording and translation controls of a photo-show screen: the constructor looks up
 * the views once from a root view, and the methods switch their visibility and the translate icon.
 * The record group and the play-record pair start hidden. updateLayout and updateGroupVisibility
 * then show or hide the group and the play-original, play-record and record layouts together. They
 * then pass on to updateTranslate, which also reads account settings, AI features and the host's
 * book style.
 */
package photoshow;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quanevan.tyty.common.app.AppConfig;
import com.quanevan.tyty.common.customView.ColorFiltCheckBox;
import com.quanevan.tyty.common.tools.CheckBoxUtils;
import com.quanevan.tyty.common.tools.PhotoShowHost;
import com.quanevan.tyty.inst.R;

import resources.ResourceUtil;

import viewtools.ActivityTracker;

public class PhotoShowRecordControls {

    /**
     * Queried only by refreshTranslateIcon, to choose between the two icon sets.
     */
    private PhotoShowHost host;

    public View translateLayout;
    // 译文翻译
    public ColorFiltCheckBox translateCheck;

    public View playOriginalLayout;
    public ColorFiltCheckBox playOriginalCheck;
    public View recordLayout;
    public ImageView recordIcon;
    public View playRecordLayout;
    public ImageView playRecordIcon;
    public View listenAgainLayout;
    public ColorFiltCheckBox listenOriginalCheck;
    private LinearLayout recordGroup;

    public PhotoShowRecordControls(View rootView, PhotoShowHost controller) {

        host = controller;

        recordGroup = rootView.findViewById(R.id.photoshow_recordgroup_container);
        // Stays hidden until updateGroupVisibility is called with true.
        recordGroup.setVisibility(View.GONE);


        playOriginalCheck = rootView.findViewById(R.id.photoshow_record_group_portrait_play_original);
        //播放原文
        playOriginalLayout = rootView.findViewById(R.id.photoshow_record_group_portrait_playoriginal_ll);

        // 译文翻译
        translateLayout = rootView.findViewById(R.id.photoshow_lessontext_translate_ll);
        translateCheck = rootView.findViewById(R.id.photoshow_lessontext_translate);


        //我的录音
        recordIcon = rootView.findViewById(R.id.photoshow_record_group_portrait_record);
        recordLayout = rootView.findViewById(R.id.photoshow_record_group_portrait_record_layout);

        //播放录音
        playRecordIcon = rootView.findViewById(R.id.photoshow_record_group_portrait_play_record);
        playRecordLayout = rootView.findViewById(R.id.photoshow_record_group_portrait_play_record_ll);
        // Only the play-record pair is hidden here. The other layouts keep the visibility they
        // have in the layout file until updateGroupVisibility runs.
        setPlayRecordVisible(false);


        // 重听原文
        listenOriginalCheck = (ColorFiltCheckBox)rootView.findViewById(R.id.photoshow_record_group_portrait_listen_original);
        ResourceUtil.setDrawable(listenOriginalCheck, R.drawable.ls_repeat_btn);
        listenAgainLayout = rootView.findViewById(R.id.photoshow_record_group_portrait_lisagain_ll);

    }


    public void setListenVisible(boolean visible){
        ActivityTracker.setVisible(listenOriginalCheck, visible);
        ActivityTracker.setVisible(listenAgainLayout, visible);
    }

    /**
     * 只更改重听原文菜单的visibility
     */
    public void setListenAgainVisible(boolean visible){
        // Unlike the other setters, this one null-checks its view and changes only the layout, not
        // listenOriginalCheck.
        if(listenAgainLayout == null){
            return;
        }

        if(visible){
            listenAgainLayout.setVisibility(View.VISIBLE);
        }else{
            listenAgainLayout.setVisibility(View.GONE);
        }
    }

    public void setPlayOriginalVisible(boolean visible){
        ActivityTracker.setVisible(playOriginalLayout, visible);
        ActivityTracker.setVisible(playOriginalCheck, visible);
    }

    public void setPlayRecordVisible(boolean visible){
        ActivityTracker.setVisible(playRecordLayout, visible);
        ActivityTracker.setVisible(playRecordIcon, visible);
    }

    public void setRecordVisible(boolean visible){
        ActivityTracker.setVisible(recordLayout, visible);
        ActivityTracker.setVisible(recordIcon, visible);
    }


    // 译文翻译按钮;
    public void updateTranslate(boolean isQuestion, String lessonId) {
        // All four conditions must hold: the isQuestion flag, the account's lesson-translation
        // setting, a non-empty lessonId, and no AI Chinese feature. If any one fails, the layout
        // is hidden.
        if (isQuestion && AppConfig.account.settings.isHasShowLessonTranslation() && !TextUtils.isEmpty(lessonId)
                && !AppConfig.aiFeatures.hasAiChinese()   ) {
            translateLayout.setVisibility(View.VISIBLE);
            // The icon is refreshed only on the visible path, so a hidden button keeps whatever
            // icon it last had.
            refreshTranslateIcon();
        } else {
            translateLayout.setVisibility(View.GONE);
        }
    }

    public void updateGroupVisibility(boolean onAnswer, String lessonId) {
        recordGroup.setVisibility(onAnswer ? View.VISIBLE : View.GONE);
        playOriginalLayout.setVisibility(onAnswer ? View.VISIBLE : View.GONE);
        playRecordLayout.setVisibility(onAnswer ? View.VISIBLE : View.GONE);
        recordLayout.setVisibility(onAnswer ? View.VISIBLE : View.GONE);

        // onAnswer is passed on as updateTranslate's isQuestion argument.
        updateTranslate(onAnswer, lessonId);
    }

    public void refreshTranslateIcon() {
        // The check box is reset first, so the drawable chosen below is applied to a freshly reset
        // check box.
        CheckBoxUtils.reset(translateCheck);
        // Both host checks must be true for the ox icons; otherwise the standard pair is used. In
        // each case the on or off icon follows the display preference isShowTransText.
        if (host.isOxBook() && host.isOxStyle()) {
            ResourceUtil.setDrawable(translateCheck, AppConfig.prefs.display.isShowTransText ? R.drawable.ls_ox_icon_translate_on : R.drawable.ls_ox_icon_translate_off);
        } else {
            ResourceUtil.setDrawable(translateCheck, AppConfig.prefs.display.isShowTransText ? R.drawable.ls_icon_lessontext_translate_on : R.drawable.ls_icon_lessontext_translate_off);
        }
    }


    public boolean isRecordGroupShown() {
        // Reflects only the group container's own visibility, not that of the layouts inside it.
        return recordGroup.getVisibility() == View.VISIBLE;
    }



    public void updateLayout(boolean isQuestion, String lessonId) {
        // Inverts the flag. updateLayout(true, id) hides the group and calls
        // updateTranslate(false, id), which hides translation. updateLayout(false, id) shows the
        // group and passes true as isQuestion.
        updateGroupVisibility(!isQuestion, lessonId);
    }
}
