package com.quanevan.service.social;

/**
 * Which clock-in report to fetch: one day's ranking, or the report over a date range.
 */
public enum eAssignmentReportType {
    daily,
    report
}
