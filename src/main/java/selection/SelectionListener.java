package selection;

import android.content.Intent;

import com.quanevan.service.media.model.LessonAssets;
import com.quanevan.service.media.model.SSimpleLesson;
import com.quanevan.tyty.inst.ui.select.media.iListener.SelectType;
import com.quanevan.tyty.inst.ui.select.media.iListener.eShowSelectType;

import java.util.List;
import java.util.Map;

import callback.FinishCallback;

/**
 * What a lesson picking screen (books, lessons, scores, coursewares) asks of the one that wants
 * the lessons: how it picks (one or several, select-all, search...), what it does with a lesson
 * (may it be picked, pick it, toggle it, its checked pages) and the result it puts in the
 * screen's Intent.
 * <p>
 * The screens call these under several names and the listeners answer under their own. Each
 * group below is one step: a listener overrides one name of the group, and the other names lead
 * to it. Groups marked "in turn" go round (a listener must override one of them); the others end
 * in a plain answer.
 */
public interface SelectionListener {

    // ---- how shares are shown: getShowSelectType, getSelectShowType (null: plainly)

    default eShowSelectType getShowSelectType() {
        return getSelectShowType();
    }

    default eShowSelectType getSelectShowType() {
        return null;
    }

    // ---- several lessons may be picked: isMultiSelect, isLessonMode, isMultipleChoice,
    // isMultiChoose, isBatchMode (false: one)

    default boolean isMultiSelect() {
        return isLessonMode();
    }

    default boolean isLessonMode() {
        return isMultipleChoice();
    }

    default boolean isMultipleChoice() {
        return isMultiChoose();
    }

    default boolean isMultiChoose() {
        return isBatchMode();
    }

    default boolean isBatchMode() {
        return false;
    }

    default boolean isSingleSelect() {
        return !isMultiSelect();
    }

    /** The screen closes as soon as a pick is taken. */
    default boolean isAutoFinish() {
        return isSingleSelect();
    }

    default boolean isSelectable() {
        return true;
    }

    // ---- what the screen offers

    default boolean canSelectAll() {
        return isSelectAllEnabled();
    }

    default boolean isSelectAllEnabled() {
        return false;
    }

    /** The confirm button of multi-select is left out. */
    default boolean isConfirmHidden() {
        return false;
    }

    /** A picked lesson is taken directly, without choosing its pages. */
    default boolean isDirectMode() {
        return false;
    }

    default boolean isPreviewEnabled() {
        return false;
    }

    default boolean isSearchAllowed() {
        return isSearchEnabled();
    }

    default boolean isSearchEnabled() {
        return false;
    }

    /** Lessons already picked are not added again. */
    default boolean isDeduplicationOn() {
        return false;
    }

    /** The picked lessons are spread over the days by themselves. */
    default boolean isAutoSerial() {
        return false;
    }

    // ---- the result into the screen's Intent, in turn: fillResultIntent, writeToIntent,
    // fillResult, putArguments (finishWithResult leads in)

    default void finishWithResult(Intent intent) {
        fillResult(intent);
    }

    default void fillResultIntent(Intent intent) {
        writeToIntent(intent);
    }

    default void writeToIntent(Intent intent) {
        fillResult(intent);
    }

    default void fillResult(Intent intent) {
        putArguments(intent);
    }

    default void putArguments(Intent intent) {
        fillResultIntent(intent);
    }

    // ---- may the lesson be picked (the callback gets whether), in turn: checkLesson,
    // onLessonIndexSelected, onLessonPick, canSelectLesson (pickLesson leads in)

    default void pickLesson(SSimpleLesson lesson, int index, FinishCallback callback) {
        checkLesson(lesson, index, callback);
    }

    default void checkLesson(SSimpleLesson lesson, int index, FinishCallback callback) {
        onLessonIndexSelected(lesson, index, callback);
    }

    default void onLessonIndexSelected(SSimpleLesson lesson, int index, FinishCallback callback) {
        onLessonPick(lesson, index, callback);
    }

    default void onLessonPick(SSimpleLesson lesson, int index, FinishCallback callback) {
        canSelectLesson(lesson, index, callback);
    }

    default void canSelectLesson(SSimpleLesson lesson, int index, FinishCallback callback) {
        checkLesson(lesson, index, callback);
    }

    // ---- the lesson is picked (as type, count lessons from index on; the callback gets whether
    // it was taken), in turn: onLessonClick, onLessonSelected, onLessonSelect,
    // onSelectLessonWithType (pickLessonType leads in)

    default void pickLessonType(SSimpleLesson lesson, SelectType type, int index, int count, FinishCallback callback) {
        onLessonClick(lesson, type, index, count, callback);
    }

    default void onLessonClick(SSimpleLesson lesson, SelectType type, int index, int count, FinishCallback callback) {
        onLessonSelected(lesson, type, index, count, callback);
    }

    default void onLessonSelected(SSimpleLesson lesson, SelectType type, int index, int count, FinishCallback callback) {
        onLessonSelect(lesson, type, index, count, callback);
    }

    default void onLessonSelect(SSimpleLesson lesson, SelectType type, int index, int count, FinishCallback callback) {
        onSelectLessonWithType(lesson, type, index, count, callback);
    }

    default void onSelectLessonWithType(SSimpleLesson lesson, SelectType type, int index, int count, FinishCallback callback) {
        onLessonClick(lesson, type, index, count, callback);
    }

    // ---- the lesson is put into the pick or taken out of it, in turn: updateLessonSelection,
    // onLessonToggled, onLessonUpdated, onLessonCheck, onSelectLessons (toggleLesson and
    // confirmLesson lead in)

    default void toggleLesson(SSimpleLesson lesson, int index) {
        updateLessonSelection(lesson, index);
    }

    default void confirmLesson(SSimpleLesson lesson, int index) {
        updateLessonSelection(lesson, index);
    }

    default void updateLessonSelection(SSimpleLesson lesson, int index) {
        onLessonToggled(lesson, index);
    }

    default void onLessonToggled(SSimpleLesson lesson, int index) {
        onLessonUpdated(lesson, index);
    }

    default void onLessonUpdated(SSimpleLesson lesson, int index) {
        onLessonCheck(lesson, index);
    }

    default void onLessonCheck(SSimpleLesson lesson, int index) {
        onSelectLessons(lesson, index);
    }

    default void onSelectLessons(SSimpleLesson lesson, int index) {
        updateLessonSelection(lesson, index);
    }

    // ---- the lesson is the one picked (the screen then closes): selectLesson, onLessonConfirmed,
    // onLessonClicked, onLessonClick, onSelectLesson; a listener with none of them puts it into
    // the pick

    default void selectLesson(SSimpleLesson lesson, int index) {
        onLessonConfirmed(lesson, index);
    }

    default void onLessonConfirmed(SSimpleLesson lesson, int index) {
        onLessonClicked(lesson, index);
    }

    default void onLessonClicked(SSimpleLesson lesson, int index) {
        onLessonClick(lesson, index);
    }

    default void onLessonClick(SSimpleLesson lesson, int index) {
        onSelectLesson(lesson, index);
    }

    default void onSelectLesson(SSimpleLesson lesson, int index) {
        updateLessonSelection(lesson, index);
    }

    /** The lesson at index became the current one. */
    default void onLessonIndexChanged(SSimpleLesson lesson, int index) {
    }

    // ---- the pages checked in each lesson (by lesson id), in turn: saveCheckedPages,
    // onLessonAssetsLoaded, onSelectLessonAssets

    default void saveCheckedPages(Map<String, List<LessonAssets>> pages) {
        onLessonAssetsLoaded(pages);
    }

    default void onLessonAssetsLoaded(Map<String, List<LessonAssets>> pages) {
        onSelectLessonAssets(pages);
    }

    default void onSelectLessonAssets(Map<String, List<LessonAssets>> pages) {
        saveCheckedPages(pages);
    }
}
