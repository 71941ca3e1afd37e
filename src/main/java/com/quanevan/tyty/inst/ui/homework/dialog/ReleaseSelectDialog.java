/*
 * Shows a floating choice of three ways to start a release and reports the pick to a
 * ReleaseActionListener. Each of the three areas tracks the click, plays the click sound, logs an
 * event named after one of the type labels and calls its listener method. Picking does not close
 * the dialog; only the close button does.
 */
package com.quanevan.tyty.inst.ui.homework.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.common.app.CommonApp;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;
import com.zhy.autolayout.AutoConstraintLayout;
import com.zhy.autolayout.AutoLinearLayout;

import app.schedule.DialogActivityBase;
import tracking.ClickTracker;
import display.ActivityTracker;

public class ReleaseSelectDialog extends DialogActivityBase {

    private ImageView closeButton;

    /**
     * Optional; with none set, taps are only tracked and logged.
     */
    private ReleaseActionListener listener;
    private BaseActivity hostActivity;

    private AutoLinearLayout createLayout;
    private AutoConstraintLayout createLayout2;
    private AutoLinearLayout templateLayout;

    private TextView typeOneText;
    private TextView typeTwoText;
    private TextView typeThreeText;

    /**
     * Registers the host as the dialog's owner activity and also keeps it in hostActivity.
     */
    public ReleaseSelectDialog(BaseActivity context) {
        super(context);
        setOwnerActivity(context);
        this.hostActivity = context;
    }

    /**
     * Pairs each area with a label and a callback: layout_create logs typeThreeText and calls
     * onCreateSelected, layout_create2 logs typeOneText and calls onTypeOneSelected, and
     * layout_my_template_library logs typeTwoText and calls onTemplateLibrarySelected.
     */
    private void bindViews() {
        closeButton = findViewById(R.id.dialog_class_sn_close_btn);

        createLayout = findViewById(R.id.layout_create);
        createLayout2 = findViewById(R.id.layout_create2);
        templateLayout = findViewById(R.id.layout_my_template_library);
        typeOneText = findViewById(R.id.tv_type_one);
        typeTwoText = findViewById(R.id.tv_type_two);
        typeThreeText = findViewById(R.id.tv_type_three);
        createLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.onClick(v);
                AppContext.clickSound.play();
                CommonApp.instance.eventLogger.logEvent(getHostActivity(), typeThreeText.getText().toString());
                if (listener != null) {
                    listener.onCreateSelected();
                }
            }
        });
        createLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.onClick(v);
                AppContext.clickSound.play();
                CommonApp.instance.eventLogger.logEvent(getHostActivity(), typeOneText.getText().toString());
                if (listener != null) {
                    listener.onTypeOneSelected();
                }
            }
        });
        templateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.onClick(v);
                AppContext.clickSound.play();
                CommonApp.instance.eventLogger.logEvent(getHostActivity(), typeTwoText.getText().toString());
                if (listener != null) {
                    listener.onTemplateLibrarySelected();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFloatingWindow(true);
        super.onCreate(savedInstanceState);
        // The content view has to be set before bindViews and bindCloseButton look up their views.
        setContentView(R.layout.dialog_selected_release_activity);
        ActivityTracker.attach(this);
        bindViews();
        bindCloseButton();
    }

    private void bindCloseButton() {
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClickTracker.onClick(v);
                close();
            }
        });
    }

    public void setListener(ReleaseActionListener listener) {
        this.listener = listener;
    }

    /**
     * One method per area; the host decides whether to close the dialog after a pick.
     */
    public interface ReleaseActionListener {
        void onTypeOneSelected();

        void onTemplateLibrarySelected();

        void onCreateSelected();
    }
}
