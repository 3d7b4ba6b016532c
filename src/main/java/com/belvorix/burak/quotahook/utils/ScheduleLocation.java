package com.belvorix.burak.quotahook.utils;

/**
 * One cell of the schedule table: x is the time row, y the column (0 the hour, 1 to 7 the days),
 * name the cell's text and hour the row's hour text.
 */
public class ScheduleLocation {
    private int x;
    private int y;
    private String name;
    private String hour;

    /**
     * Fields are set only here and have no setters, so a cell keeps its place and text once built.
     */
    public ScheduleLocation(int x, int y, String name, String hour) {
        this.x = x;
        this.y = y;
        this.name = name;
        this.hour = hour;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public String getName() {
        return name;
    }

    public String getHour() {
        return hour;
    }
}
