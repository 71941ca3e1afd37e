package com.quanevan.tyty.inst.ui.homework.custom;

/**
 * 自定义作品的素材入口（如伴着音乐录像 openRecorder），与 CreateFromFileDialog 的各个入口相同。
 */
public class CustomAgcMediaPicker extends CreateFromFileDialog {
}
