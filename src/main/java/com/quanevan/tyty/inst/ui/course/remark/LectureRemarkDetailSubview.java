/*
 * Edits one lecture remark: a star rating for each performance item plus free text. initView wires
 * the views and calls load, which either fetches a single student's existing remark or falls back
 * to the default template. setTemplate replaces the items from any template. Both paths end in
 * bindContent, which rebuilds the rating rows from the shared RemarkData. submit checks the
 * ratings, copies the text and the parameter fields into the content, and sends a create or update
 * request depending on isNew. On success it posts event 190 on the app event bus and finishes the
 * activity.
 */
package com.quanevan.tyty.inst.ui.course.remark;

import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.course.LectureRemarkContent;
import com.quanevan.service.social.model.course.SLectureRemarkArgu;
import com.quanevan.service.social.model.course.SLectureRemarkContentArgu;
import com.quanevan.service.social.model.course.SRemarkTemplate;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.CustomRatingBar;
import com.quanevan.tyty.inst.R;

import app.common.ToastUtils;
import resources.ResourceUtil;
import ui.base.BaseSubview;

/**
 * 给一节课的学员写点评：各项课堂表现打星、写文字，再提交。单个学员时先取他已有的点评，
 * 没有就用默认模板；批量时用默认模板。选了别的模板（setTemplate）就换成那个模板的各项。
 * 提交成功后发事件 190，关闭界面。
 */
public class LectureRemarkDetailSubview extends BaseSubview<Object, Object> {
    /**
     * Event id posted on AppContext's event bus after a successful submit.
     */
    private static final int EVENT_REMARK_CHANGED = 190;

    private final LectureRemarkDetailActivity.RemarkParameter parameter;
    private final RemarkData remark = new RemarkData();
    /** 还没有点评记录，提交时新建。 */
    private boolean isNew = true;
    private LinearLayout vdoingList;
    private EditText remarkEdit;

    public LectureRemarkDetailSubview(BaseActivity activity, LectureRemarkDetailActivity.RemarkParameter parameter) {
        super(activity, R.layout.area_g1_remark_detail);
        this.parameter = parameter;
    }

    @Override
    protected void initView() {
        TextView title = findView(R.id.g1_remark_title);
        // Prefers the student's name; without one it shows the lecture title, and an empty string
        // when there is no lecture either.
        title.setText(parameter.userName != null ? parameter.userName : (parameter.lecture != null ? parameter.lecture.title : ""));
        vdoingList = findView(R.id.g1_remark_vdoings);
        remarkEdit = findView(R.id.g1_remark_text);
        Button submit = findView(R.id.g1_remark_submit);
        submit.setOnClickListener(v -> submit());
        load();
    }

    private void load() {
        String lectureId = String.valueOf(parameter.lecture.id);
        // A non-empty userId means a single student; an empty or null userId means a batch remark,
        // which starts from the default template.
        if (!TextUtils.isEmpty(parameter.userId)) {
            showLoading();
            ServiceHub.courseService.getLectureRemark(lectureId, parameter.userId, (response, e) -> {
                hideLoading();
                // Any failure or missing record falls through to the default template, so a
                // student with no remark yet gets a fresh form.
                if (ResponseChecker.check(getActivity(), response, e, "", false, true) && response.record != null) {
                    // Marks an update: submit will build an update request from this record
                    // instead of creating a new one.
                    isNew = false;
                    remark.setContent(response.record);
                    bindContent();
                } else {
                    loadDefaultTemplate();
                }
            });
        } else {
            loadDefaultTemplate();
        }
    }

    private void loadDefaultTemplate() {
        // Reset here so that a failed lookup for a single student still submits as a new remark.
        isNew = true;
        ServiceHub.courseService.getDefaultTemplate(null, (response, e) -> {
            if (ResponseChecker.check(getActivity(), response, e) && response.template != null) {
                setTemplate(response.template);
            }
        });
    }

    /** 换成这个模板的各项（星级清零）。 */
    public void setTemplate(SRemarkTemplate template) {
        LectureRemarkContent content = remark.getContent();
        content.setVdoings(template);
        // Carried into SLectureRemarkArgu on the update path in submit.
        content.hasUpdTemplate = true;
        bindContent();
    }

    private void bindContent() {
        // setTemplate may run before initView has found the views; then only the content changes,
        // and the rows appear on the next bindContent.
        if (vdoingList == null) {
            return;
        }
        LectureRemarkContent content = remark.getContent();
        // Rows are rebuilt from scratch, so repeated calls do not duplicate them.
        vdoingList.removeAllViews();
        if (content.vdoings != null) {
            for (SRemarkTemplate.VdoingsBean item : content.vdoings) {
                VdoItemHolder holder = new VdoItemHolder(R.layout.item_vdoing_cell_smart, vdoingList, 0);
                holder.titleText.setText(item.vdoingTitle);
                holder.ratingBar.setStar(item.score, false);
                holder.ratingBar.setOnRatingListener(new CustomRatingBar.OnRatingListener() {
                    @Override
                    public void onRatingChanged(Object view, int rating) {
                        // Each star change writes straight into the content's item, so submit
                        // reads the ratings from the content without walking the views.
                        item.score = rating;
                    }
                });
                vdoingList.addView(holder.itemView);
            }
        }
        // Replaces whatever is typed with content.content, which holds only text loaded from a
        // record or saved by setRemarkText.
        remarkEdit.setText(content.content);
    }

    private void submit() {
        LectureRemarkContent content = remark.getContent();
        // When emptyVdoing reports an unrated state, a toast is shown and nothing is sent.
        if (content.emptyVdoing()) {
            ToastUtils.show(getActivity(), ResourceUtil.getString(R.string.message_tst_set_score_first));
            return;
        }
        remark.setRemarkText(remarkEdit.getText().toString());
        // The parameter fills in ids and flags on the content before the request is built from
        // them.
        parameter.fillArgu(content);
        SLectureRemarkContentArgu record = new SLectureRemarkContentArgu();
        SLectureRemarkArgu argu;
        // A new remark sends the student ids, attend type and all-remark flag; an update sends
        // only hasUpdTemplate. In both cases the record carries the content.
        if (isNew) {
            argu = new SLectureRemarkArgu(content.studentIds, content.studentId, content.attendType, content.isHasAllRemark);
            record.addFromContent(content);
        } else {
            argu = new SLectureRemarkArgu(content.hasUpdTemplate);
            record.updateFromContent(content);
        }
        argu.setRecord(record);
        showLoading();
        // isNew is also passed to the service, which uses it to pick create or update.
        ServiceHub.courseService.submitLectureRemark(argu, isNew, (response, e) -> {
            hideLoading();
            if (ResponseChecker.check(getActivity(), response, e)) {
                ToastUtils.show(getActivity(), ResourceUtil.getString(R.string.g1_remark_done));
                AppContext.instance.eventBus.post(EVENT_REMARK_CHANGED, null);
                getActivity().finish();
            }
        });
    }
}
