/*
 * Wraps one stored BookRow and groups the book's lesson cover rows into ordered categories, then
 * answers display and download questions about the book. Most getters read straight from bookRow.
 * Some return a default ("", null or false) when bookRow is null; the rest dereference it
 * directly. Categories are queried from LessonCoverRow by the row's mediaId on the first
 * getCategories call and cached until setCategories replaces them. updateFromMedia refreshes the
 * row from an SMedia and sets hasUpdate by comparing versions.
 */
package com.quanevan.tyty.common.model.bookview.book;

import android.text.TextUtils;

import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.SMedia;
import com.quanevan.service.media.model.eVoiceAssessType;
import com.quanevan.service.social.model.eBookType;
import com.quanevan.service.social.model.eFolderType;
import com.quanevan.service.social.model.eOpenType;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.provider.table.BookRow;
import com.quanevan.tyty.common.provider.table.ExtraJson;
import com.quanevan.tyty.common.provider.table.LessonCoverRow;

import java.util.ArrayList;

public class BookModel {

    /**
     * The no-argument constructor gives an empty BookRow; the two-argument constructor stores the
     * row as passed.
     */
    private BookRow bookRow;
    private ArrayList<LessonCategory> categories;
    /**
     * Kept apart from bookRow.mediaId: getMediaId returns this field, set by the constructor or
     * updateFromMedia, while getBookMediaId reads the row's own id.
     */
    private String mediaId;
    public boolean hasUpdate; // 是否有新的版本

    public boolean isShowCopyright() {
        if (bookRow != null) {
            return bookRow.showCopyright;
        }
        return false;
    }

    public String getAge() {
        return bookRow.age;
    }

    public eBookType getBookType() {
        return bookRow.booktype;
    }

    public ArrayList<LessonCategory> getCategories() {
        // The load runs only while the field is null, so after setCategories(null) the next call
        // queries again. The query uses bookRow.mediaId, not the mediaId field.
        if (categories == null) {
            categories = loadCategories(bookRow.mediaId);
        }
        return categories;
    }

    public String getCoverUrl() {
        return bookRow.cover_url;
    }

    public eContentType getContentType() {
        if (bookRow != null) {
            return bookRow.contentType;
        }
        return null;
    }

    public String getDesc() {
        if (bookRow != null) {
            return bookRow.desc;
        }
        return "";
    }

    public eFolderType getFolderType() {
        if (bookRow != null) {
            return bookRow.folderType;
        }
        return null;
    }

    /**
     * A row without extraJson gives 0.
     */
    public int getExtraInt() {
        ExtraJson extraJson = bookRow.extraJson;
        if (extraJson != null) {
            return extraJson.value;
        }
        return 0;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getBookMediaId() {
        return bookRow.mediaId;
    }

    public BookRow getBookRow() {
        return bookRow;
    }

    public String getShareUser() {
        if (bookRow != null) {
            return bookRow.shareUser;
        }
        return "";
    }

    public String getTitle() {
        return bookRow.title;
    }

    public int getBookVersion() {
        return bookRow.book_version;
    }

    public void setCategories(ArrayList<LessonCategory> categories) {
        this.categories = categories;
    }

    public eVoiceAssessType getVoiceAssess() {
        if (bookRow != null) {
            return bookRow.getVoiceAssess();
        }
        return null;
    }

    public boolean hasExtraFlag() {
        if (bookRow != null && bookRow.extraJson != null) {
            return bookRow.extraJson.flag;
        }
        return false;
    }

    /**
     * 是否有下载过课程
     */
    public boolean hasDownloadedLessons() {
        // This call may run the database load on first use. A book with no categories answers
        // false without checking any lesson.
        ArrayList<LessonCategory> categories = getCategories();
        if (categories.size() == 0)
            return false;

        // Video books count a lesson by its video download. Other books count only lessons that
        // have pictures or audio, so a lesson with neither is never counted.
        boolean isVideo = getBookType() == eBookType.video;

        boolean downloaded = false;

        // There is no early exit; one downloaded lesson is enough for true. Covers whose lesson
        // lessonManager does not know (null) are skipped. Example: for a video book with two
        // covers, where the first lesson is unknown and the second has its video downloaded, the
        // result is true.
        for (LessonCategory category : categories) {
            for (LessonCover cover : category.covers) {
                Lesson lesson = AppContext.lessonManager.getLesson(cover.getLessonId());
                if (lesson != null) {
                    // 视频课程
                    if (isVideo) {
                        if (lesson.isVideoDownload()) {
                            downloaded = true;
                        }
                    }
                    // 非视频课程
                    else if (lesson.hasPictures() || lesson.hasAudio()) {
                        if (lesson.isDownloaded()) { // 检查是所有资源已下载完成
                            downloaded = true;
                        }
                    }
                }
            }
        }
        return downloaded;
    }

    /**
     * 根据版本号判断书是否有更新
     *
     * @param s
     */
    public void updateFromMedia(SMedia s) {
        bookRow.fromSMedia(s);
        mediaId = s.mediaId;
        // The comparison uses book_version as the row holds it after fromSMedia has run. If that
        // reads 3 and s.bookVersion is 4, hasUpdate is true; 4 and 4 gives false.
        hasUpdate = s.bookVersion > getBookVersion();
    }

    public eOpenType getOpenType() {
        if (bookRow != null) {
            return bookRow.openType;
        }
        return null;
    }

    public String getPaidBookType() {
        if (bookRow != null) {
            return bookRow.paidBookType;
        }
        return null;
    }

    public BookModel() {
        bookRow = new BookRow();
    }

    public BookModel(BookRow bookRow, String mediaId) {
        this.bookRow = bookRow;
        this.mediaId = mediaId;
    }

    /**
     * 获取封面
     */
    public LessonCover getFirstCover() {
        // Reads the field directly and never triggers loadCategories, so it returns null until
        // categories have been loaded or set. The first category must also have at least one
        // cover.
        if (categories != null && categories.size() > 0) {
            LessonCategory category = categories.get(0);
            if (category.covers.size() > 0) {
                return category.covers.get(0);
            }
        }
        return null;
    }

    /**
     * 根据课程ID, 获取课程
     */
    public LessonCover getCoverByLessonId(String lessonId) {
        // Like getFirstCover, this searches only categories already loaded or set.
        if (categories != null && categories.size() > 0) {
            for (LessonCategory category : categories) {
                if (category.covers.size() > 0) {
                    for (LessonCover cover : category.covers) {
                        // lessonId must not be null because equals is called on it. The first
                        // match in category order wins.
                        if (lessonId.equals(cover.getLessonId())) {
                            return cover;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 检查时候已经缓存所有课程封面的Url
     */
    public boolean hasAllCoverUrls() {
        // May trigger the load. A book with no categories is not ready. Otherwise every cover in
        // every category needs a non-empty cover URL; a category with no covers does not change
        // the result.
        ArrayList<LessonCategory> categories = getCategories();
        if (categories.size() == 0)
            return false;

        for (LessonCategory category : categories)
            for (LessonCover cover : category.covers)
                if (TextUtils.isEmpty(cover.getCoverUrl()))
                    return false;

        return true;
    }

    public boolean isDisplayReady() {
        return hasAllCoverUrls();
    }

    private ArrayList<LessonCategory> loadCategories(String bookId) {
        CategoryList categoryList = new CategoryList();
        // Null or empty rows add nothing, and the method returns whatever categoryList.items holds
        // at that point.
        ArrayList<LessonCoverRow> rows = LessonCoverRow.queryBookById(bookId);

        if (rows != null && rows.size() > 0) {

            for (LessonCoverRow row : rows) {

                // Rows are grouped by category_index. The title comes from the first row seen for
                // an index, and later rows with a different category_title do not change it.
                // Covers are appended in row order.
                LessonCategory lessonCategory = categoryList.getByIndex(row.category_index);

                if (lessonCategory.title == null)
                    lessonCategory.title = row.category_title;
                lessonCategory.addCover(new LessonCover(row));
            }
        }
        return categoryList.items;
    }
}
