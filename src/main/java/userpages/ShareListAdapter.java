/*
 * Supplies views and binding for a list of shares. createView inflates a ShareHolder through the
 * held activity. bindCell fills the snapshot, title, author line and an optional coloured
 * content-type tag. Flags fixed at construction decide whether the author line and the type tag
 * show. When a share is bound to several users, the author line shows one shared label, and
 * tapping it toasts every name. createView needs the activity, so it must run before
 * clearActivity.
 */
package userpages;

import app.common.ToastUtils;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.social.model.ContentBindUser;
import com.quanevan.service.social.model.SShare;
import com.quanevan.tyty.inst.R;

import holders.ShareHolder;

import java.util.List;

import listcells.SelectableCell;

import paging.PageLoader;

import tracking.ClickTracker;

import resources.ResourceUtil;
import uitools.ShapeHelper;

import util.NicknameUtils;

public class ShareListAdapter implements PageLoader<SShare> {
    private boolean showAuthor;
    /**
     * Stays false with the two-argument constructor, so the type tag is then always hidden.
     */
    private boolean showContentType;
    private Activity activity;

    public ShareListAdapter(Activity activity, boolean showAuthor) {
        this.showAuthor = showAuthor;
        this.activity = activity;
    }

    public void clearActivity() {
        if (activity != null) {
            activity = null;
        }
    }

    public ShareListAdapter(Activity activity, boolean showAuthor, boolean showContentType) {
        this.showAuthor = showAuthor;
        this.showContentType = showContentType;
        this.activity = activity;
    }

    @Override
    public Class<?> getCellClass() {
        return ShareHolder.class;
    }

    @Override
    public View createView(ViewGroup parent) {
        return ShareHolder.createView(activity.getLayoutInflater(), parent);
    }

    /**
     * Uses INVISIBLE rather than GONE, so the icon keeps its space and the row layout does not
     * shift.
     */
    public void setCellIconVisible(View cellView, boolean visible) {
        ShareHolder holder = (ShareHolder) cellView.getTag();
        holder.iconView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void bindCell(int index, View cellView, SShare data) {
        ShareHolder holder = (ShareHolder) cellView.getTag();
        holder.setSnapshot(data.snapshotUrl);
        holder.authorView.setVisibility(showAuthor ? View.VISIBLE : View.GONE);
        holder.reset();
        if (showAuthor) {
            String displayName = NicknameUtils.getDisplayName(data.user);
            holder.authorView.setText(displayName);
        }
        holder.titleView.setText(data.title);
        // Clears a listener left on a recycled view by an earlier binding; only the multi-user
        // branch below sets one again.
        holder.authorView.setOnClickListener(null);

        // With no bound users, the share's own user name is kept. With more than one, a shared
        // label is shown and a tap lists everyone. With exactly one, that user's name is shown.
        // The last two branches set text even when showAuthor is false; the view is GONE then.
        if (data.contentBindUsers == null || data.contentBindUsers.size() == 0) {
            if (showAuthor) {
                holder.authorView.setText(NicknameUtils.getDisplayName(data.user));
            }
        } else if (data.contentBindUsers.size() > 1) {
            holder.authorView.setText(ResourceUtil.getString(R.string.szjy_content_lhcz));
            holder.authorView.setOnClickListener(v -> onShareUsersClick(data, holder, v));
        } else {
            holder.authorView.setText(NicknameUtils.getDisplayName(data.contentBindUsers.get(0).toSUser()));
        }

        // The null check covers holders whose layout has no type tag; with the flag off, an
        // existing tag is hidden instead.
        if (showContentType && holder.typeTag != null) {
            holder.typeTag.setVisibility(View.VISIBLE);
            eContentType contentType = data.contentType;
            if (contentType == eContentType.EduStory) {
                // In each pair, the second colour string is the first with a 4C alpha byte added
                // (76 of 255). Agc and CustomAnswer share one tag, as do AgcShow and EduShow, and
                // any other type hides it.
                holder.typeTag.setBackground(ShapeHelper.create(1, 6, -1, "#229D1A", "#4C229D1A"));
                holder.typeTag.setText(ResourceUtil.getString(R.string.szjy_record));
                holder.typeTag.setTextColor(Color.parseColor("#229D1A"));
            } else if (contentType == eContentType.Agc || contentType == eContentType.CustomAnswer) {
                holder.typeTag.setBackground(ShapeHelper.create(1, 6, -1, "#EEAA12", "#4CEEAA12"));
                holder.typeTag.setText(ResourceUtil.getString(R.string.szjy_create));
                holder.typeTag.setTextColor(Color.parseColor("#EEAA12"));
            } else if (contentType == eContentType.Dubbing) {
                holder.typeTag.setBackground(ShapeHelper.create(1, 6, -1, "#3B8CFF", "#4C3B8CFF"));
                holder.typeTag.setText(ResourceUtil.getString(R.string.szjy_dub));
                holder.typeTag.setTextColor(Color.parseColor("#3B8CFF"));
            } else if (contentType == eContentType.AgcShow || contentType == eContentType.EduShow) {
                holder.typeTag.setBackground(ShapeHelper.create(1, 6, -1, "#FF5941", "#4CFF5941"));
                holder.typeTag.setText(ResourceUtil.getString(R.string.szjy_explain));
                holder.typeTag.setTextColor(Color.parseColor("#FF5941"));
            } else {
                holder.typeTag.setVisibility(View.GONE);
            }
        } else if (holder.typeTag != null) {
            holder.typeTag.setVisibility(View.GONE);
        }
    }

    /**
     * Takes the holder only to get a Context for the toast; the click is tracked before any check.
     */
    private static void onShareUsersClick(SShare data, ShareHolder holder, View v) {
        ClickTracker.onClick(v);
        // When no bound users remain, the tap is only tracked and no toast appears.
        if (data == null || data.contentBindUsers == null || data.contentBindUsers.size() == 0) {
            return;
        }
        StringBuilder names = new StringBuilder();
        for (ContentBindUser info : data.contentBindUsers) {
            // The separator goes in whenever the builder already has text. For example, users A, B
            // and C give "A、B、C". If the leading display names are empty, no separator comes
            // before the next one.
            if (!TextUtils.isEmpty(names.toString())) {
                names.append("、");
            }
            names.append(NicknameUtils.getDisplayName(info.toSUser()));
        }
        ToastUtils.show(holder.authorView.getContext(), names.toString(), Toast.LENGTH_LONG);
    }

    @Override
    public void setCellVisible(View cellView, boolean isVisible) {
        // Only SelectableCell tags are toggled; any other tag is left alone.
        if (cellView.getTag() instanceof SelectableCell) {
            SelectableCell cell = (SelectableCell) cellView.getTag();
            cell.setVisible(isVisible);
        }
    }
}
