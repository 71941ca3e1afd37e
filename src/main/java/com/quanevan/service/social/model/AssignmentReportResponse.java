/*
 * Holds the statistics for one clock-in activity in two shapes: per-student summaries with
 * day-by-day histories, and per-day lists of who checked in and who did not. The list page draws
 * header rows and data rows from the same lists, so the constructors that take a type build
 * display rows rather than data. A UsersDTO from a day's list can be turned into a student summary
 * row.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.common.ServiceResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 打卡活动的统计：按人的汇总（report）或某一天的打卡情况（daily）。
 * 列表页把报告行和表头行放在同一个列表里，用 type 区分（0 是数据行）。
 */
public class AssignmentReportResponse extends ServiceResponse {
    public int shareTotalSubTaskCount;
    public int shareTotalSubTaskDoneCount;
    public int shareTotalSubTaskCommentedCount;
    /**
     * Both lists start empty, so rows can be appended without a null check.
     */
    public List<UserAssignmentReportsDTO> userAssignmentReports = new ArrayList<>();
    public List<DailyAssignmentStatusDTO> dailyAssignmentStatus = new ArrayList<>();

    /**
     * 一个学生的打卡汇总
     */
    public static class UserAssignmentReportsDTO implements Serializable {
        public String userId;
        public String nickname;
        public String avatarUrl;
        public int subTaskCount;
        public int subTaskDoneCount;
        public int subTaskCommentedCount;
        public List<HistoriesDTO> histories;

        /** 行类型，0 是学生行，其它是表头等 */
        public int type;
        /** 表头行：列表是否为空 */
        public boolean isEmpty;
        /** 表头行：各天的日期 */
        public List<String> dates;

        public UserAssignmentReportsDTO() {
        }

        /**
         * Builds a non-student row, such as a header, so the identity and count fields stay null
         * or zero.
         */
        public UserAssignmentReportsDTO(int type, boolean isEmpty) {
            this.type = type;
            this.isEmpty = isEmpty;
        }

        /** 由某天打卡名单里的学生生成一行 */
        public UserAssignmentReportsDTO(UsersDTO user) {
            // A null user leaves userId, nickname and avatarUrl null. Counts, histories and
            // checkInTime are never copied, so they stay zero or null.
            if (user != null) {
                this.userId = user.userId;
                this.nickname = user.nickname;
                this.avatarUrl = user.avatarUrl;
            }
        }
    }

    /**
     * 学生某一天的打卡情况
     */
    public static class HistoriesDTO implements Serializable {
        public String date;
        /**
         * doneCount is out of totalCount tasks on this date.
         */
        public int doneCount;
        public int totalCount;
    }

    /**
     * 某一天打卡和未打卡的学生
     */
    public static class DailyAssignmentStatusDTO implements Serializable {
        /**
         * Counts are kept as text, like the size field on count rows.
         */
        public String checkInUserSize;
        public String uncheckInUserSize;
        public List<UsersDTO> checkInUsers;
        public List<UsersDTO> uncheckInUsers;

        /** 展示行的类型：0 已打卡名单，1 已打卡人数，2 未打卡人数，3 未打卡名单 */
        public int type;
        /** 人数行显示的人数 */
        public String size;
        /** 名单行显示的学生 */
        public List<UsersDTO> users;

        public DailyAssignmentStatusDTO() {
        }

        /**
         * Builds a count row, type 1 or 2, so users stays null.
         */
        public DailyAssignmentStatusDTO(String size, int type) {
            this.size = size;
            this.type = type;
        }

        /**
         * Builds a list row, type 0 or 3, so size stays null. The list is stored as given, not
         * copied.
         */
        public DailyAssignmentStatusDTO(List<UsersDTO> users, int type) {
            this.users = users;
            this.type = type;
        }
    }

    /**
     * 打卡名单里的一个学生
     */
    public static class UsersDTO implements Serializable {
        public String userId;
        public String nickname;
        public String avatarUrl;
        public String checkInTime;
    }
}
