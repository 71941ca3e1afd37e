/*
 * Service response holding a two-level tree of grades and their volumes, where each volume's
 * bookId names the word book to open for it. The fields are private and read only through getters,
 * and nothing in these classes sets them.
 */
package com.quanevan.service.media.model;

import com.quanevan.service.common.ServiceResponse;

import java.io.Serializable;
import java.util.List;

/**
 * 语文词语的年级和册：每个年级有上下册，每册对应一本词语书。
 */
public class ChineseWordGradeResponse extends ServiceResponse {
    private List<ChineseGradesBean> chineseGrades;

    public List<ChineseGradesBean> getChineseGrades() {
        return chineseGrades;
    }

    /** 一个年级 */
    public static class ChineseGradesBean implements Serializable {
        private String grade;
        /**
         * The volumes listed under this grade, each carrying its own book id.
         */
        private List<VolumesBean> volumes;

        public String getGrade() {
            return grade;
        }

        public List<VolumesBean> getVolumes() {
            return volumes;
        }

        /** 年级中的一册 */
        public static class VolumesBean implements Serializable {
            private String volume;
            /**
             * Key of the word book that holds this volume's words.
             */
            private String bookId;

            public String getVolume() {
                return volume;
            }

            public String getBookId() {
                return bookId;
            }
        }
    }
}
