/*
 * Backs a poster screen. readParamter takes the Paramter from the launching intent and keeps it in
 * the shared instance. The load methods fetch the content, a custom answer, achievements and the
 * study-clock record through the service layer, and the show methods put those results into the
 * given views. showContent must run after readParamter, because it reads the kept userId to look
 * up the author. sharePoster then captures the filled poster view to a file and offers that
 * picture for sharing.
 */
package com.quanevan.tyty.common.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ServiceClient;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.eFileType;
import com.quanevan.service.social.model.AcResponse;
import com.quanevan.service.social.model.AgcResponse;
import com.quanevan.service.social.model.GetAchievementResponse;
import com.quanevan.service.social.model.SAgcContent;
import com.quanevan.service.social.model.SContentPage;
import com.quanevan.service.social.model.SPageItem;
import com.quanevan.service.social.model.StudyClockRecordResponse;
import com.quanevan.tyty.common.R;
import com.quanevan.tyty.common.app.AppContext;

import java.io.Serializable;

import cells.PaperCellHolder;
import qrcode.QrCodeEncoder;
import resources.ResourceUtil;
import share.ImageSharePopup;
import share.ShareAgcHelper;

/**
 * Fills and shares the poster of a content item (a work or an answer) and its user: the
 * institution, the content's picture and title, the user's achievements and study progress, and
 * the QR code leading to the content.
 */
public class PosterUtils {
    /**
     * One eager instance is shared by every caller, so the kept paramter is whatever readParamter
     * stored last.
     */
    private static final PosterUtils instance = new PosterUtils();

    /** What the poster shows; it travels to the poster screen under "kParamter". */
    public static class Paramter implements Serializable {
        public eContentType contentType;
        public String contentId;
        public String userId;
        public String qcodeUrl;
    }

    /** The poster being made (the last one read). */
    private Paramter paramter;

    public static PosterUtils getInstance() {
        return instance;
    }

    public Paramter readParamter(Activity activity) {
        Object value = activity.getIntent().getSerializableExtra("kParamter");
        // A missing extra, or one of another type, resets paramter to null; showContent then skips
        // the author lookup.
        paramter = value instanceof Paramter ? (Paramter) value : null;
        return paramter;
    }

    /** The institution's name, with the app's icon as its logo. */
    public void showInstitution(ImageView logo, TextView name) {
        // The logo is the application's manifest icon, read through the view's own context.
        logo.setImageResource(logo.getContext().getApplicationInfo().icon);
        // A null title shows as empty text; session and its institution must already be set here.
        name.setText(AppContext.session.institution.title == null ? "" : AppContext.session.institution.title);
    }

    public void initAchievement(TextView star, TextView flower, TextView medal) {
        // Puts 0 in all three counts as a starting state.
        showAchievement(star, flower, medal, 0, 0, 0);
    }

    public void showAchievement(TextView star, TextView flower, TextView medal, int stars, int flowers, int medals) {
        star.setText(String.valueOf(stars));
        flower.setText(String.valueOf(flowers));
        medal.setText(String.valueOf(medals));
    }

    public void showQrCode(ImageView view, String url) {
        if (TextUtils.isEmpty(url)) {
            // INVISIBLE, unlike GONE, keeps the code's space in the layout, so the poster does not
            // shift when no url is given.
            view.setVisibility(View.INVISIBLE);
            return;
        }
        Bitmap bitmap = QrCodeEncoder.encode(url, null);
        // If encoding gives no bitmap, the view is left as it was: neither shown nor hidden.
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
            view.setVisibility(View.VISIBLE);
        }
    }

    public void loadAgc(eContentType contentType, String contentId, ResponseCallback<AgcResponse> callback) {
        ServiceHub.socialService.getAgc(contentType, contentId, callback);
    }

    public void loadCustomAnswer(String answerId, ResponseCallback<AcResponse> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("answerId", answerId);
        // Posted by service and method name with a JSON body such as {"answerId": "..."}; the
        // reply is parsed as AcResponse and handed to callback.
        ServiceClient.post("social", "getCustomAnswer", body, AcResponse.class, callback);
    }

    public void loadAchievement(String userId, ResponseCallback<GetAchievementResponse> callback) {
        ServiceHub.socialService.getAchievement(userId, callback);
    }

    public void loadStudyClockRecord(String userId, ResponseCallback<StudyClockRecordResponse> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("userId", userId);
        // Same call pattern as loadCustomAnswer, with the body {"userId": "..."}.
        ServiceClient.post("social", "getStudyClockRecord", body, StudyClockRecordResponse.class, callback);
    }

    /**
     * The content's title and picture: a video shows its thumbnail in the video box, otherwise
     * the first page's picture shows. The author (the poster's user) is looked up.
     */
    public void showContent(SAgcContent content, ImageView picture, View videoContainer, ImageView videoSnapshot,
                            TextView title, TextView author, ImageView authorHeader, TextView userDesc) {
        if (content == null) {
            return;
        }
        title.setText(content.title == null ? "" : content.title);
        // A present agcVideo decides the layout: the picture view leaves the layout and the video
        // box shows the thumbnail instead.
        if (content.agcVideo != null) {
            picture.setVisibility(View.GONE);
            videoContainer.setVisibility(View.VISIBLE);
            AppContext.imageLoader.display(content.agcVideo.thumbnailUrl, videoSnapshot);
        } else {
            videoContainer.setVisibility(View.GONE);
            picture.setVisibility(View.VISIBLE);
            AppContext.imageLoader.display(firstPicture(content), picture);
        }
        // The author comes from the kept paramter, not from content. Without a prior readParamter,
        // or with an empty userId, the author name, description and avatar stay unchanged.
        if (paramter != null && !TextUtils.isEmpty(paramter.userId)) {
            ServiceHub.userService.getUserInfo(paramter.userId, (response, e) -> {
                // Failed or empty replies are ignored, leaving the author views as they were.
                if (response != null && response.isSucceeded() && response.user != null) {
                    author.setText(response.user.getShowName());
                    userDesc.setText(response.user.remark == null ? "" : response.user.remark);
                    AppContext.imageLoader.display(response.user.photourl, authorHeader, true);
                }
            });
        }
    }

    /**
     * Walks the pages in order, and each page's items in order, and returns the url of the first
     * PagePhotoMix or PagePhoto item. Null pages, null item lists and null items are skipped. The
     * result is null when there is no such item, including when pages is null.
     */
    private static String firstPicture(SAgcContent content) {
        if (content.pages == null) {
            return null;
        }
        for (SContentPage page : content.pages) {
            if (page == null || page.items == null) {
                continue;
            }
            for (SPageItem item : page.items) {
                if (item != null && (item.fileType == eFileType.PagePhotoMix || item.fileType == eFileType.PagePhoto)) {
                    return item.getUrl();
                }
            }
        }
        return null;
    }

    public void showStudyProgress(TextView view, StudyClockRecordResponse record) {
        // The resource string is a format filled with total days, continuous days and total
        // minutes, in that order; record must not be null.
        view.setText(String.format(ResourceUtil.getString(R.string.e4_poster_study_progress),
                record.totalDays, record.continuousDays, record.totalMinutes));
    }

    /** The poster is drawn into a picture, which is offered for sharing. */
    public void sharePoster(Activity activity, View poster) {
        // captureToFile gives the saved picture's path; on null nothing is shared.
        String path = PaperCellHolder.captureToFile(poster);
        if (path != null) {
            ShareAgcHelper.showShare(activity, new ImageSharePopup(path, true, false));
        }
    }
}
