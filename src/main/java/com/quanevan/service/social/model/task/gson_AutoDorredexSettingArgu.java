/*
 * Wraps an STaskSetting in one public field named AutoDorredexSettingArgu, which becomes its key
 * when serialized by field name.
 */
package com.quanevan.service.social.model.task;

import com.quanevan.service.social.model.STaskSetting;

public class gson_AutoDorredexSettingArgu {
    public STaskSetting AutoDorredexSettingArgu;

    public gson_AutoDorredexSettingArgu(STaskSetting settingArgu){
        this.AutoDorredexSettingArgu = settingArgu;
    }
}
