/*
 * Lists the sound calls a score engine makes. The acmpMidi group drives a MIDI file and also has
 * setBpm and release, the acmp group drives a music file by path, and playSoundById plays one
 * sound by its id.
 */
package com.quanevan.music.listener;

/**
 * 曲谱引擎的发声回调：伴奏 MIDI 和节拍音由宿主播放。
 */
public interface SoundCallbackListener {
    void acmpMidiPlay(String strMidiFilePath, float volume, float speed, float nEnd);

    void acmpMidiSetVolume(float volume);

    void acmpMidiSetSpeed(float speed);

    void acmpMidiPause();

    void acmpMidiResume();

    void acmpMidiStop();

    void acmpMidiSetBpm(int bpm, int beat);

    void acmpMidiReleaseAcmp();

    void playSoundById(int soundId);

    void acmpPlay(String strMusicPath, float volume, float speed, float bpm);

    void acmpSetVolume(float volume);

    void acmpSetSpeed(float speed);

    void acmpPause();

    void acmpResume();

    void acmpStop();
}
