package moment;

import android.view.View;
import android.widget.ListView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.community.model.eMomentType;
import com.quanevan.service.community.model.eTargetType;
import com.quanevan.tyty.inst.R;

import ui.base.BaseSubview;

/**
 * 一个对象（如机构）的动态列表页。列表为空时显示"暂无动态"。
 * 动态的载入和发布没有服务端接口，列表只显示空状态，发布时提示暂不可用。
 */
public class SpeedDialog extends BaseSubview {
    /** 动态所属对象的 id（如机构 id） */
    private final String targetId;
    private final eMomentType momentType;
    private final eTargetType targetType;

    public SpeedDialog(BaseActivity activity, String targetId, eMomentType momentType, eTargetType targetType) {
        super(activity, R.layout.area_d2_moment_list);
        this.targetId = targetId;
        this.momentType = momentType;
        this.targetType = targetType;
    }

    @Override
    protected void initViews() {
        refresh();
    }

    /** 重新显示列表。 */
    public void refresh() {
        ListView list = (ListView) findView(R.id.d2_moment_list);
        View empty = findView(R.id.d2_moment_empty);
        if (list == null || empty == null) {
            return;
        }
        boolean hasMoments = list.getAdapter() != null && !list.getAdapter().isEmpty();
        empty.setVisibility(hasMoments ? View.GONE : View.VISIBLE);
    }

    /** 发布一条动态。 */
    public void createMoment() {
        showToast(getStringRes(R.string.d2_moment_create_unavailable));
    }
}
