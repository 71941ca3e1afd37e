/*
 * Shows a popup list of suggested remark texts and hands the tapped text to a listener. The popup
 * is both the data source and the row adapter for a RecyclerViewBinder: loadPage fetches remarks
 * from the remark service, and createViewHolder and bindViewHolder draw each string. The shared
 * remarks list is rebuilt on each successful response. Tapping a row reports its text and then
 * closes the popup.
 */
package app.lecture.popup;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import density.DensityUtils;

import adapter.SelectionAdapter;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.social.model.remark.RecommendRemarkListResponse;
import com.quanevan.service.social.model.remark.SRecommendRemark;
import com.quanevan.service.social.model.remark.eCommentType;
import com.quanevan.tyty.common.model.DataCallback;
import com.quanevan.tyty.common.model.ResponseException;
import com.quanevan.tyty.common.model.UserSelectable;
import com.quanevan.tyty.common.ui.base.RecyclerAdapterBase;
import com.quanevan.tyty.common.ui.base.RecyclerViewBinder;
import com.quanevan.tyty.common.ui.base.ViewHolderBase;
import com.quanevan.tyty.inst.R;

import java.util.ArrayList;
import java.util.List;

import resources.ResourceUtil;

public class CommentPopup extends PopupWindow implements SelectionAdapter<String, CommentPopup.RemarkViewHolder>, UserSelectable<String> {

    /**
     * Sizes are scaled by DensityUtils from the fixed values 288 and 228, and initView applies
     * them.
     */
    public final int popupWidth = DensityUtils.scaleWidth(288);
    public final int popupHeight = DensityUtils.scaleHeight(228);

    /**
     * The same list instance is cleared and refilled on every successful load, and that instance
     * is what the data callback receives.
     */
    private List<String> remarks = new ArrayList<>();
    private BaseActivity activity;
    private RecyclerViewBinder recyclerBinder;
    private OnRemarkSelectedListener listener;

    /**
     * Both fields are set before initView runs, because the click handler it installs and the
     * loading it starts read them.
     */
    public CommentPopup(BaseActivity activity, OnRemarkSelectedListener listener) {
        super(activity, null, R.style.common_dialog_style);

        this.activity = activity;
        this.listener = listener;
        initView();
    }

    private void initView() {
        View view = activity.getLayoutInflater().inflate(R.layout.layout_commect_content_pop, null);
        setContentView(view);
        setWidth(popupWidth);
        setHeight(popupHeight);
        setFocusable(true);
        setOutsideTouchable(false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerBinder = new RecyclerViewBinder<>(activity, recyclerView, null, 0, RecyclerView.VERTICAL);
        // This popup is passed in both roles, so loadPage supplies the rows and createViewHolder
        // and bindViewHolder build and fill them.
        recyclerBinder.setup(this, this, -1);

        recyclerBinder.setOnItemClickListener(new RecyclerAdapterBase.OnItemClickListener<String, RemarkViewHolder>() {
            @Override
            public void onItemClick(RemarkViewHolder remarkViewHolder, int position, String remark) {

                // With a null listener a tap does nothing, and the popup stays open because
                // dismiss is called only inside this check.
                if (null != listener) {
                    listener.onSelected(remark);
                    dismiss();
                }
            }
        });
        recyclerBinder.refresh();
    }

    @Override
    public void loadPage(int pageIndex, int pageSize, DataCallback<String> dataCallback) {

        // Only pageIndex and pageSize come from the caller. The comment type, the boolean and the
        // empty string are always the same.
        ServiceHub.remarkService.queryRemarks(pageIndex, pageSize, eCommentType.evaluate, false,"",new ResponseCallback<RecommendRemarkListResponse>(){

            @Override
            public void onResponse(RecommendRemarkListResponse response, Exception exception) {
                // On failure the callback gets a null list and a ResponseException that wraps the
                // response and the exception.
                if(ResponseChecker.checkActivityResponse(activity, response,exception, ResourceUtil.getString(R.string.description_get_remarks))) {
                    remarks.clear();
                    if(response.remarkCategorys !=null ){
                        // Only the first two categories are read. With three, the third is
                        // ignored. With one, the size check skips j = 1.
                        for(int j=0; j<2; j++){
                            if(j < response.remarkCategorys.size()){
                                SRecommendRemark sRecommendRemark = response.remarkCategorys.get(j);
                                if(sRecommendRemark!=null && sRecommendRemark.remarkList != null){
                                    for (int i=0;i<sRecommendRemark.remarkList.size();i++){
                                        String content = sRecommendRemark.remarkList.get(i).getContent();
                                        // Duplicate texts are kept once, at their first position.
                                        // If both categories contain "Good", it appears once, in
                                        // the first category's place.
                                        if(!remarks.contains(content)) {
                                            remarks.add(content);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The whole merged list is returned whatever pageIndex was requested.
                    dataCallback.onResult(remarks,null);
                }else {
                    dataCallback.onResult(null, new ResponseException(response, exception));
                }
            }
        });
    }

    @Override
    public RemarkViewHolder createViewHolder(ViewGroup parent, int itemViewType) {
        return new RemarkViewHolder(parent, itemViewType);
    }

    @Override
    public void bindViewHolder(RemarkViewHolder remarkViewHolder, int position, String remark) {

        remarkViewHolder.contentText.setText(remark);
    }

    /**
     * Inner row holder that inflates the item layout and keeps its single TextView for
     * bindViewHolder.
     */
    class RemarkViewHolder extends ViewHolderBase {
        TextView contentText;

        public RemarkViewHolder(ViewGroup parent, int viewType) {
            super(R.layout.item_comment_content_pop, parent, viewType);
            contentText = (TextView) findView(R.id.item_textView);
        }
    }

    /**
     * Receives the text of the tapped remark, just before the popup dismisses itself.
     */
    public interface OnRemarkSelectedListener {
        void onSelected(String remark);
    }
}
