/*
 * Entry points for creating or editing a homework template, and each one ends in open. The create
 * paths build a fresh homework carrying only a type, plus a collection id for start. The edit
 * paths pass the given homework through. open picks the plan editor or the card-practice editor by
 * type, and treats a homework without an id as new.
 */
package com.quanevan.tyty.inst.ui.homework;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.SDorredex;
import com.quanevan.service.social.model.SGroupInfo;
import com.quanevan.service.social.model.eDorredexType;

/**
 * 新建或编辑作业模板（可在某个模板合集里）：当天作业在 EditPlanTaskModelActivity_V 里编辑，连续作业在
 * CreateCardPracticeActivity_V 里编辑。callback 为 null 时不等结果。
 */
public class EditTaskModelActivity_H {

    public static void startCreate(BaseActivity activity, eDorredexType dorredexType, String groupId, String instId, String groupName,
                                   ActivityHost.ActivityResultCallback callback) {
        // The new homework has no id and no collection, so open treats it as new.
        open(activity, newDorredex(dorredexType, null), callback);
    }

    public static void startEdit(BaseActivity activity, SDorredex dorredex, String groupId, String groupName,
                                 ActivityHost.ActivityResultCallback callback) {
        open(activity, dorredex, callback);
    }

    /** 编辑复制出来的模板 */
    public static void startEditCopy(BaseActivity activity, SDorredex dorredex, boolean copied, String groupId, String groupName,
                                     ActivityHost.ActivityResultCallback callback) {
        open(activity, dorredex, callback);
    }

    public static void start(BaseActivity activity, eDorredexType dorredexType, SGroupInfo groupInfo, String collectionId,
                             boolean groupMode, ActivityHost.ActivityResultCallback callback) {
        // The collection id rides on the new homework into the editor.
        open(activity, newDorredex(dorredexType, collectionId), callback);
    }

    /**
     * Only type and collection are set; the id stays null, which is what marks the homework as new
     * in open.
     */
    private static SDorredex newDorredex(eDorredexType dorredexType, String collectionId) {
        SDorredex dorredex = new SDorredex();
        dorredex.dorredexType = dorredexType;
        dorredex.collectionId = collectionId;
        return dorredex;
    }

    /** 当天作业的编辑页或连续作业（打卡）模板的编辑页；还没有 id 的是新建的。 */
    static void open(BaseActivity activity, SDorredex dorredex, ActivityHost.ActivityResultCallback callback) {
        // Plan homework opens the plan editor with no group context.
        if (dorredex.dorredexType == eDorredexType.plan) {
            EditPlanTaskModelActivity_V.start(activity, null, dorredex, callback);
        } else {
            // Only a null id marks an unsaved homework.
            boolean isNew = dorredex.dorredexId == null;
            // A new homework is always passed as custom; a saved one keeps its own custom flag.
            // For example, a saved non-custom template opens with custom false and isNew false.
            CreateCardPracticeActivity_V.start(activity, false, dorredex, isNew || dorredex.checkIsCustom(), isNew, callback);
        }
    }
}
