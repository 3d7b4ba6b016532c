/*
 * Plain holder for one hooked section, with a getter and setter per field and no checks or derived
 * values; the only logic is toString, which joins department code, course code, section and
 * available quota into the one-line label that FavoritesFragmentTest expects as a toast when a
 * favorite is tapped.
 */
package com.belvorix.burak.quotahook.models;

/**
 * One hooked section, as stored in the Favorite table.
 */
public class Favorite {
    private int id;
    private String departmentCode;
    private String departmentName;
    private String courseCode;
    private String section;
    private String date;
    /**
     * An int, so it reads 0 until set.
     */
    private int availableQuota;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDepartmentCode() {
        return departmentCode;
    }

    public void setDepartmentCode(String departmentCode) {
        this.departmentCode = departmentCode;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getAvailableQuota() {
        return availableQuota;
    }

    public void setAvailableQuota(int availableQuota) {
        this.availableQuota = availableQuota;
    }

    @Override
    public String toString() {
        // Example: "CTIS", "151", "2" and 5 give "CTIS 151 - 2, available quota: 5"; a string
        // field left null prints as "null".
        return departmentCode + " " + courseCode + " - " + section + ", available quota: " + availableQuota;
    }
}
