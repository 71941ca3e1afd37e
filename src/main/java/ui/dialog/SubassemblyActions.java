package ui.dialog;

import android.widget.ImageView;
import android.widget.TextView;

import com.quanevan.service.apppages.model.NextLectureInfo;
import com.quanevan.service.apppages.model.SubassemblyBean;
import com.quanevan.service.apppages.model.eMainItemActionType;
import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.social.model.SShare;

/**
 * 抽出来的公共接口，方便后期不同首页调用
 */
public interface SubassemblyActions {

    /**
     * 刷新
     */
    void refresh();

    /**
     * 获得下节课
     */
    void loadNextLecture(ResponseCallback<NextLectureInfo> callback);

    /**
     * 分享
     */
    void share(SShare share);

    /**
     * 是否是需要显示的模块
     */
    boolean isVisibleFor(SubassemblyBean bean);

    /**
     * 是否有对应权限
     */
    boolean isActionAvailable(eMainItemActionType type);

    /**
     * 设置图标
     */
    void bindIcon(SubassemblyBean item, TextView textView, ImageView imageView);

    /**
     * 设置文字
     */
    void bindText(SubassemblyBean item, TextView textView);

    /**
     * 设置副标题
     */
    void bindSubtitle(TextView view);

    /**
     * 设置返回三个int的回调
     */
    void setTripleCallback(IntTripleCallback callback);

    /**
     * 设置返回int的回调
     */
    void setResultCallback(IntResultCallback callback);
}
