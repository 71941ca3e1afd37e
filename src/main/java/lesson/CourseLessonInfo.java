package lesson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A lesson of a course as it is prepared: its title, the teaching procedure, the steps (each a
 * group of pages) and the courseware pages.
 */
public class CourseLessonInfo implements Serializable {
    public String title;
    public List<Procedure> procedureList = new ArrayList<>();
    public List<Step> stepList = new ArrayList<>();
    public List<Page> courseware = new ArrayList<>();

    /** One item of the teaching procedure. */
    public static class Procedure implements Serializable {
        public String id;
    }

    /** A step of the lesson and the pages it shows. */
    public static class Step implements Serializable {
        public String title;
        public List<Page> pageList;
    }

    /** One page of a step or of the courseware. */
    public static class Page implements Serializable {
        public Resource resource;
    }

    /** What a page shows. */
    public static class Resource implements Serializable {
        public String snapshotUrl;
    }
}
