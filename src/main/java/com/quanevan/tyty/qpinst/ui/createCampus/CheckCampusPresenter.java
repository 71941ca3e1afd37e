package com.quanevan.tyty.qpinst.ui.createCampus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.quanevan.common.UI.base.BasePresenter;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.user.model.AuthResponse;
import com.quanevan.tyty.common.customView.LoadingDialog.ShowPercentProgress;
import com.quanevan.tyty.inst.R;

import app.common.ToastUtils;
import mvp.CampusView;
import resources.ResourceUtil;

/**
 * Behind the campus screens (CheckCampusInfoActivity_H / _V): reads what the screen was opened
 * with, uploads the logo, and creates the campus with the name and logo entered. The login flow
 * opens it with need-check for the campus its profile lists as being created.
 */
public class CheckCampusPresenter<V extends CampusView> extends BasePresenter<V> {
    private String instCode;
    private boolean needCheck;
    private String campusName = "";
    private String logoUrl;

    /** Reads the extras the screens' launch methods put; a missing need-check extra means false. */
    public void parseIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        instCode = intent.getStringExtra(CheckCampusInfoActivity_H.Companion.getInstCodeKey());
        needCheck = intent.getBooleanExtra(CheckCampusInfoActivity_H.Companion.getNeedCheckKey(), false);
    }

    public String getInstCode() {
        return instCode;
    }

    public boolean isNeedCheck() {
        return needCheck;
    }

    /** The campus name as typed (already trimmed by the screen). */
    public void onNameChanged(String name) {
        campusName = name == null ? "" : name;
    }

    /**
     * Uploads the picture at path with a percent box, then shows it as the logo. A failed upload
     * keeps the former logo and says so.
     */
    public void uploadLogo(String path) {
        V view = getView();
        if (view == null || TextUtils.isEmpty(path)) {
            return;
        }
        ShowPercentProgress progress = view.createProgressDialog();
        progress.show();
        ServiceHub.uploadService.uploadImage(path, progress.getUploadListener(), (success, url) -> {
            progress.dismiss();
            V current = getView();
            if (current == null) {
                return;
            }
            if (success && !TextUtils.isEmpty(url)) {
                logoUrl = url;
                current.onLogoUploaded(url);
            } else {
                ToastUtils.show(contextOf(current), ResourceUtil.getString(R.string.message_tst_pic_upload_fail_try_later));
            }
        });
    }

    /**
     * Creates the campus with the name entered and the uploaded logo (if any). The screen shows its
     * waiting state meanwhile; once created, the answer's session goes to onAuthSuccess. An empty
     * name asks for one and sends nothing.
     */
    public void submit() {
        V view = getView();
        if (view == null) {
            return;
        }
        String name = TextUtils.isEmpty(campusName) ? view.getCampusName() : campusName;
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(contextOf(view), ResourceUtil.getString(R.string.message_tst_input_name));
            return;
        }
        view.showLoading();
        ServiceHub.instService.createCampus(instCode, name, logoUrl, (AuthResponse response, Exception e) -> {
            V current = getView();
            if (current == null) {
                return;
            }
            if (ResponseChecker.check(contextOf(current), response, e)) {
                current.onAuthSuccess(response);
            } else {
                current.hideLoading();
                showForm(current);
            }
        });
    }

    /** The screens' showLoading swaps the form for the waiting state; a refusal swaps it back. */
    private static void showForm(CampusView view) {
        if (view instanceof Activity) {
            Activity screen = (Activity) view;
            for (int id : new int[]{R.id.header_base_container, R.id.create_layout}) {
                View shown = screen.findViewById(id);
                if (shown != null) {
                    shown.setVisibility(View.VISIBLE);
                }
            }
            View waiting = screen.findViewById(R.id.loading_layout);
            if (waiting != null) {
                waiting.setVisibility(View.GONE);
            }
        }
    }

    private static Context contextOf(CampusView view) {
        return view instanceof Context ? (Context) view : null;
    }
}
