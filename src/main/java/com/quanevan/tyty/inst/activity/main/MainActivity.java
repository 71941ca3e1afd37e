/*
 * Builds the teacher's main screen as one vertical list of buttons inside the main_entries layout.
 * addAction buttons send an action type to itemHandler, and addEntry buttons run their own launch
 * code, so the order of the calls in onCreate is the order on screen. Once the buttons are in
 * place, loadTodaySchedule asks the course service for today's teacher lectures and inserts one
 * card per lecture above the buttons when the reply arrives. onCreate then records this class as
 * the main entry in the settings, sets the enterMainSuccess flag and saves.
 */
package com.quanevan.tyty.inst.activity.main;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.apppages.model.eMainItemActionType;
import com.quanevan.tyty.common.ui.webview.main.ActionParameter;
import com.quanevan.tyty.inst.R;

import ui.dialog.TeacherMainItemHandler;

/**
 * The teacher's main screen: one entry for each of the home actions, and the settings.
 */
public class MainActivity extends BaseActivity {
    /**
     * Created with the activity, but only attached to this screen in onCreate (setHostActivity)
     * before any button exists. The addAction lambdas read it at click time, so it is always
     * attached by then.
     */
    private final TeacherMainItemHandler itemHandler = new TeacherMainItemHandler() {
    };
    private LinearLayout entries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_teacher);
        // Every button and schedule card goes into this layout, so it must be found before the
        // first addAction call.
        entries = findViewById(R.id.main_entries);
        itemHandler.setHostActivity(this);
        // The entries from here to main_moments go through itemHandler.onItemAction, which picks
        // the page by the action type.
        addAction(eMainItemActionType.notice, R.string.main_notice);
        addAction(eMainItemActionType.mineCourses, R.string.main_mine_courses);
        addAction(eMainItemActionType.create_task, R.string.main_create_task);
        addAction(eMainItemActionType.task_statistics, R.string.main_task_statistics);
        addAction(eMainItemActionType.task_ranking, R.string.main_task_ranking);
        addAction(eMainItemActionType.task_example, R.string.main_task_example);
        addAction(eMainItemActionType.member_period, R.string.main_member_period);
        addAction(eMainItemActionType.leaveOverLiveTime, R.string.main_live_time);
        addAction(eMainItemActionType.organizationStructure, R.string.main_organization);
        addAction(eMainItemActionType.instMoment, R.string.main_moments);
        // From here on each entry opens its page directly and does not go through itemHandler.
        addEntry(R.string.main_events, () -> com.quanevan.tyty.inst.activity.SchoolMomentNewActivity.start(this));
        addEntry(R.string.main_workcells, () -> app.homework.assign.AssignDorredexActivity.start(this,
                com.quanevan.service.social.model.eDorredexType.plan, null, null));
        addEntry(R.string.main_serial_workcells, () -> app.homework.assign.AssignDorredexActivity.start(this,
                com.quanevan.service.social.model.eDorredexType.serial, null, null));
        addEntry(R.string.main_clock_in, () -> com.quanevan.tyty.inst.ui.homework.ClockInActivitiesActivity.start(this));
        addEntry(R.string.main_sign_types, () -> new com.quanevan.tyty.inst.ui.homework.dialog.sign.HomeWorkSignDialog().show(getSupportFragmentManager(), null));
        addEntry(R.string.main_templates, () -> com.quanevan.tyty.inst.ui.homework.TaskTemplateLibraryActivity.startForType(this,
                com.quanevan.service.social.model.eDorredexType.serial, false));
        addEntry(R.string.main_group_homework, () -> dorredex.list.GroupDorredexListActivity.start(this, null, null));
        // Several entries open the same ClassPagesActivity and pick the page by a string key such
        // as "courses" or "members".
        addEntry(R.string.main_class_courses, () -> com.quanevan.tyty.inst.ui.group.ClassPagesActivity.start(this, "courses"));
        addEntry(R.string.main_class_members, () -> com.quanevan.tyty.inst.ui.group.ClassPagesActivity.start(this, "members"));
        addEntry(R.string.main_class_teachers, () -> com.quanevan.tyty.inst.ui.group.ClassPagesActivity.start(this, "teachers"));
        addEntry(R.string.main_my_playlist, () -> com.quanevan.tyty.inst.ui.music.MyPlaylistActivity.start(this));
        addEntry(R.string.main_select_lessons, () -> com.quanevan.tyty.inst.ui.select.media.SelectEntries.homeworkLessons(this));
        // The main_create_work string is used twice, as the parameter's title and as the dialog's
        // title.
        addEntry(R.string.main_create_work, () -> new com.quanevan.tyty.inst.ui.homework.custom.CreateFromFileDialog().showSelectMediaDialog(this, new com.quanevan.tyty.inst.ui.homework.custom.CreateAgcActivity.CreateNewAgcParmeter(false, null, getString(R.string.main_create_work), false, null), getString(R.string.main_create_work)));
        addEntry(R.string.main_text_mode, () -> startActivity(new android.content.Intent(this, com.quanevan.tyty.inst.ui.homework.custom.textmode.HomeWorkTextModeActivity.class)));
        addEntry(R.string.main_course_lectures, () -> com.quanevan.tyty.inst.ui.course.progress.ArrangedCoursePicker.show(this));
        addEntry(R.string.main_today_tasks, () -> com.quanevan.tyty.inst.ui.homework.TodayTaskActivity.start(this, null));
        addEntry(R.string.main_course_outline, () -> com.quanevan.tyty.inst.ui.opw.ui.TeachEntries.courseOutline(this));
        addEntry(R.string.main_prepare_lesson, () -> com.quanevan.tyty.inst.ui.opw.ui.TeachEntries.prepareLesson(this));
        addEntry(R.string.main_teach_lesson, () -> com.quanevan.tyty.inst.ui.opw.ui.TeachEntries.teachFlowLesson(this));
        addEntry(R.string.main_live_class, () -> com.quanevan.tyty.inst.ui.opw.ui.TeachEntries.liveClass(this));
        addEntry(R.string.main_dictation_book, () -> new app.dictation.MaterialSelectDialog(this).show());
        addEntry(R.string.main_dictation, this::startDictation);
        addEntry(R.string.main_send_to_class, () -> com.quanevan.tyty.inst.ui.select.media.SelectEntries.sendToClass(this));
        addEntry(R.string.main_live_book_lessons, () -> com.quanevan.tyty.inst.ui.select.media.SelectEntries.liveBookLessons(this));
        addEntry(R.string.main_bgm, () -> com.quanevan.tyty.inst.ui.select.media.SelectEntries.backgroundMusic(this));
        addEntry(R.string.main_courseware_store, () -> com.quanevan.tyty.inst.ui.select.media.SelectEntries.coursewareStore(this));
        addEntry(R.string.main_my_books, () -> com.quanevan.tyty.inst.ui.group.ClassPagesActivity.start(this, "myBooks"));
        addEntry(R.string.main_share_book, () -> com.quanevan.tyty.inst.ui.group.ClassPagesActivity.start(this, "shareBook"));
        // The user id is passed as a supplier, so it is read from the session when the loader
        // calls it and not when the entry is built.
        addEntry(R.string.main_my_papers, () -> com.quanevan.tyty.inst.ui.select.media.SelectEntries.sharePaper(this,
                app.listloader.PaperListLoader.create(this, com.quanevan.service.social.model.eBookType.book, null, () -> com.quanevan.tyty.common.app.AppContext.session.user.userId)));
        addEntry(R.string.main_shows, () -> com.quanevan.tyty.inst.ui.select.media.SelectEntries.showList(this, R.string.main_shows,
                new app.listloader.ShowListLoader(this, getString(R.string.message_tst_get_content), com.quanevan.service.common.model.eContentType.EduShow), w -> w.title));
        // Each row shows nickname, a space and points, so a user with 12 points shows as "nickname
        // 12".
        addEntry(R.string.main_points, () -> com.quanevan.tyty.inst.ui.select.media.SelectEntries.showList(this, R.string.main_points,
                new app.listloader.TeacherPointListLoader(this, getString(R.string.message_tst_get_content), com.quanevan.tyty.common.app.AppContext.session.user.userId), p -> p.user.nickname + " " + p.points));
        addEntry(R.string.main_point_sums, () -> com.quanevan.tyty.inst.ui.select.media.SelectEntries.showList(this, R.string.main_point_sums,
                new app.listloader.SummariesLoader(this, getString(R.string.message_tst_get_content)), p -> p.user.nickname + " " + p.points));
        addEntry(R.string.main_school_coursewares, () -> com.quanevan.tyty.inst.ui.select.media.SelectEntries.schoolCoursewares(this));
        addEntry(R.string.main_words, () -> com.quanevan.tyty.inst.ui.memorizeWords.WordEntries.studyPlans(this));
        addEntry(R.string.main_user_info, () -> com.quanevan.tyty.inst.ui.group.ClassPagesActivity.start(this, "userInfo"));
        addEntry(R.string.main_user_works, () -> com.quanevan.tyty.inst.ui.group.ClassPagesActivity.start(this, "userWorks"));
        addEntry(R.string.main_bills, () -> com.quanevan.tyty.inst.ui.user.ShowBillActivity.start(this));
        addEntry(R.string.main_music_scores, () -> com.quanevan.tyty.inst.ui.mine.SchoolMusicActivity.choose(this));
        addEntry(R.string.main_create_class, () -> com.quanevan.tyty.inst.ui.course.courselist.CreateClassNewActivity.start(this, (com.quanevan.service.social.model.course.SCourseArgu) null, null));
        addEntry(R.string.main_add_staff, () -> com.quanevan.tyty.inst.ui.manage.AddStaffActivity.start(this));
        addEntry(R.string.main_book_class, () -> com.quanevan.tyty.inst.ui.course.bookclass.TeacherBookClassActivity.start(this));
        addEntry(R.string.main_my_info, () -> com.quanevan.tyty.inst.ui.user.MyInfoActivity.start(this));
        addEntry(R.string.main_mini_program_code, () -> new ui.dialog.SavePhotoDialog(this).show());
        addEntry(R.string.main_buy_course, () -> com.quanevan.tyty.inst.ui.group.ClassPagesActivity.start(this, "buyCourse"));
        addEntry(R.string.main_course_warning, () -> course.warning.CourseWarningActivity.start(this));
        addEntry(R.string.main_class_shares, () -> com.quanevan.tyty.inst.ui.group.ClassPagesActivity.start(this, "shares"));
        addEntry(R.string.main_class_music, () -> com.quanevan.tyty.inst.ui.group.ClassPagesActivity.start(this, "music"));
        // Settings is added last, so it is always the bottom button.
        addEntry(R.string.main_settings, () -> SystemSettingActivity.start(this));
        // Called after every button is added, so the cards inserted at index 0 and up land above
        // all of them.
        loadTodaySchedule();
        // 已进入主页：之后启动显示机构开屏，设置里显示切换角色等
        com.quanevan.tyty.common.app.AppContext.setting.setStringValueByKey(com.quanevan.tyty.common.app.AppContext.isPad()
                ? com.quanevan.tyty.common.tools.CommonUtils.MAIN_ENTRY_KEY_PAD : com.quanevan.tyty.common.tools.CommonUtils.MAIN_ENTRY_KEY, getClass().getName());
        com.quanevan.tyty.common.app.AppContext.setting.enterMainSuccess = true;
        com.quanevan.tyty.common.app.AppContext.setting.save();
    }

    /** The teacher's lectures of today, one card each above the entries. */
    private void loadTodaySchedule() {
        // The same day is passed as both start and end, so the request covers today only.
        String today = com.quanevan.tyty.common.tools.DateUtils.day.today();
        com.quanevan.service.common.ServiceHub.courseService.getLectures(com.quanevan.service.social.model.bookclass.eArrangeCourseSourseType.all,
                com.quanevan.tyty.common.app.AppContext.session.user.userId, com.quanevan.service.social.model.course.eLiveLectureType.teacherLecture,
                null, today, today, (response, e) -> {
                    // The reply can come after the screen is gone. Adding views then is skipped. A
                    // failed or empty reply adds no cards and shows nothing.
                    if (response == null || response.lectures == null || isDestroyed()) {
                        return;
                    }
                    for (int i = 0; i < response.lectures.size(); i++) {
                        SingleScheduleView card = new SingleScheduleView(this);
                        card.setSLectureData(response.lectures.get(i));
                        // Inserting card i at index i keeps the lectures in reply order. With 3
                        // lectures the cards take positions 0 to 2 and the first button moves to
                        // 3.
                        entries.addView(card, i);
                    }
                });
    }

    /** 语文听写: the words of the Chinese words book bound in 听写课本, by lesson (none bound: no words). */
    private void startDictation() {
        // The bound Chinese words book decides what is dictated. A failed check stops the flow
        // here.
        com.quanevan.service.common.ServiceHub.bindService.getBindBook(com.quanevan.service.common.model.eBindType.Chinese_WordsBook, (book, e) -> {
            if (!com.quanevan.service.common.ResponseChecker.check(this, book, e, getString(R.string.message_tst_get_data))) {
                return;
            }
            // No book bound: the tip dialog opens with null words and no words request is sent.
            if (book.contentId == null) {
                new app.dictation.DictationTipDialog(this, null).show();
                return;
            }
            // This second request runs only inside the first callback, because it needs
            // book.contentId.
            com.quanevan.service.common.ServiceHub.wordService.getChineseWords(book.contentId, (words, e2) -> {
                if (com.quanevan.service.common.ResponseChecker.check(this, words, e2, getString(R.string.message_tst_get_data))) {
                    new app.dictation.DictationTipDialog(this, words.words).show();
                }
            });
        });
    }

    /**
     * Wraps an action type in a button whose click builds an ActionParameter and hands it to
     * itemHandler.
     */
    private void addAction(eMainItemActionType type, int titleRes) {
        addEntry(titleRes, () -> {
            ActionParameter parameter = new ActionParameter();
            // The title is read from the same string resource as the button text, and pageName is
            // this class's simple name, "MainActivity".
            parameter.title = getString(titleRes);
            parameter.pageName = getClass().getSimpleName();
            itemHandler.onItemAction(type, parameter);
        });
    }

    /**
     * Appends a full-width, content-high button to the end of entries.
     */
    private void addEntry(int titleRes, Runnable action) {
        Button button = new Button(this);
        button.setText(titleRes);
        // The action runs only on click; building the list launches nothing.
        button.setOnClickListener(v -> action.run());
        entries.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
