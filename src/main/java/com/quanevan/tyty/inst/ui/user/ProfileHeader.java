/*
 * Holds references to the views of a profile header layout, found once by bind(BaseGroupPage), and
 * fills the mobile row and the avatar. Several fields are pairs assigned the same view in one
 * statement. setCallback, setupMobile and setMobileText only forward to bind and setMobile.
 * bind(page) must run before any mobile method, because mobileText is found only there. AvatarView
 * wraps the avatar image and its area and adds a pendant image when one is first needed.
 */
package com.quanevan.tyty.inst.ui.user;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.model.user.MyProfile;
import com.quanevan.tyty.inst.R;

import app.tabs.BaseGroupPage;

/**
 * “我的资料”页头部（布局 subview_user_info）的各个视图：头像、昵称、手机号、等级、成就数和下面的
 * 设置列表。老师资料页和我的资料页各用一套名字，同一个视图在两套名字下是同一个对象。
 */
public class ProfileHeader {

    /** 点手机号一行。 */
    public interface Listener {
        /**
         * Called when the mobile row is tapped, if a listener was given to bind.
         */
        void onMobileClick();
    }

    public PullToRefreshListView listView;
    public View profileLayout;
    public View summaryArea;
    public AvatarView avatarView;
    public AvatarView avatar;
    public View avatarArea;
    public ImageView badgeView;
    public TextView nicknameView;
    public TextView nickName;
    public ImageView menuButton;
    public View levelArea;
    public TextView levelText;
    public TextView levelNameText;
    public ProgressBar levelProgress;
    public TextView expText;
    public View achievementLayout;
    public View achievementArea;
    public TextView flowerCountView;
    public TextView flowerText;
    public TextView starCountView;
    public TextView starText;
    public TextView thumbCountView;
    public TextView thumbText;
    /**
     * Private, and set only by bind(page); every mobile method writes through it.
     */
    private TextView mobileText;

    /** 在页面已放好的 subview_user_info 里找到各个视图。 */
    public void bind(BaseGroupPage page) {
        View root = page.getRootLayout();
        listView = root.findViewById(R.id.profile_list_view);
        // A chained assignment, so both fields point at one view object.
        profileLayout = summaryArea = root.findViewById(R.id.profile_layout);
        avatarArea = root.findViewById(R.id.profile_avatar_area);
        // The avatar area is passed as a ViewGroup because AvatarView adds its pendant view into
        // it.
        avatarView = avatar = new AvatarView((ImageView) root.findViewById(R.id.profile_avatar), (ViewGroup) avatarArea);
        badgeView = root.findViewById(R.id.profile_badge);
        nicknameView = nickName = root.findViewById(R.id.profile_nickname);
        mobileText = root.findViewById(R.id.profile_mobile);
        menuButton = root.findViewById(R.id.profile_menu_button);
        levelArea = root.findViewById(R.id.profile_level_area);
        levelText = root.findViewById(R.id.profile_level_text);
        levelNameText = root.findViewById(R.id.profile_level_name);
        levelProgress = root.findViewById(R.id.profile_level_progress);
        expText = root.findViewById(R.id.profile_exp_text);
        achievementLayout = achievementArea = root.findViewById(R.id.profile_achievement_layout);
        flowerCountView = flowerText = root.findViewById(R.id.profile_flower_count);
        starCountView = starText = root.findViewById(R.id.profile_star_count);
        thumbCountView = thumbText = root.findViewById(R.id.profile_thumb_count);
    }

    /**
     * Forwards to bind(page).
     */
    public void setCallback(BaseGroupPage page) {
        bind(page);
    }

    /** 手机号一行：有手机号显示号码，没有时显示 profile 的账号；点了交给 listener。 */
    public void bind(BaseActivity activity, MyProfile profile, Listener listener) {
        // Falls back to the username when the mobile is null or empty; an empty mobile shows the
        // username.
        setMobile(!TextUtils.isEmpty(profile.mobile) ? profile.mobile : profile.username);
        // A null listener also clears any earlier click handler on the row.
        mobileText.setOnClickListener(listener == null ? null : v -> listener.onMobileClick());
    }

    public void setupMobile(BaseActivity activity, MyProfile profile, Runnable onClick) {
        // Adapts the Runnable to Listener with a method reference; null stays null, which clears
        // the click handler.
        bind(activity, profile, onClick == null ? null : onClick::run);
    }

    public void setMobile(String text) {
        mobileText.setText(text);
    }

    public void setMobileText(String text) {
        setMobile(text);
    }

    /**
     * 头像：图片（按区域高度的比例缩放）、底色的浓淡，以及可叠在上面的挂件。
     */
    public static class AvatarView {
        private final ImageView imageView;
        private final ViewGroup area;
        private ImageView pendantView;

        /**
         * Package-private; bind creates the instance.
         */
        AvatarView(ImageView imageView, ViewGroup area) {
            this.imageView = imageView;
            this.area = area;
        }

        public void setSourceUrl(String url) {
            AppContext.imageLoader.display(url, imageView, true);
        }

        /** 头像图片占区域高度的比例（1 为占满）。 */
        public void setSourcePercentHeight(float percent) {
            // Scales both axes alike, so 0.8 draws the image at 80% of its laid-out size; the
            // layout size does not change.
            imageView.setScaleX(percent);
            imageView.setScaleY(percent);
        }

        /** 头像底色的浓淡（0 为没有底色）。 */
        public void setBackgroundPercentHeight(float percent) {
            if (imageView.getBackground() != null) {
                // The percent is clamped to 0–1 before conversion: 0.5 gives alpha 127, 1.5 gives
                // 255 and -0.2 gives 0.
                imageView.getBackground().setAlpha((int) (255 * Math.max(0f, Math.min(1f, percent))));
            }
        }

        /** 叠在头像上的挂件图片；null 去掉。 */
        public void setDisguise(String pendantUrl) {
            // Null or empty hides an existing pendant but keeps the view for later reuse.
            if (TextUtils.isEmpty(pendantUrl)) {
                if (pendantView != null) {
                    pendantView.setVisibility(View.GONE);
                }
                return;
            }
            // Created lazily and only when the area is a FrameLayout, so it fills the area and
            // stacks over the avatar; in any other area no pendant is shown.
            if (pendantView == null && area instanceof FrameLayout) {
                pendantView = new ImageView(area.getContext());
                area.addView(pendantView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            if (pendantView != null) {
                pendantView.setVisibility(View.VISIBLE);
                AppContext.imageLoader.display(pendantUrl, pendantView);
            }
        }

        public void setVisibility(int visibility) {
            // Affects only the avatar image, not the pendant or the area.
            imageView.setVisibility(visibility);
        }
    }
}
