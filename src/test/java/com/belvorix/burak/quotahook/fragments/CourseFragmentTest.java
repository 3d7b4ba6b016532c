/*
 * Drives the course tab of BaseActivity against the offerings server run by the class rule,
 * checking the expandable list built from fetched sections, the department spinner, refetching
 * when the tab is reselected, the schedule dialog, and the toasts shown when there is no network,
 * the server is down, or a department or section has no data. Each test waits for the first CTIS
 * list before it starts. The data file lasts for the whole class, so tests that change it set it
 * back to the values other tests assert.
 */
package com.belvorix.burak.quotahook.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.belvorix.burak.quotahook.BaseActivity;
import com.belvorix.burak.quotahook.R;
import com.belvorix.burak.quotahook.StandInServer;
import com.belvorix.burak.quotahook.Ui;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CourseFragmentTest {
    @ClassRule
    public static StandInServer stars = new StandInServer();

    private BaseActivity activity;
    private ExpandableListView list;

    @After
    public void settle() {
        Ui.settle();
    }

    @Before
    public void start() {
        activity = Robolectric.setupActivity(BaseActivity.class);
        list = (ExpandableListView) activity.findViewById(R.id.expandList);
        // The first fetch runs on an AsyncTask, so the adapter stays null until its result is
        // posted to the main looper, which waitUntil keeps running.
        Ui.waitUntil(() -> list.getExpandableListAdapter() != null);
    }

    /**
     * Builds a fresh child row through the adapter instead of reading the laid-out list, so the
     * group need not be expanded.
     */
    private String childText(int group, int child, int id) {
        return ((TextView) list.getExpandableListAdapter().getChildView(group, child, false, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void startListsCtisAndAnotherDepartmentCanBeChosen() {
        ExpandableListAdapter courses = list.getExpandableListAdapter();
        assertEquals(2, courses.getGroupCount());
        assertEquals("CTIS 151 - Introduction to Programming", courses.getGroup(0));
        assertEquals("CTIS 152 - Data Structures and Algorithms", courses.getGroup(1));
        assertEquals(2, courses.getChildrenCount(0));
        assertEquals("CTIS 151 - 2", childText(0, 1, R.id.txtCourseAndSection));
        // Counts are shown as text, so they are compared as strings.
        assertEquals("40", childText(0, 1, R.id.txtTotalQuota));
        assertEquals("35", childText(0, 1, R.id.txtAssignedStudent));
        assertEquals("5", childText(0, 1, R.id.txtAvailableQuota));
        assertEquals("Mehmet Demir", childText(0, 1, R.id.txtInstrustor));

        ((Spinner) activity.findViewById(R.id.spinList)).setSelection(24);
        // A new department replaces the adapter instance, so a changed reference marks the end of
        // the refetch.
        Ui.waitUntil(() -> list.getExpandableListAdapter() != courses);
        assertEquals("MATH 101 - Calculus I", list.getExpandableListAdapter().getGroup(0));
    }

    @Test
    public void selectingTheCoursesTabAgainFetchesAgain() throws Exception {
        ExpandableListAdapter courses = list.getExpandableListAdapter();
        tapSchedule(0, 0);
        Ui.waitUntil(CourseFragmentTest::scheduleShown);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Rewrites the data file while the app runs, so the next fetch must read 9 where it read
        // 5.
        stars.setAvailableQuota("CTIS 151-2", 9);
        Ui.selectTab(1);
        // Leaving and returning to the course tab is the only trigger used here for the refetch.
        Ui.selectTab(0);
        Ui.waitUntil(() -> list.getExpandableListAdapter() != courses);
        assertEquals("9", childText(0, 1, R.id.txtAvailableQuota));
        // Restores 5, which other tests in this class assert.
        stars.setAvailableQuota("CTIS 151-2", 5);
    }

    @Test
    public void withoutNetworkNothingIsFetched() {
        // With no active network the fragment toasts instead of fetching, so the old CTIS adapter
        // stays.
        shadowOf(activity.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        ((Spinner) activity.findViewById(R.id.spinList)).setSelection(24);
        Ui.waitUntil(() -> "There is no Internet Connection!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("CTIS 151 - Introduction to Programming", list.getExpandableListAdapter().getGroup(0));
    }

    @Test
    public void failedFetchesShowNoScheduleAndNoCourse() throws Throwable {
        // Stopping the server makes the connection fail, so ServiceHandler passes null to its
        // listener and the schedule toast appears.
        stars.after();
        tapSchedule(0, 0);
        Ui.waitUntil(() -> "No Schedule!".equals(ShadowToast.getTextOfLatestToast()));

        // Restarting copies offerings.txt into a new temp file, so earlier setAvailableQuota
        // changes are gone.
        stars.before();
        tapSchedule(0, 0);
        Ui.waitUntil(CourseFragmentTest::scheduleShown);
        // Stopped again after a schedule fetch that worked, so only the department fetch fails.
        stars.after();
        ((Spinner) activity.findViewById(R.id.spinList)).setSelection(24);
        Ui.waitUntil(() -> "No Course!".equals(ShadowToast.getTextOfLatestToast()));
        // A failed course fetch clears the adapter instead of keeping the old list.
        assertNull(list.getExpandableListAdapter());
        // Restarted so the following tests in this class find the server running.
        stars.before();
    }

    @Test
    public void departmentWithoutSectionsShowsNoCourse() {
        ((Spinner) activity.findViewById(R.id.spinList)).setSelection(18);
        Ui.waitUntil(() -> "No Course!".equals(ShadowToast.getTextOfLatestToast()));
        // A department with no sections ends like a failed fetch: same toast, adapter cleared.
        assertNull(list.getExpandableListAdapter());
    }

    /**
     * Group and child are adapter positions, e.g. (1, 0) is the first section of CTIS 152.
     */
    private void tapSchedule(int group, int child) {
        list.getExpandableListAdapter().getChildView(group, child, false, null, list).findViewById(R.id.imgScheduleChild).performClick();
    }

    /**
     * The latest dialog may be null or some other dialog, so both its presence and its title are
     * checked.
     */
    private static boolean scheduleShown() {
        return ShadowAlertDialog.getLatestAlertDialog() != null
                && "Schedule".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    /**
     * Row 0 is the header and column 0 the hour, so (1, 1) is the first time slot on the first
     * day.
     */
    private static String cell(TableLayout table, int row, int column) {
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    @Test
    public void scheduleIconShowsTheSectionsWeek() {
        tapSchedule(0, 0);
        Ui.waitUntil(CourseFragmentTest::scheduleShown);
        TableLayout table = (TableLayout) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.scheduleTable);

        // One header row plus eleven time rows.
        assertEquals(12, table.getChildCount());
        assertEquals("Hour", cell(table, 0, 0));
        assertEquals("Fri", cell(table, 0, 5));
        assertEquals("08:30", cell(table, 1, 0));
        assertEquals("CTIS 151-1", cell(table, 1, 1));
        // CTIS 151-1 fills row 1 column 1 and row 6 column 3; each filled cell names the section.
        assertEquals("CTIS 151-1", cell(table, 6, 3));
        assertEquals("", cell(table, 1, 2));
        // Occupied and free cells differ in background drawable; occupied ones also take the
        // txtColor text color.
        TextView occupied = (TextView) ((TableRow) table.getChildAt(2)).getChildAt(1);
        assertEquals(R.drawable.border_table, shadowOf(occupied.getBackground()).getCreatedFromResId());
        assertEquals(activity.getResources().getColor(R.color.txtColor), occupied.getCurrentTextColor());
        TextView free = (TextView) ((TableRow) table.getChildAt(2)).getChildAt(2);
        assertEquals(R.drawable.border_table_no_color, shadowOf(free.getBackground()).getCreatedFromResId());
    }

    @Test
    public void sectionWithoutSchedulePageShowsNoSchedule() {
        // CTIS 152-1 has no schedule page on the server, so the only result is the toast.
        tapSchedule(1, 0);
        Ui.waitUntil(() -> "No Schedule!".equals(ShadowToast.getTextOfLatestToast()));
    }
}
