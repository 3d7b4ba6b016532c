/*
 * Carries one section of the offerings page as plain mutable fields, each with a getter and a
 * setter and no validation; department and courseCode tie it to a course, section names it within
 * that course, and the counts and instructor are what the course list shows.
 */
package com.belvorix.burak.quotahook.models;

/**
 * One section of a course as read from the offerings page; favorite is 1 when it is hooked.
 */
public class Section {
    private String department;
    private String courseCode;
    private String section;
    private String instructor;
    /**
     * The three counts are stored as given, each through its own setter; in CourseFragmentTest,
     * CTIS 151-2 shows 40 total, 35 assigned and 5 available.
     */
    private int totalQuota;
    private int assignedNumOfStudents;
    private int availableQuota;
    /**
     * An int flag rather than a boolean, 0 until set.
     */
    private int favorite;

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getCourseCode() {
        return courseCode;
    }

    public void setCourseCode(String courseCode) {
        this.courseCode = courseCode;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getInstructor() {
        return instructor;
    }

    public void setInstructor(String instructor) {
        this.instructor = instructor;
    }

    public int getTotalQuota() {
        return totalQuota;
    }

    public void setTotalQuota(int totalQuota) {
        this.totalQuota = totalQuota;
    }

    public int getAssignedNumOfStudents() {
        return assignedNumOfStudents;
    }

    public void setAssignedNumOfStudents(int assignedNumOfStudents) {
        this.assignedNumOfStudents = assignedNumOfStudents;
    }

    public int getAvailableQuota() {
        return availableQuota;
    }

    public void setAvailableQuota(int availableQuota) {
        this.availableQuota = availableQuota;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }
}
