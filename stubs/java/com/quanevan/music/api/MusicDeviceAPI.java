// Stand-in for the native music-score engine (libmusic_score's MusicDeviceAPI): a plain Java stand-in that lets the app's code run; it lays out and draws no score.
package com.quanevan.music.api;

/**
 * 曲谱引擎的设备接口：当前发声乐器。
 */
public class MusicDeviceAPI {

    public enum InstrumentType {
        INSTR_PIANO,
        INSTR_DRUMS
    }

    private static int instrumentType = InstrumentType.INSTR_PIANO.ordinal();

    /** 切换乐器，参数为 InstrumentType 的 ordinal。 */
    public static void changeInstrumentType(int type) {
        instrumentType = type;
    }
}
