package com.quanevan.tyty.inst.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.SGroupInfo;
import com.quanevan.service.social.model.eGroupQueryType;
import com.quanevan.service.social.model.eQueryActiveType;
import com.quanevan.service.social.model.eSearchUserType;
import com.quanevan.service.user.model.SUser;
import com.quanevan.tyty.common.customView.ColorFiltButton;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.common.ViewBaseActivity;
import com.quanevan.tyty.qpinst.ui.organizationSchema.UserInfoEditView;

import java.util.ArrayList;
import java.util.List;

import app.ui.header.HeaderTitleBar;
import callback.ResultCallback;
import ui.base.LayoutSubview;
import userpages.UserWorksTabFragment;

/**
 * A class's pages: picks one of my classes, then shows its courses (GroupCourseFragment), its
 * members or its teachers (GroupUserListPage); or picks one of its people and shows his
 * information (UserInfoEditView) or his works (UserWorksTabFragment), or sells him courses
 * (CourseDealActivity), or shares him a book (SelectBookShareToFriend); or its music scores
 * (SchoolCommonMusicSubview); or, without a class, the user's textbooks (SearchInputFragment).
 */
public class ClassPagesActivity extends ViewBaseActivity {
    public static final String EXTRA_PAGE = "page";
    public static final String PAGE_COURSES = "courses";
    public static final String PAGE_MEMBERS = "members";
    public static final String PAGE_TEACHERS = "teachers";
    public static final String PAGE_USER_INFO = "userInfo";
    public static final String PAGE_USER_WORKS = "userWorks";
    public static final String PAGE_BUY_COURSE = "buyCourse";
    public static final String PAGE_SHARES = "shares";
    public static final String PAGE_MUSIC = "music";
    public static final String PAGE_MY_BOOKS = "myBooks";
    public static final String PAGE_SHARE_BOOK = "shareBook";

    private LayoutSubview page;

    public static void start(BaseActivity activity, String page) {
        activity.startActivity(new Intent(activity, ClassPagesActivity.class).putExtra(EXTRA_PAGE, page));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderBar(new HeaderTitleBar(getString(R.string.class_pages_title)));
        if (PAGE_MY_BOOKS.equals(getIntent().getStringExtra(EXTRA_PAGE))) {
            // The user's own textbooks, searched by name: no class to pick first.
            page = new lesson.input.SearchInputFragment(this, com.quanevan.tyty.common.app.AppContext.session.user.userId, getString(R.string.main_my_books), true);
            page.attachTo((ViewGroup) showPage().getChildAt(0));
            return;
        }
        ServiceHub.socialService.getGroups(null, 0, 100, (response, e) -> {
            if (ResponseChecker.checkResponse(this, response, e) && response.groups != null) {
                List<String> titles = new ArrayList<>();
                for (SGroupInfo g : response.groups) {
                    titles.add(g.title);
                }
                showList(titles, i -> openGroup(response.groups.get(i)));
            }
        });
    }

    /** A list of choices; a tap hands on the index. */
    private void showList(List<String> titles, ResultCallback<Integer> onPick) {
        getContentContainer().removeAllViews();
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, android.R.id.text1, titles));
        list.setOnItemClickListener((parent, view, position, id) -> onPick.onResult(position));
        getContentContainer().addView(list);
    }

    private void openGroup(SGroupInfo group) {
        String which = getIntent().getStringExtra(EXTRA_PAGE);
        if (PAGE_USER_INFO.equals(which) || PAGE_USER_WORKS.equals(which) || PAGE_BUY_COURSE.equals(which) || PAGE_SHARE_BOOK.equals(which)) {
            pickUser(group, which);
            return;
        }
        LinearLayout box = showPage();
        if (PAGE_SHARES.equals(which)) {
            // The class's books: the page's own bar adds, this button turns delete mode on and off.
            app.dornezo.picker.SharePickerFragment shares = new app.dornezo.picker.SharePickerFragment(this, group,
                    new app.share.ClassBookShareSource(this, group), null);
            shares.setListener(shares::refreshList);
            Button delete = new Button(this);
            delete.setText(R.string.share_pick_delete);
            delete.setOnClickListener(v -> shares.toggleDeleteMode());
            box.addView(delete, 0);
            page = shares;
        } else if (PAGE_MUSIC.equals(which)) {
            // The class's music scores: the buttons set the grid's mode (delete, sort, back to normal).
            com.quanevan.tyty.inst.ui.mine.SchoolCommonMusicSubview.Parameter parameter = new com.quanevan.tyty.inst.ui.mine.SchoolCommonMusicSubview.Parameter();
            parameter.mShowClassData = true;
            parameter.mClassGroupInfo = group;
            com.quanevan.tyty.inst.ui.mine.SchoolCommonMusicSubview grid = new com.quanevan.tyty.inst.ui.mine.SchoolCommonMusicSubview(this, parameter);
            for (int[] mode : new int[][]{{R.string.button_s_chu, 1}, {R.string.button_p_xu, 6}, {R.string.button_q_xiao, 0}}) {
                Button button = new Button(this);
                button.setText(mode[0]);
                button.setOnClickListener(v -> grid.setViewMode(mode[1]));
                box.addView(button, box.getChildCount() - 1);
            }
            page = grid;
        } else if (PAGE_COURSES.equals(which)) {
            ColorFiltButton search = new ColorFiltButton(this);
            search.setText(R.string.button_s_suo);
            box.addView(search, 0);
            page = new GroupCourseFragment(this, search, group, false);
        } else {
            GroupUserListPage users = new GroupUserListPage(this, group,
                    PAGE_TEACHERS.equals(which) ? eGroupQueryType.adminAndTeacher : eGroupQueryType.groupMember);
            if (PAGE_MEMBERS.equals(which)) {
                Button add = new Button(this);
                add.setText(R.string.class_add_student);
                add.setOnClickListener(users::onAddStudentClick);
                box.addView(add, 0);
                Button hours = new Button(this);
                hours.setText(R.string.title_bjkss);
                hours.setOnClickListener(v -> editHours());
                box.addView(hours, 1);
            }
            page = users;
        }
        page.attachTo((ViewGroup) box.getChildAt(box.getChildCount() - 1));
        if (PAGE_SHARES.equals(which)) {
            // Shown now: the share page loads when it becomes visible.
            page.onVisibilityChanged(true);
        }
    }

    /** The class's members and teachers, to pick one. */
    private void pickUser(SGroupInfo group, String which) {
        List<SUser> people = new ArrayList<>();
        ServiceHub.socialService.getGroupUsers(group.id, eGroupQueryType.adminAndTeacher, eQueryActiveType.all,
                eSearchUserType.all, null, false, null, null, 0, 0, (teachers, e) -> {
                    if (!ResponseChecker.checkResponse(this, teachers, e)) {
                        return;
                    }
                    people.addAll(teachers.users);
                    ServiceHub.socialService.getGroupUsers(group.id, eGroupQueryType.groupMember, eQueryActiveType.all,
                            eSearchUserType.all, null, false, null, null, 0, 0, (members, e2) -> {
                                if (!ResponseChecker.checkResponse(this, members, e2)) {
                                    return;
                                }
                                people.addAll(members.users);
                                List<String> names = new ArrayList<>();
                                for (SUser u : people) {
                                    names.add(u.nickname);
                                }
                                showList(names, i -> openUser(people.get(i), which));
                            });
                });
    }

    private void openUser(SUser user, String which) {
        if (PAGE_BUY_COURSE.equals(which)) {
            com.quanevan.tyty.inst.ui.course.deal.way.CourseDealActivity.Companion.start(this, user, null, null);
            return;
        }
        if (PAGE_SHARE_BOOK.equals(which)) {
            // A book of mine, shared to him once confirmed.
            new helper.ContentPicker(this).pickBook(null, media -> ((selection.MediaShareSelectListener)
                    com.quanevan.tyty.inst.ui.select.media.SelectBookShareToFriend.createParameter(user).create(this)).onSelectMedia(media, ok -> {
            }));
            return;
        }
        LinearLayout box = showPage();
        page = PAGE_USER_INFO.equals(which) ? new UserInfoEditView(this, user) : new UserWorksTabFragment(this, user);
        page.attachTo((ViewGroup) box.getChildAt(0));
    }

    /** An empty box for the page, below any buttons added on top. */
    private LinearLayout showPage() {
        getContentContainer().removeAllViews();
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        getContentContainer().addView(box);
        View holder = new FrameLayout(this);
        box.addView(holder, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        return box;
    }

    /** The class hours dialog: add or reduce an amount, with a note. */
    private void editHours() {
        EditCourseTimeDialog dialog = new EditCourseTimeDialog(this, null);
        dialog.setCallback((operation, value, subject, done) -> {
            android.widget.Toast.makeText(this, getString(
                    operation == com.quanevan.service.social.model.course.eDataOper.reduce ? R.string.class_hours_reduced : R.string.class_hours_added,
                    value.toPlainString(), subject), android.widget.Toast.LENGTH_SHORT).show();
            done.onFinish(true);
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        if (page != null) {
            page.release();
        }
        super.onDestroy();
    }
}
