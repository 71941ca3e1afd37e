/*
 * Serializable key-value setting of a homework task: the type names the setting, configValue holds
 * it as text and configValueType says how to read it.
 */
package com.quanevan.service.media.model;

import java.io.Serializable;

/**
 * 作业任务的一项扩展配置，值以字符串保存
 */
public class ExtendConfig implements Serializable {
    public String dorredexTaskId;
    public eDorredexExtendConfigType dorredexExtendConfigType;
    public String configValue;
    public String configValueType;
}
