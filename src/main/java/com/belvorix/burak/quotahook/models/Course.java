package com.belvorix.burak.quotahook.models;

/**
 * A course of the offerings page: its id ("DEPT 101") and name head a group of sections.
 */
public class Course {
    /**
     * Both fields stay null until their setters run; nothing here checks the id's form.
     */
    private String courseID;
    private String courseName;

    public String getCourseID() {
        return courseID;
    }

    public void setCourseID(String courseID) {
        this.courseID = courseID;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }
}
