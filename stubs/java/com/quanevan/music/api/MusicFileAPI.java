// Stand-in for the native music-score engine (libmusic_score's MusicFileAPI): a plain Java stand-in that lets the app's code run; it lays out and draws no score.
package com.quanevan.music.api;

/**
 * 曲谱引擎的文件接口：引擎读取资源文件的根目录。
 */
public class MusicFileAPI {
    private static String assetDir = "";

    /** 设置资源根目录（以 "/" 结尾）。 */
    public static void setAssetDir(String dir) {
        assetDir = dir != null ? dir : "";
    }
}
