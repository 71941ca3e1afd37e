/*
 * Shows a two-option picker for the point-read mode, saves the choice to AppContext.kidsSetting
 * and returns it to the calling activity. initContent reads the saved isNewReadPoint flag into
 * readPointType, shows the selector container and then calls initModeSelector. initModeSelector
 * puts two radio buttons into a RadioButtonGroup, whose listener updates readPointType and saves
 * the setting. A click on either preview container checks its radio and then calls
 * finishWithResult, which puts readPointType into the result Intent and closes the activity.
 */
package com.quanevan.tyty.inst.activity.main;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.LayoutRadioButton.RadioButtonGroup;
import com.quanevan.tyty.common.customView.RoundImageView;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.course.SelectRoomLayoutActivity;
import com.zhy.autolayout.AutoLinearLayout;

import resources.ResourceUtil;
import ui.base.BaseSubview;
import tracking.ClickTracker;

/**
 * 点读设置页面
 */
public class ReadPointModeSettingSubview extends BaseSubview implements View.OnClickListener {

    /**
     * New maps to kidsSetting.isNewReadPoint being true and Old to false; a value of this type is
     * what finishWithResult puts in the result Intent.
     */
    public enum ePointReadType {Old, New}

    private RadioButton newModeRadio;
    private RadioButton oldModeRadio;
    RadioButtonGroup<ePointReadType> modeSelector;
    /**
     * The current mode is seeded from the saved setting in initContent and changed only by the
     * selection listener, so finishWithResult sends whatever was last selected or saved.
     */
    private ePointReadType readPointType;

    public ReadPointModeSettingSubview(BaseActivity activity) {
        super(activity, R.layout.activity_point_read_setting_layout);
    }


    @Override
    protected void initContent() {
        // 获取历史设置
        readPointType = AppContext.kidsSetting.isNewReadPoint ? ePointReadType.New : ePointReadType.Old;
        // 设置可见
        AutoLinearLayout select = (AutoLinearLayout) findView(R.id.select_room_color_container);
        select.setVisibility(View.VISIBLE);
        // readPointType must be set before this call, since initModeSelector checks the radio that
        // matches it.
        initModeSelector();
    }

    private void initModeSelector() {
        // 绑定视图
        AutoLinearLayout newModeView = (AutoLinearLayout) findView(R.id.room_layout_container_0);
        AutoLinearLayout oldModeView = (AutoLinearLayout) findView(R.id.room_layout_container_1);
        newModeView.setOnClickListener(this);
        oldModeView.setOnClickListener(this);
        RoundImageView newModeImg = (RoundImageView) findView(R.id.room_layout_img_0);
        RoundImageView oldModeImg = (RoundImageView) findView(R.id.room_layout_img_1);
        newModeRadio = (RadioButton) findView(R.id.room_layout_radio_0);
        oldModeRadio = (RadioButton) findView(R.id.room_layout_radio_1);

        // 设置选择器
        modeSelector = new RadioButtonGroup<>();
        modeSelector.addButton(newModeRadio, ePointReadType.New);
        modeSelector.addButton(oldModeRadio, ePointReadType.Old);

        // Both enum values are handled: New sets the flag to true and Old sets it to false. Each
        // selection saves the setting at once rather than when the page closes.
        modeSelector.setOnSelectedListener(new RadioButtonGroup.OnSelectedListener<ePointReadType>() {
            @Override
            public void onSelected(ePointReadType value) {
                readPointType = value;

                // 保存选中的点读模式
                if (readPointType == ePointReadType.New) {
                    AppContext.kidsSetting.isNewReadPoint = true;
                    AppContext.kidsSetting.save();
                } else if (readPointType == ePointReadType.Old) {
                    AppContext.kidsSetting.isNewReadPoint = false;
                    AppContext.kidsSetting.save();
                }
            }
        });

        // 设置初始值
        ResourceUtil.loadImage(newModeImg, R.drawable.ls_ox_new_pointread_preview1);
        newModeRadio.setText(ResourceUtil.getString(R.string.button_pointread_sentence));
        ResourceUtil.loadImage(oldModeImg, R.drawable.ls_ox_old_pointread_preview);
        oldModeRadio.setText(ResourceUtil.getString(R.string.button_pointread_chapter));


        // The listener is already registered, so if the group reports programmatic checks, this
        // initial check saves the same value back unchanged.
        if (readPointType == ePointReadType.New) {
            newModeRadio.setChecked(true);
        } else if (readPointType == ePointReadType.Old) {
            oldModeRadio.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        ClickTracker.onClick(v);
        int i = v.getId();
        // Only the two containers register this listener; either click checks its radio and then
        // finishes, so the page closes on the first choice.
        if (i == R.id.room_layout_container_0) {
            newModeRadio.setChecked(true);
        } else if (i == R.id.room_layout_container_1) {
            oldModeRadio.setChecked(true);
        }
        finishWithResult();
    }

    public void finishWithResult() {
        Intent result = new Intent();
        result.putExtra(SelectRoomLayoutActivity.I, readPointType);
        getActivity().setResult(BaseActivity.RESULT_OK, result);
        getActivity().finish();
    }
}
