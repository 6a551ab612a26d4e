/*
 * Two choices for the first day of a week: Monday or Sunday.
 */
package com.garlerio.analytics.web.model;

public enum WeekStart {
    MONDAY, SUNDAY;
}
