package app.share;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.social.model.SGroupInfo;
import com.quanevan.service.social.model.SShare;
import com.quanevan.service.social.model.eQueryMeidaType;
import com.quanevan.tyty.common.model.bookview.eLoadStoryType;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.select.media.SelectBookShareToGroup;

import app.cell.CellHolder;
import callback.FinishCallback;
import helper.ContentPicker;
import resources.ResourceUtil;
import story.StoryLoader;

/**
 * The teaching books (and their lessons) shared in a class: a lesson's share opens as a story, a
 * book's opens the book's lessons, and the
 * user collects more by picking one of his books, which is shared to the class.
 */
public class ClassBookShareSource implements ShareSource, PermissionHelper {
    private final BaseActivity activity;
    private final SGroupInfo group;

    public ClassBookShareSource(BaseActivity activity, SGroupInfo group) {
        this.activity = activity;
        this.group = group;
    }

    @Override
    public eQueryMeidaType getMediaType() {
        return eQueryMeidaType.book;
    }

    @Override
    public String getShareTitle() {
        return ResourceUtil.getString(R.string.share_pick_book);
    }

    @Override
    public void collectShares(FinishCallback done) {
        new ContentPicker(activity).pickBook(null, media ->
                SelectBookShareToGroup.create(group.id, group.title).create(activity).onSelectMedia(media, done));
    }

    @Override
    public void openShare(SShare share) {
        if (TextUtils.isEmpty(share.lessonId)) {
            // A whole book: its lessons, and the one picked opens as a story.
            ContentPicker picker = new ContentPicker(activity);
            picker.loadLessons(share.mediaId, lessons -> picker.pickLesson(lessons, 0, lessons.size() - 1, i -> {
                SShare lesson = new SShare();
                lesson.mediaId = share.mediaId;
                lesson.lessonId = lesson.contentId = lessons.get(i).lessonId;
                lesson.title = lessons.get(i).title;
                lesson.contentType = eContentType.EduLesson;
                openShare(lesson);
            }));
            return;
        }
        StoryLoader.open(activity, new StoryLoader.StoryParam(share), eLoadStoryType.noRecord, null);
    }

    /** A row that is no folder nor courseware collection opens as openShare does. */
    @Override
    public void handleCellClick(View cellView, SShare item) {
        openShare(item);
    }

    @Override
    public Class<?> getCellClass() {
        return CellHolder.class;
    }

    @Override
    public View createCellView(ViewGroup parent) {
        return CellHolder.inflate(parent, R.layout.share_pick_cell);
    }

    @Override
    public void bindCell(int position, View cellView, SShare share) {
        ((TextView) cellView.findViewById(R.id.share_pick_title)).setText(share.title);
    }

    @Override
    public void release() {
    }
}
