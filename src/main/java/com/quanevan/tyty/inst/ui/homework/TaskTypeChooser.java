package com.quanevan.tyty.inst.ui.homework;

/**
 * 选任务类型（与 TaskLabelProvider 相同，按天编辑打卡的界面用这个名字）。
 */
public class TaskTypeChooser extends TaskLabelProvider {
}
