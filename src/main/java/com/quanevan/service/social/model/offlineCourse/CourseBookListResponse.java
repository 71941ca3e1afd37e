/*
 * Response model, extending ServiceResponse, for a course book: course fields plus a list of
 * Units, each holding CourseLesson entries. toOxfordBookList flattens that tree into one list of
 * OxfordBookItem rows for a multi-type adapter. The list has one header row with a cover URL,
 * then, for each non-null unit, a category row followed by one content row per lesson.
 * CourseLesson derives its lock and availability state from its SourceHelper, and each row's
 * constructor fixes its itemType.
 */
package com.quanevan.service.social.model.offlineCourse;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.social.model.course.eLectureStatus;
import com.quanevan.service.social.model.eDorredexCollectorType;
import com.quanevan.service.social.model.eDorredexType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CourseBookListResponse extends ServiceResponse implements Serializable {


    private String color;
    private String colorId;
    private String colorSample;
    private String colorTiTle;
    private int courseId;
    private String courseTitle;
    private String desc;
    private int lectureNumber;
    private String rightAge;
    private String snapshotUrl;
    private boolean selectAll;
    private List<Units> units;
    private String dorredexCollectorId;
    private eDorredexCollectorType dorredexCollectorType;
    /**
     * Both dorredex-type fields have getters, but nothing in this class assigns them.
     */
    private eDorredexType dorredexTypeInCollector;

    public String getColor() {
        return color;
    }

    public String getColorId() {
        return colorId;
    }

    public String getColorSample() {
        return colorSample;
    }

    public String getColorTiTle() {
        return colorTiTle;
    }

    public int getCourseId() {
        return courseId;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public String getDesc() {
        return desc;
    }

    public int getLectureNumber() {
        return lectureNumber;
    }

    public String getRightAge() {
        return rightAge;
    }

    public String getSnapshotUrl() {
        return snapshotUrl;
    }

    public List<Units> getUnits() {
        return units;
    }

    public String getDorredexCollectorId() {
        return dorredexCollectorId;
    }

    public eDorredexCollectorType getDorredexCollectorType() {
        return dorredexCollectorType;
    }

    public eDorredexType getDorredexTypeInCollector() {
        return dorredexTypeInCollector;
    }

    public boolean isSelectAll() {
        return selectAll;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setColorId(String colorId) {
        this.colorId = colorId;
    }

    public void setColorSample(String colorSample) {
        this.colorSample = colorSample;
    }

    public void setColorTiTle(String colorTiTle) {
        this.colorTiTle = colorTiTle;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setLectureNumber(int lectureNumber) {
        this.lectureNumber = lectureNumber;
    }

    public void setRightAge(String rightAge) {
        this.rightAge = rightAge;
    }

    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
    }

    public void setSnapshotUrl(String snapshotUrl) {
        this.snapshotUrl = snapshotUrl;
    }

    public void setUnits(List<Units> units) {
        this.units = units;
    }

    public void setDorredexCollectorId(String dorredexCollectorId) {
        this.dorredexCollectorId = dorredexCollectorId;
    }

    public static class Units implements Serializable {

        /**
         * Package-private helpers used by toOxfordBookList. courseLessonsOf returns a raw List, so
         * the caller casts each element back to CourseLesson.
         */
        static List courseLessonsOf(Units units) {
            return units.courseLessons;
        }

        static String idOf(Units units) {
            return units.id;
        }

        private String id;
        private String index;
        private String title;
        private int targetColor;
        private boolean selected;
        private List<CourseLesson> courseLessons;

        public List<CourseLesson> getCourseLessons() {
            return courseLessons;
        }

        public String getId() {
            return id;
        }

        public String getIndex() {
            return index;
        }

        public int getTargetColor() {
            return targetColor;
        }

        public String getTitle() {
            return title;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setCourseLessons(List<CourseLesson> courseLessons) {
            this.courseLessons = courseLessons;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIndex(String index) {
            this.index = index;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setTargetColor(int targetColor) {
            this.targetColor = targetColor;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Lesson entry whose lock and availability come from sourceHelper rather than from its own
         * fields.
         */
        public static class CourseLesson implements Serializable {
            private String courseId;
            private String id;
            private String index;
            private String title;
            private String snapshotUrl;
            private String dorredexId;
            private int targetColor;
            private boolean selected;
            private boolean hasPrepare;
            private SourceHelper sourceHelper;
            private int lessonIndex;
            public String getCourseId() {
                return courseId;
            }

            public Boolean getHasPrepare() {
                return hasPrepare;
            }

            public String getId() {
                return id;
            }

            public String getIndex() {
                return index;
            }

            public int getLessonIndex() {
                return lessonIndex;
            }

            public String getSnapshotUrl() {
                return snapshotUrl;
            }

            public SourceHelper getSourceHelper() {
                return sourceHelper;
            }

            public int getTargetColor() {
                return targetColor;
            }

            public String getTitle() {
                return title;
            }

            public String getDorredexId() {
                return dorredexId;
            }

            /**
             * Only null counts as missing; an empty string still returns true.
             */
            public boolean hasDorredexId() {
                return dorredexId != null;
            }

            /**
             * True only when sourceHelper and its lesson are both non-null and the lesson's isLock
             * is set; any null link gives false.
             */
            public boolean isLock() {
                return sourceHelper != null && sourceHelper.getLesson() != null && sourceHelper.getLesson().isLock;
            }

            public boolean isSelected() {
                return selected;
            }

            public void setCourseId(String courseId) {
                this.courseId = courseId;
            }

            /**
             * The field is a primitive boolean, so passing null here throws NullPointerException
             * during unboxing, and the getter always returns a boxed non-null value.
             */
            public void setHasPrepare(Boolean hasPrepare) {
                this.hasPrepare = hasPrepare;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setIndex(String index) {
                this.index = index;
            }

            public void setLessonIndex(int lessonIndex) {
                this.lessonIndex = lessonIndex;
            }

            public void setSelected(boolean selected) {
                this.selected = selected;
            }

            public void setSnapshotUrl(String snapshotUrl) {
                this.snapshotUrl = snapshotUrl;
            }

            public void setSourceHelper(SourceHelper sourceHelper) {
                this.sourceHelper = sourceHelper;
            }

            public void setTargetColor(int targetColor) {
                this.targetColor = targetColor;
            }

            public void setTitle(String title) {
                this.title = title;
            }


            // a locked lesson is available only when it is active
            public boolean isAvailable() {
                // A missing sourceHelper or lesson is treated like an unlocked lesson and falls
                // through to true.
                if (sourceHelper != null && sourceHelper.getLesson() != null && sourceHelper.getLesson().isLock) {
                    return sourceHelper.getLesson().isActive;
                }
                return true;
            }
        }
    }

    /**
     * Row model for the flattened book list. Each constructor fixes itemType to category 0,
     * content 1 or header 10, and getItemType returns it so a multi-type adapter can pick the row
     * layout.
     */
    public static class OxfordBookItem implements MultiItemEntity, Serializable {
        public static final int category = 0;
        public static final int content = 1;
        public static final int header = 10;
        public Units.CourseLesson courseLesson;
        /**
         * toOxfordBookList fills courseId and unitId only for content rows and unitsSize only for
         * category rows; the other fields stay at their defaults.
         */
        public int courseId;
        public int unitsSize;
        public String unitId;
        public String bookCoverUrl;
        public eLectureStatus status;
        public int itemType;
        public Units units;

        public OxfordBookItem(Units.CourseLesson courseLesson) {
            this.courseLesson = courseLesson;
            itemType = content;
        }

        public OxfordBookItem(Units units) {
            this.units = units;
            itemType = category;
        }

        public OxfordBookItem(String coverUrl) {
            this.bookCoverUrl = coverUrl;
            itemType = header;
        }

        @Override
        public int getItemType() {
            return itemType;
        }

        public void setUnitsSize(int unitsSize) {
            this.unitsSize = unitsSize;
        }
    }


    /**
     * Always starts with a header row for colorSampleUrl, so a null or empty units list yields a
     * one-element list, and null units are skipped entirely. For example, units [A with 2 lessons,
     * null, B with null lessons] gives header, A with unitsSize 2, two content rows, then B with
     * unitsSize 0: five rows.
     */
    public List<OxfordBookItem> toOxfordBookList(String colorSampleUrl) {
        List<OxfordBookItem> list = new ArrayList<>();
        list.add(new OxfordBookItem(colorSampleUrl));
        if (units != null && units.size() > 0) {
            for (int i = 0; i < units.size(); i++) {
                Units units1 = units.get(i);
                if (units1 != null) {
                    OxfordBookItem category = new OxfordBookItem(units1);
                    // unitsSize is the unit's lesson count, or 0 when its lesson list is null.
                    category.setUnitsSize(Units.courseLessonsOf(units1) == null ? 0 : Units.courseLessonsOf(units1).size());
                    list.add(category);

                    //content
                    if (Units.courseLessonsOf(units1) != null && Units.courseLessonsOf(units1).size() > 0) {
                        for (int j = 0; j < Units.courseLessonsOf(units1).size(); j++) {
                            // Null entries in a unit's lesson list are not skipped; they produce
                            // content rows whose courseLesson is null.
                            Units.CourseLesson courseLesson = (Units.CourseLesson) Units.courseLessonsOf(units1).get(j);
                            OxfordBookItem item = new OxfordBookItem(courseLesson);
                            // Content rows get the response's int courseId and the parent unit's
                            // id; header and category rows leave both unset.
                            item.courseId = courseId;
                            item.unitId = Units.idOf(units1);
                            list.add(item);
                        }
                    }
                }
            }
        }
        return list;
    }
}
