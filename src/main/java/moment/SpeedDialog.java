/*
 * Shows the moments of one target in a ListView, fetching one page from CommunityService each time
 * refresh runs. Refresh runs when the views are first set up, after a successful post, and
 * whenever it is called directly. The moments list is also the adapter's backing list, so refresh
 * clears and refills it in place and then notifies the adapter. createMoment asks for text in a
 * dialog, posts the trimmed text under the current target id, target type and moment type, and
 * refreshes on success.
 */
package moment;

import android.app.AlertDialog;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.community.CommunityService;
import com.quanevan.service.community.model.SMoment;
import com.quanevan.service.community.model.eMomentType;
import com.quanevan.service.community.model.eTargetType;
import com.quanevan.tyty.inst.R;

import java.util.ArrayList;
import java.util.List;

import ui.base.BaseSubview;

/**
 * 一个对象（如机构）的动态列表页：从服务端载入最新的动态，可发布新动态。列表为空时显示"暂无动态"。
 */
public class SpeedDialog extends BaseSubview {
    /**
     * Passed to getMoments together with the start offset 0, as the size of the one page that is
     * requested.
     */
    static final int PAGE_SIZE = 20;
    /** 动态所属对象的 id（如机构 id） */
    private String targetId;
    /**
     * Set once in the constructor; of the request parameters, only targetId can change later.
     */
    private final eMomentType momentType;
    private final eTargetType targetType;
    /**
     * The adapter is given this same list, so it is only changed in place and never reassigned.
     */
    private final List<SMoment> moments = new ArrayList<>();
    private ArrayAdapter<SMoment> adapter;

    public SpeedDialog(BaseActivity activity, String targetId, eMomentType momentType, eTargetType targetType) {
        super(activity, R.layout.area_d2_moment_list);
        this.targetId = targetId;
        this.momentType = momentType;
        this.targetType = targetType;
    }

    @Override
    protected void initViews() {
        // The first load starts as soon as the views exist.
        refresh();
    }

    /** 换成另一个对象（如切换科目后的机构），下次载入和发布都用它。 */
    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    /** 重新载入列表（第一页）。 */
    public void refresh() {
        ListView list = (ListView) findView(R.id.d2_moment_list);
        // When findView gives no list, nothing is set up and nothing is loaded.
        if (list == null) {
            return;
        }
        // The adapter is created only once; later refreshes reuse it and only fetch the data
        // again.
        if (adapter == null) {
            adapter = new ArrayAdapter<SMoment>(getHostActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, moments) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // super.getView inflates simple_list_item_2 and puts the item's toString into
                    // text1; the lines below overwrite text1 and text2.
                    View view = super.getView(position, convertView, parent);
                    SMoment moment = getItem(position);
                    ((TextView) view.findViewById(android.R.id.text1)).setText(moment.content);
                    ((TextView) view.findViewById(android.R.id.text2)).setText((moment.userName == null ? "" : moment.userName)
                            + "  " + DateFormat.format("yyyy-MM-dd HH:mm", moment.createTime));
                    return view;
                }
            };
            list.setAdapter(adapter);
        }
        // Offset 0 always asks for the newest page, and a successful reply replaces the whole
        // list.
        CommunityService.instance.getMoments(targetId, targetType, momentType, 0, PAGE_SIZE, (response, e) -> {
            // A reply that arrives after the host is gone is dropped. A failed check returns
            // before the list is touched, so the old rows stay on screen.
            if (getHostActivity() == null || getHostActivity().isDestroyed()
                    || !ResponseChecker.check(getHostActivity(), response, e, getStringRes(R.string.d2_moment_load))) {
                return;
            }
            // Clearing first makes a refresh replace the rows instead of appending to them; a null
            // moments field leaves the list empty.
            moments.clear();
            if (response.moments != null) {
                moments.addAll(response.moments);
            }
            adapter.notifyDataSetChanged();
            // With zero moments the empty view is shown; with one or more it is set to GONE.
            findView(R.id.d2_moment_empty).setVisibility(moments.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }

    /** 发布一条动态：输入文字，发布后重新载入列表。 */
    public void createMoment() {
        // A new input is built on each call, so every dialog starts blank.
        EditText input = new EditText(getHostActivity());
        input.setHint(R.string.d2_moment_hint);
        new AlertDialog.Builder(getHostActivity())
                .setTitle(R.string.d2_moment_create)
                .setView(input)
                .setNegativeButton(R.string.d2_moment_cancel, null)
                .setPositiveButton(R.string.d2_moment_post, (dialog, which) ->
                        CommunityService.instance.createMoment(targetId, targetType, momentType, input.getText().toString().trim(),
                                (response, e) -> {
                                    // Only a successful post reloads the list; after a failure
                                    // nothing is retried and the typed text is not kept.
                                    if (ResponseChecker.check(getHostActivity(), response, e, getStringRes(R.string.d2_moment_create))) {
                                        showToast(getStringRes(R.string.d2_moment_posted));
                                        refresh();
                                    }
                                }))
                .show();
    }
}
