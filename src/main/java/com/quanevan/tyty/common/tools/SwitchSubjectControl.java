/*
 * Drives the subject switch through one controller shared by the whole process. attach resets the
 * state for a page, adds a translucent label with the current subject name to the given parent,
 * and registers a lifecycle watcher the first time only, so the page's references are dropped when
 * it is destroyed. bindTrigger swaps that label for a view of the page. A tap refreshes the
 * profile and lists the subjects of the campus holding the current institution code. Picking
 * another subject calls switchSubject, stores the new auth and code, relabels the button and
 * notifies the listener.
 */
package com.quanevan.tyty.common.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.global.GlobalConfig;
import com.quanevan.service.user.model.SCampus;
import com.quanevan.service.user.model.SSubject;
import com.quanevan.tyty.common.R;
import com.quanevan.tyty.common.app.AppContext;

import java.util.ArrayList;
import java.util.List;

import resources.ResourceUtil;

/**
 * Lets the user switch the subject (学科) of his campus from a page: a small button showing the
 * current subject is put on the page (or a view of the page is bound as the trigger); a tap lists
 * the campus's subjects, and picking another signs in to it.
 */
public class SwitchSubjectControl {
    /**
     * An eager singleton; its fields describe only the page attached last.
     */
    private static final SwitchSubjectControl instance = new SwitchSubjectControl();

    /** The pages that offer the switch. */
    public enum eActionType {
        SchoolMoment
    }

    /**
     * The state of the attached page. attach replaces it, and activity, button, trigger and
     * listener are cleared when that page is destroyed.
     */
    private Activity activity;
    private eActionType actionType;
    private TextView floatingButton;
    private View trigger;
    private SubjectSwitchCallback listener;
    private Application.ActivityLifecycleCallbacks pageWatch;

    public static SwitchSubjectControl getInstance() {
        return instance;
    }

    /** Puts the switch button on parent (the page's root); a later attach moves it. */
    public SwitchSubjectControl attach(Activity activity, View parent, eActionType actionType) {
        // The old button is taken off its old page first, so a second attach moves the button
        // rather than leaving a copy behind.
        removeFloatingButton();
        this.activity = activity;
        watchPage(activity);
        this.actionType = actionType;
        this.trigger = null;
        // An earlier page's trigger and listener are dropped, so the listener must be set again
        // after each attach.
        this.listener = null;
        if (parent instanceof ViewGroup) {
            floatingButton = new TextView(activity);
            // 8dp in pixels. At density 3.0 the padding is 24px left and right and 12px top and
            // bottom.
            int pad = Math.round(8 * activity.getResources().getDisplayMetrics().density);
            floatingButton.setPadding(pad, pad / 2, pad, pad / 2);
            // Black at alpha 0x99 (about 60% opaque), behind white text.
            floatingButton.setBackgroundColor(0x99000000);
            floatingButton.setTextColor(0xFFFFFFFF);
            floatingButton.setOnClickListener(this::onTriggerClick);
            // Inside a FrameLayout the button sits in the top-end corner; in other parents it gets
            // plain wrap-content params and the parent decides where it goes.
            ViewGroup.LayoutParams lp = parent instanceof FrameLayout
                    ? new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END)
                    : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ((ViewGroup) parent).addView(floatingButton, lp);
        }
        // This runs even when parent is not a ViewGroup; then no button exists and only actionType
        // is stored.
        update(actionType);
        return this;
    }

    /** The given view opens the subject list instead of the switch button. */
    public void bindTrigger(View view) {
        // The floating button is removed, so only the bound view opens the list; a null view
        // leaves no trigger at all.
        removeFloatingButton();
        trigger = view;
        if (view != null) {
            view.setOnClickListener(this::onTriggerClick);
        }
    }

    public void setOnSubjectChangedListener(SubjectSwitchCallback listener) {
        this.listener = listener;
    }

    /** Shows the subject the user is in now. */
    public void update(eActionType actionType) {
        this.actionType = actionType;
        if (floatingButton != null) {
            // The name is read from the session on each call. An empty or null name hides the
            // button (GONE), so no empty box shows.
            String name = AppContext.session.getCurrentSubject().getSubjectName();
            floatingButton.setText(name == null ? "" : name);
            floatingButton.setVisibility(TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE);
        }
    }

    private void removeFloatingButton() {
        // The parent check covers a button that was already detached from its page.
        if (floatingButton != null && floatingButton.getParent() instanceof ViewGroup) {
            ((ViewGroup) floatingButton.getParent()).removeView(floatingButton);
        }
        floatingButton = null;
    }

    /** Lets go of the page and its views once the attached page is destroyed. */
    private void watchPage(Activity page) {
        // Only the first attach registers. Later pages are covered by the same callbacks, because
        // these compare against the activity field at the moment a page is destroyed.
        if (pageWatch != null) {
            return;
        }
        pageWatch = new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) { }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) {
                // Only the attached page's destruction clears the state; other pages closing leave
                // it alone.
                if (a == activity) {
                    removeFloatingButton();
                    activity = null;
                    trigger = null;
                    listener = null;
                }
            }
        };
        // Registered with the Application, which reports the lifecycle of every activity, not only
        // this page's.
        page.getApplication().registerActivityLifecycleCallbacks(pageWatch);
    }

    private void onTriggerClick(View v) {
        // The page is copied to a local, so the async callbacks keep using it even if activity is
        // cleared in the meantime.
        Activity host = activity;
        if (host == null) {
            return;
        }
        // The campuses and their subjects come with the user's profile.
        AppContext.session.updateMyProfile((response, e) -> {
            // On false from ResponseChecker.check, which is given the switch-subject message,
            // nothing more happens.
            if (!ResponseChecker.check(host, response, e, ResourceUtil.getString(R.string.message_tst_switch_subject))) {
                return;
            }
            List<SSubject> subjects = subjectsOfCurrentCampus(response.schoolsAndCourses);
            // With fewer than two subjects there is nothing to switch to, so no dialog shows.
            if (subjects.size() < 2) {
                return;
            }
            String current = GlobalConfig.current.account.institutionCode;
            String[] titles = new String[subjects.size()];
            // Stays -1 when no subject matches the current institution code, and the list then
            // shows with nothing ticked. With duplicate instIds, the last match is ticked.
            int checked = -1;
            for (int i = 0; i < titles.length; i++) {
                titles[i] = subjects.get(i).title;
                if (TextUtils.equals(subjects.get(i).instId, current)) {
                    checked = i;
                }
            }
            int currentIndex = checked;
            new AlertDialog.Builder(host)
                    .setSingleChoiceItems(titles, checked, (dialog, which) -> {
                        dialog.dismiss();
                        // Picking the ticked subject again only closes the dialog. When checked is
                        // -1, any pick switches.
                        if (which != currentIndex) {
                            switchTo(host, subjects.get(which));
                        }
                    })
                    .setNegativeButton(R.string.button_q_xiao, null)
                    .show();
        });
    }

    /**
     * Gives all subjects of the first campus that holds a subject for the current code (getSubject
     * is non-null), or an empty list when no campus does or campuses is null.
     */
    private static List<SSubject> subjectsOfCurrentCampus(List<SCampus> campuses) {
        List<SSubject> subjects = new ArrayList<>();
        if (campuses == null) {
            return subjects;
        }
        String current = GlobalConfig.current.account.institutionCode;
        for (SCampus campus : campuses) {
            if (campus != null && campus.getSubject(current) != null) {
                subjects.addAll(campus.courses);
                return subjects;
            }
        }
        return subjects;
    }

    private void switchTo(Activity host, SSubject subject) {
        // The request names the chosen subject's domain, institution id and server id.
        ServiceHub.instService.switchSubject(subject.domain, subject.instId, subject.serverId, (response, e) -> {
            if (!ResponseChecker.check(host, response, e, ResourceUtil.getString(R.string.message_tst_switch_subject))) {
                return;
            }
            // The new auth is stored first, then the chosen instId becomes the current institution
            // code and the config is saved.
            AppContext.session.applyAuth(response);
            GlobalConfig.current.account.institutionCode = subject.instId;
            GlobalConfig.save();
            // Relabels the button with the stored actionType; the listener then gets the chosen
            // instId and title.
            update(actionType);
            if (listener != null) {
                listener.onSubjectChanged(new SubjectSwitchCallback.Subject(subject.instId, subject.title));
            }
        });
    }
}
