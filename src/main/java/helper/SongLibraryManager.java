/*
 * Classifies each booking slot in place through setTimeType and returns nothing. A slot whose
 * start cannot be parsed is ERROR; one starting at or before now is EXPIRED; one overlapping a
 * lecture of the same teacher is CONFLICT; any other is DEFAULT. Slot and lecture times both go
 * through parse, which yields -1 for anything unreadable.
 */
package helper;

import com.quanevan.service.social.model.bookclass.ReserveCourseTime;
import com.quanevan.service.social.model.course.SLecture;
import com.quanevan.service.user.model.SUser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Works out what each of a teacher's booking slots is: past, taken by one of his lectures, or free
 * to book. Times read as "yyyy-MM-dd HH:mm:ss" (a lecture's end may be its time of day alone).
 */
public class SongLibraryManager {
    /**
     * parse cuts every input down to this pattern's length before parsing.
     */
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    public static void updateTimeTypes(SUser teacher, List<ReserveCourseTime> times, List<SLecture> lectures) {
        if (times == null) {
            return;
        }
        // Read once, so every slot is judged against the same moment.
        long now = System.currentTimeMillis();
        for (ReserveCourseTime time : times) {
            long start = parse(time.getStartTime());
            long end = parse(time.getEndTime());
            if (start < 0) {
                time.setTimeType(ReserveCourseTime.eTimeType.ERROR);
            } else if (start <= now) {
                time.setTimeType(ReserveCourseTime.eTimeType.EXPIRED);
            } else if (overlapsLecture(teacher, start, end > start ? end : start, lectures)) {
                time.setTimeType(ReserveCourseTime.eTimeType.CONFLICT);
            } else {
                time.setTimeType(ReserveCourseTime.eTimeType.DEFAULT);
            }
        }
    }

    private static boolean overlapsLecture(SUser teacher, long start, long end, List<SLecture> lectures) {
        if (lectures == null) {
            return false;
        }
        for (SLecture lecture : lectures) {
            // A lecture is skipped only when both teachers and the lecture teacher's id are known
            // and the ids differ. With a null teacher, every lecture counts.
            if (teacher != null && lecture.teacher != null && lecture.teacher.userId != null
                    && !lecture.teacher.userId.equals(teacher.userId)) {
                continue;
            }
            String begin = lecture.startDateTime != null ? lecture.startDateTime : lecture.startTime;
            long lectureStart = parse(begin);
            long lectureEnd = parse(lecture.endTime);
            // When the end is only a time of day, the first 10 characters of the start (its date
            // part) are joined to that time, which is padded to seconds.
            if (lectureEnd < 0 && begin != null && begin.length() >= 10 && lecture.endTime != null) {
                lectureEnd = parse(begin.substring(0, 10) + " " + withSeconds(lecture.endTime));
            }
            if (lectureStart < 0) {
                continue;
            }
            if (lectureEnd <= lectureStart) {
                lectureEnd = lectureStart;
            }
            // Overlap test for half-open intervals, so a slot ending exactly when a lecture begins
            // does not conflict. Equal starts always conflict, which covers zero-length slots and
            // lectures.
            if (lectureStart < end && lectureEnd > start || lectureStart == start) {
                return true;
            }
        }
        return false;
    }

    private static String withSeconds(String timeOfDay) {
        return timeOfDay.length() == 5 ? timeOfDay + ":00" : timeOfDay;
    }

    private static long parse(String text) {
        // Fewer than 16 characters cannot hold a date plus hours and minutes.
        if (text == null || text.length() < 16) {
            return -1;
        }
        try {
            // Text of 19 or more characters is cut to 19. Text of 16 to 18 characters uses its
            // first 16 plus ":00". Parsing uses the device's default time zone.
            String value = text.length() >= 19 ? text.substring(0, 19) : withSeconds(text.substring(0, 16));
            return new SimpleDateFormat(DATE_TIME, Locale.US).parse(value).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }
}
