/*
 * Serializable score of a music lesson: one score file address plus a list of named accompaniment
 * tracks.
 */
package com.quanevan.service.media.model;

import java.io.Serializable;
import java.util.List;

/**
 * 曲谱课文的乐谱：乐谱文件和各个伴奏。下载后地址换成本地文件路径。
 */
public class MusicScoreInfo implements Serializable {
    public String scoreFile;
    public List<Accompaniment> accompaniment;

    /** 一个伴奏 */
    public static class Accompaniment implements Serializable {
        public String title;
        /**
         * Address of this track's audio.
         */
        public String audio;
    }
}
