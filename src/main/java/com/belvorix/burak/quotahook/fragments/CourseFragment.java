/*
 * Lists the course offerings for a chosen department, lets the user save a section as a favorite,
 * and shows a section's weekly schedule in a dialog. Choosing a spinner item or changing pager
 * pages starts GetCourseInfo, which downloads an HTML page, keeps its offerings table in the
 * shared field table and hands it to prepareListData to build the expandable list. A schedule tap
 * starts getScheduleInfo, which reuses the same table field. prepareScheduleData then fills
 * scheduleLocList, and createDialog builds the grid from it through getHour and scheduleCheck.
 * Favorites are read from and written to the local database through DBAdapter, which is opened and
 * closed around each use.
 */
package com.belvorix.burak.quotahook.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.belvorix.burak.quotahook.BaseActivity;
import com.belvorix.burak.quotahook.R;
import com.belvorix.burak.quotahook.adapters.DBAdapter;
import com.belvorix.burak.quotahook.adapters.ExpandableListAdapter;
import com.belvorix.burak.quotahook.models.Course;
import com.belvorix.burak.quotahook.models.Favorite;
import com.belvorix.burak.quotahook.models.Section;
import com.belvorix.burak.quotahook.utils.ScheduleLocation;
import com.belvorix.burak.quotahook.utils.ServiceHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Acts as its own group and child click listener for the expandable list; both callbacks return
 * false so the list keeps its default expand and collapse behaviour.
 */
public class CourseFragment extends Fragment implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

    private Spinner spinCourseList;
    private ExpandableListView mExpandableListView;
    private ExpandableListAdapter mExpandableListAdapter;
    private DBAdapter db;
    private ProgressDialog mProgressDialog;

    /**
     * Address used by GetCourseInfo; it is replaced whenever a department is picked in the
     * spinner.
     */
    private String url;
    /**
     * Address used by getScheduleInfo, built from the section tapped in the list.
     */
    private String scheduleUrl;
    private TableLayout scheduleTable;
    /**
     * Grid cells parsed from the last schedule page, keyed by row x and column y; column 0 holds
     * only the hour text. It is replaced before each schedule fetch.
     */
    private List<ScheduleLocation> scheduleLocList;

    /**
     * Makes sure the interstitial ad is shown at most once for each instance of this fragment.
     */
    boolean inShown = false;
    /**
     * Set to false by the first fetch; after that, both branches that test it still start a fetch.
     */
    private boolean isDefaultSelection = true;

    /**
     * Parsed HTML table shared by both download tasks: the offerings table for the list or the
     * schedule table for the dialog. Each task sets it to null first, so it only ever holds the
     * latest result.
     */
    public Element table = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_fragment_course, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        spinCourseList = (Spinner) view.findViewById(R.id.spinList);
        // Preselects spinner position 17 before the item listener below is attached.
        spinCourseList.setSelection(17);

        mExpandableListView = (ExpandableListView) view.findViewById(R.id.expandList);
        mExpandableListView.setOnChildClickListener(this);
        mExpandableListView.setOnGroupClickListener(this);
        db = new DBAdapter(getActivity());
        // Semester part of the query comes from getSystemDate, for example the year followed by 2
        // for a spring month.
        url = "https://stars.bilkent.edu.tr/homepage/ajax/offerings.list.php?CRSCODES=CTIS&SEMESTER=" + getSystemDate();

        // Registers on the activity's shared tab strip, so every page change in the activity
        // reaches this fragment.
        BaseActivity.pagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {


                // Page index 1 is treated as the favorites page; any other index refetches the
                // courses with the current url.
                if (i == 1) {

                    // The ad is shown only if it has already loaded; inShown is set either way, so
                    // an ad that was not ready is not tried again.
                    if (!inShown) {
                        if (BaseActivity.mInterstitialAd.isLoaded()) {
                            BaseActivity.mInterstitialAd.show();
                        }

                        inShown = true;
                    }

                    // Refreshes the favorites data so sections added from this page appear when
                    // that page is shown.
                    FavoritesFragment.populateFavoriteListToDataArray();
                } else {
                    // Without an active connection no task is started and only a toast is shown.
                    if (isNetworkAvailable()) {
                        if (isDefaultSelection) {
                            isDefaultSelection = false;
                            new GetCourseInfo().execute();
                        } else {
                            new GetCourseInfo().execute();
                        }
                    } else {
                        showMessage("There is no Internet Connection!");
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        spinCourseList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String selectedDepartment = spinCourseList.getSelectedItem().toString();
                // Keeps the text before the first dash as the department code, so an item such as
                // "ABC - Some Department" gives "ABC".
                String[] tmpDepartment = selectedDepartment.split("-");
                selectedDepartment = tmpDepartment[0].trim();
                // The url field holds the course list address. The schedule task uses
                // scheduleUrl, so reselecting the courses page fetches this department again.
                url = "https://stars.bilkent.edu.tr/homepage/print/plainOfferings.php?COURSE_CODE=" + selectedDepartment + "&SEMESTER=" + getSystemDate();


                // A new department triggers a fresh download; the resulting list replaces the
                // previous adapter.
                if (isNetworkAvailable()) {
                    if (isDefaultSelection) {
                        isDefaultSelection = false;
                        new GetCourseInfo().execute();
                    } else {
                        new GetCourseInfo().execute();
                    }
                } else {
                    showMessage("There is no Internet Connection!");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns 0 when a saved favorite has the same department, course code and section after
     * trimming, and 1 otherwise. It opens its own database connection, so callers must not hold
     * one open.
     */
    public int checkIfCourseAlreadyExistInFavorite(Favorite fvrt) {
        Favorite tmpFavorite;
        int result = 1;
        db.open();
        String dptCode = fvrt.getDepartmentCode();
        String crsCode = fvrt.getCourseCode();
        String section = fvrt.getSection();
        Cursor c = db.getAllFavorites();

        // Reads database columns 1, 3 and 4 as department, course code and section; the other
        // columns are not needed for the match.
        while (c.moveToNext()) {
            tmpFavorite = new Favorite();
            tmpFavorite.setDepartmentCode(c.getString(1));
            tmpFavorite.setCourseCode(c.getString(3));
            tmpFavorite.setSection(c.getString(4));

            // Closes the cursor and the database before the early return, so neither stays open
            // after a match.
            if (dptCode.trim().equals(tmpFavorite.getDepartmentCode().trim())
                    && crsCode.trim().equals(tmpFavorite.getCourseCode().trim())
                    && section.trim().equals(tmpFavorite.getSection().trim())) {
                c.close();
                db.close();
                return 0;
            }
        }

        c.close();
        db.close();
        return result;
    }



    /**
     * Linear search of scheduleLocList for the cell at row x, column y; returns its text, or ""
     * when no cell matches.
     */
    public String scheduleCheck(int x, int y) {
        for (int i = 0; i < scheduleLocList.size(); i++) {
            int tmpX = scheduleLocList.get(i).getX();
            int tmpY = scheduleLocList.get(i).getY();

            if (tmpX == x && tmpY == y)
                return scheduleLocList.get(i).getName();
        }

        return "";
    }

    /**
     * Returns the hour text stored with the column 0 entry of row x, or "" if that row was never
     * parsed.
     */
    public String getHour(int x) {
        for (int i = 0; i < scheduleLocList.size(); i++) {
            int tmpX = scheduleLocList.get(i).getX();
            int tmpY = scheduleLocList.get(i).getY();

            if (tmpX == x && tmpY == 0)
                return scheduleLocList.get(i).getHour();
        }
        return "";
    }

    /**
     * Builds the dialog grid inside scheduleTable: a header row with Hour and Mon to Fri, then 11
     * rows. Only columns 1 to 5 are shown, although prepareScheduleData stores up to column 7.
     */
    public void createScheduleTable() {

        TableRow.LayoutParams rowLayout_params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);


        // Header row: every label gets the same green text and uncoloured border.
        TableRow scheduleTableRow0 = new TableRow(getActivity());
        scheduleTableRow0.setLayoutParams(rowLayout_params);
        scheduleTable.addView(scheduleTableRow0);

        TextView scheduleTextView0 = new TextView(getActivity());
        scheduleTableRow0.addView(scheduleTextView0);
        scheduleTextView0.setText("Hour");
        scheduleTextView0.setBackgroundResource(R.drawable.border_table_no_color);
        scheduleTextView0.setPadding(8, 0, 0, 0);
        scheduleTextView0.setTextColor(Color.rgb(0, 200, 0));

        TextView scheduleTextView1 = new TextView(getActivity());
        scheduleTableRow0.addView(scheduleTextView1);
        scheduleTextView1.setText("Mon");
        scheduleTextView1.setBackgroundResource(R.drawable.border_table_no_color);
        scheduleTextView1.setPadding(8, 0, 0, 0);
        scheduleTextView1.setTextColor(Color.rgb(0, 200, 0));

        TextView scheduleTextView2 = new TextView(getActivity());
        scheduleTableRow0.addView(scheduleTextView2);
        scheduleTextView2.setText("Tue");
        scheduleTextView2.setBackgroundResource(R.drawable.border_table_no_color);
        scheduleTextView2.setPadding(8, 0, 0, 0);
        scheduleTextView2.setTextColor(Color.rgb(0, 200, 0));

        TextView scheduleTextView3 = new TextView(getActivity());
        scheduleTableRow0.addView(scheduleTextView3);
        scheduleTextView3.setText("Wed");
        scheduleTextView3.setBackgroundResource(R.drawable.border_table_no_color);
        scheduleTextView3.setPadding(8, 0, 0, 0);
        scheduleTextView3.setTextColor(Color.rgb(0, 200, 0));

        TextView scheduleTextView4 = new TextView(getActivity());
        scheduleTableRow0.addView(scheduleTextView4);
        scheduleTextView4.setText("Thu");
        scheduleTextView4.setBackgroundResource(R.drawable.border_table_no_color);
        scheduleTextView4.setPadding(8, 0, 0, 0);
        scheduleTextView4.setTextColor(Color.rgb(0, 200, 0));

        TextView scheduleTextView5 = new TextView(getActivity());
        scheduleTableRow0.addView(scheduleTextView5);
        scheduleTextView5.setText("Fri");
        scheduleTextView5.setBackgroundResource(R.drawable.border_table_no_color);
        scheduleTextView5.setPadding(8, 0, 0, 0);
        scheduleTextView5.setTextColor(Color.rgb(0, 200, 0));


        // 11 rows matches the 11 hour rows that prepareScheduleData reads; both loops must change
        // together.
        for (int i = 0; i < 11; i++) {

            TableRow scheduleTableRow = new TableRow(getActivity());
            scheduleTableRow.setLayoutParams(rowLayout_params);
            scheduleTable.addView(scheduleTableRow);

            TextView scheduleTextView = new TextView(getActivity());
            scheduleTableRow.addView(scheduleTextView);
            // Only the first space-separated token of the hour cell is shown, so a cell reading "A
            // B" displays "A".
            scheduleTextView.setText(getHour(i).split(" ")[0].trim());
            scheduleTextView.setPadding(8, 0, 0, 0);
            scheduleTextView.setBackgroundResource(R.drawable.border_table_no_color);

            scheduleTextView1 = new TextView(getActivity());
            scheduleTableRow.addView(scheduleTextView1);
            scheduleTextView1.setText(scheduleCheck(i, 1));
            scheduleTextView1.setPadding(8, 0, 0, 0);
            // A cell counts as busy only when its text is longer than one character; empty or
            // single-character cells keep the plain border.
            if (scheduleTextView1.getText().length() > 1) {
                scheduleTextView1.setBackgroundResource(R.drawable.border_table);
                scheduleTextView1.setTextColor(getResources().getColor(R.color.txtColor));
            } else {
                scheduleTextView1.setBackgroundResource(R.drawable.border_table_no_color);
            }

            scheduleTextView2 = new TextView(getActivity());
            scheduleTableRow.addView(scheduleTextView2);
            scheduleTextView2.setText(scheduleCheck(i, 2));
            scheduleTextView2.setPadding(8, 0, 0, 0);
            if (scheduleTextView2.getText().length() > 1) {
                scheduleTextView2.setBackgroundResource(R.drawable.border_table);
                scheduleTextView2.setTextColor(getResources().getColor(R.color.txtColor));
            } else {
                scheduleTextView2.setBackgroundResource(R.drawable.border_table_no_color);
            }

            scheduleTextView3 = new TextView(getActivity());
            scheduleTableRow.addView(scheduleTextView3);
            scheduleTextView3.setText(scheduleCheck(i, 3));
            scheduleTextView3.setPadding(8, 0, 0, 0);
            if (scheduleTextView3.getText().length() > 1) {
                scheduleTextView3.setBackgroundResource(R.drawable.border_table);
                scheduleTextView3.setTextColor(getResources().getColor(R.color.txtColor));
            } else {
                scheduleTextView3.setBackgroundResource(R.drawable.border_table_no_color);
            }

            scheduleTextView4 = new TextView(getActivity());
            scheduleTableRow.addView(scheduleTextView4);
            scheduleTextView4.setText(scheduleCheck(i, 4));
            scheduleTextView4.setPadding(8, 0, 0, 0);
            if (scheduleTextView4.getText().length() > 1) {
                scheduleTextView4.setBackgroundResource(R.drawable.border_table);
                scheduleTextView4.setTextColor(getResources().getColor(R.color.txtColor));
            } else {
                scheduleTextView4.setBackgroundResource(R.drawable.border_table_no_color);
            }

            scheduleTextView5 = new TextView(getActivity());
            scheduleTableRow.addView(scheduleTextView5);
            scheduleTextView5.setText(scheduleCheck(i, 5));
            scheduleTextView5.setPadding(8, 0, 0, 0);
            if (scheduleTextView5.getText().length() > 1) {
                scheduleTextView5.setBackgroundResource(R.drawable.border_table);
                scheduleTextView5.setTextColor(getResources().getColor(R.color.txtColor));
            } else {
                scheduleTextView5.setBackgroundResource(R.drawable.border_table_no_color);
            }
        }
    }

    /**
     * Turns the offerings table into course headers and per-course section lists, marks sections
     * already saved as favorites, then installs a new adapter. It does nothing when the table has
     * no cells.
     */
    private void prepareListData() {
        Log.i("Section", "Preparing List Data");

        // Reads every cell in document order; the code assumes 17 header cells followed by exactly
        // 13 cells for each section row.
        Elements cells = table.select("td");
        Iterator<Element> ite = cells.iterator();

        List<String> listDataParent = new ArrayList<>();
        HashMap<String, List<Section>> listDataChild = new HashMap<>();

        String temp;

        ArrayList<Course> courseList = new ArrayList<>();
        ArrayList<Section> sectionList = new ArrayList<>();

        if (ite.hasNext()) {
            // Skip the header cells
            int i = 0;
            // Advances past the 17 header cells without reading them.
            while (i < 17) {
                ite.next();
                i++;
            }
            // open database
            db.open();
            // get data from db
            Cursor c = db.getAllFavorites();
            List<Favorite> favListTmp = new ArrayList<>();
            Favorite tmpFavorite;

            // Favorites are loaded once into memory, so each section row is checked against the
            // list instead of querying the database again.
            while (c.moveToNext()) {
                tmpFavorite = new Favorite();
                tmpFavorite.setId(c.getInt(0));
                tmpFavorite.setDepartmentCode(c.getString(1));
                tmpFavorite.setDepartmentName(c.getString(2));
                tmpFavorite.setCourseCode(c.getString(3));
                tmpFavorite.setSection(c.getString(4));
                tmpFavorite.setDate(c.getString(5));
                tmpFavorite.setAvailableQuota(c.getInt(6));

                favListTmp.add(tmpFavorite);
            }

            c.close();
            db.close();

            Course tmpCourse;
            Section tmpSection;

            while (ite.hasNext()) {

                tmpCourse = new Course();
                tmpSection = new Section();
                // Prepare Course and Section information's.

                temp = ite.next().text().trim();
                // The first cell holds "DEPT CODE-SECTION"; for "ABC 101-2" the space split gives
                // "ABC" and "101-2", and the dash split gives code "101" and section "2".
                String[] depart = temp.split(" ");
                temp = depart[1].trim();
                String[] codeAndSection = temp.split("-");
                tmpSection.setDepartment(depart[0]);
                tmpSection.setCourseCode(codeAndSection[0]);
                tmpSection.setSection(codeAndSection[1]);
                tmpCourse.setCourseID(depart[0] + " " + codeAndSection[0]);
                tmpCourse.setCourseName(ite.next().text().trim());
                tmpSection.setInstructor(ite.next().text());

                boolean flagFav = false;      // check if section is favorite or not

                // Compares trimmed department, course code and section with every saved favorite;
                // any match sets the flag.
                for (int j = 0; j < favListTmp.size(); j++) {
                    if (tmpSection.getDepartment().trim().equals(favListTmp.get(j).getDepartmentCode().trim())
                            && tmpSection.getCourseCode().trim().equals(favListTmp.get(j).getCourseCode().trim())
                            && tmpSection.getSection().trim().equals(favListTmp.get(j).getSection().trim())) {
                        flagFav = true;
                    }
                }

                if (flagFav)
                    tmpSection.setFavorite(1);
                else {
                    tmpSection.setFavorite(0);
                }
                // Skips four columns between the instructor and the total quota.
                ite.next();
                ite.next();
                ite.next();
                ite.next();

                // Non-numeric quota text is stored as 0 instead of stopping the parse, and the
                // same holds for the other two counts below.
                temp = ite.next().text().trim();
                try {
                    tmpSection.setTotalQuota(Integer.parseInt(temp));
                } catch (NumberFormatException nfe) {
                    tmpSection.setTotalQuota(0);
                }

                // Skips two columns before the assigned student count.
                ite.next();
                ite.next();
                temp = ite.next().text().trim();
                try {
                    tmpSection.setAssignedNumOfStudents(Integer.parseInt(temp));
                } catch (NumberFormatException nfe) {
                    tmpSection.setAssignedNumOfStudents(0);
                }
                // Skip one column and read availableQuota.
                ite.next();
                temp = ite.next().text().trim();
                try {
                    tmpSection.setAvailableQuota(Integer.parseInt(temp));
                } catch (NumberFormatException nfe) {
                    tmpSection.setAvailableQuota(0);
                }

                // Add data into list.

                if (courseList.size() == 0) {
                    // The first row starts the first course group; the parent label is "course ID
                    // - course name".
                    sectionList.add(tmpSection);
                    courseList.add(tmpCourse);
                    listDataParent.add(courseList.get(courseList.size() - 1).getCourseID() + " - " + courseList.get(courseList.size() - 1).getCourseName());
                    // The map keeps a reference to sectionList, so later sections added to that
                    // same list show up under this parent without another put.
                    listDataChild.put(listDataParent.get(courseList.size() - 1), sectionList);
                } else {
                    // Sections must arrive grouped by course: only a row whose course ID equals
                    // the last course's ID joins the current group.
                    if (courseList.get(courseList.size() - 1).getCourseID().equals(tmpCourse.getCourseID())) {
                        sectionList.add(tmpSection);
                    } else {
                        // A new course ID starts a fresh section list, so the previous group's
                        // list in the map stays unchanged.
                        sectionList = new ArrayList<>();
                        sectionList.add(tmpSection);
                        courseList.add(tmpCourse);
                        listDataParent.add(courseList.get(courseList.size() - 1).getCourseID() + " - " + courseList.get(courseList.size() - 1).getCourseName());
                        listDataChild.put(listDataParent.get(courseList.size() - 1), sectionList);
                    }
                }
            }

            // A new adapter is built on each parse, so a new department's list fully replaces the
            // old one.
            mExpandableListAdapter = new ExpandableListAdapter(getActivity(), listDataParent, listDataChild);
            mExpandableListAdapter.setListener(new ExpandableListAdapter.Listener() {
                @Override
                public void onScheduleClick(int groupPosition, int position) {
                    Section tmpSection = ((Section) mExpandableListAdapter.getChild(groupPosition, position));
                    // The space between department and course code is sent URL-encoded as %20, and
                    // the semester comes from getSystemDate.
                    scheduleUrl = "https://stars.bilkent.edu.tr/homepage/ajax/schedule.php?COURSE=" + tmpSection.getDepartment() + "%20" + tmpSection.getCourseCode() + "-" + tmpSection.getSection() + "&SEMESTER=" + getSystemDate();
                    // Reset before the fetch so cells from a previously viewed schedule do not mix
                    // with the new ones.
                    scheduleLocList = new ArrayList<>();
                    new getScheduleInfo().execute();
                }

                @Override
                public void addCourseClick(View view, int groupPosition, int position) {

                    Section tmpSection = ((Section) mExpandableListAdapter.getChild(groupPosition, position));
                    Favorite tmpFavorite = new Favorite();

                    tmpFavorite.setDepartmentCode(tmpSection.getDepartment());
                    tmpFavorite.setDepartmentName("");
                    tmpFavorite.setCourseCode(tmpSection.getCourseCode());
                    tmpFavorite.setSection(tmpSection.getSection());
                    tmpFavorite.setAvailableQuota(tmpSection.getAvailableQuota());
                    tmpFavorite.setDate(getSystemDate());

                    // Inserts only when no matching favorite exists (flag 1); a match leads to the
                    // already-exists toast.
                    int flag = checkIfCourseAlreadyExistInFavorite(tmpFavorite);
                    if (flag == 1) {
                        db.open();
                        long success = db.insertFavorite(tmpFavorite);
                        db.close();

                        // Any insert result above zero is taken as success and switches the row's
                        // icon to a tick.
                        if (success > 0) {

                            String tmpCourse;
                            tmpCourse = tmpFavorite.getDepartmentCode() + " " + tmpFavorite.getCourseCode() + " - " + tmpFavorite.getSection();
                            ((ImageView) view.findViewById(R.id.imgIfFavoriteChild)).setImageResource(R.drawable.ic_tick);

                            Toast.makeText(getActivity(), tmpCourse + " " + getResources().getString(R.string.msgSuccessAdd), Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.msgErrorAdd), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.msgAlreadyExistAdd), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            mExpandableListView.setAdapter(mExpandableListAdapter);
        }
    }

    /**
     * Builds the semester code from today's date: months 1 to 7 give the year followed by 2, and
     * months 8 to 12 give the year followed by 1.
     */
    private String getSystemDate() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String date = df.format(Calendar.getInstance().getTime());
        String[] arr = date.trim().split("-");

        // Worked example: month "03" parses to 3, which is in range, so the year plus "2" is
        // returned; month "09" gives the year plus "1".
        if (Integer.parseInt(arr[1]) >= 1 && Integer.parseInt(arr[1]) < 8) {  // check which term it is
            return arr[0] + "2";
        } else {
            return arr[0] + "1";
        }
    }

    /**
     * True only when an active network exists and reports itself connected; no network at all
     * gives null and so false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void showMessage(String txt) {
        Toast.makeText(getActivity(), txt, Toast.LENGTH_LONG).show();
    }

    /**
     * Parses the schedule table into scheduleLocList: it skips 8 header cells, then reads 11 rows,
     * each an hour cell followed by 7 day cells, and opens the dialog once parsing is done.
     */
    private void prepareScheduleData() {

        Elements cells = table.select("td");
        Iterator<Element> ite = cells.iterator();

        if (ite.hasNext()) {

            int i = 0;
            while (i < 8) {
                ite.next();
                i++;
            }
            // Each row j consumes exactly 8 cells, so 88 cells are needed after the header.
            for (int j = 0; j < 11; j++) {
                String hour = ite.next().text();
                // The hour cell is stored at column 0 with an empty name, which getHour looks up.
                scheduleLocList.add(new ScheduleLocation(j, 0, "", hour));

                // Each day cell carries its row's hour too; columns 1 to 7 follow the table's
                // left-to-right order.
                for (i = 1; i < 8; i++) {
                    String td = ite.next().text().trim();
                    scheduleLocList.add(new ScheduleLocation(j, i, td, hour));
                }
            }

            Log.e("Schedule", scheduleLocList.toString());

            // The dialog is built only after scheduleLocList is complete, because
            // createScheduleTable reads from it.
            createDialog();
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning false lets the list expand or collapse the group as usual.
        return false;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        // Returning false leaves child clicks to the default handling; adding favorites and
        // opening schedules go through the adapter listener instead.
        return false;
    }

    /**
     * Downloads the schedule page for scheduleUrl and hands it to prepareScheduleData, or shows a
     * toast when no schedule table is found.
     */
    private class getScheduleInfo extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so it stays up until the result callback dismisses
            // it.
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("Please wait...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // A new handler is created for each run, so no listener is shared between requests.
            ServiceHandler mServiceHandler = new ServiceHandler();

            mServiceHandler.setListener(new ServiceHandler.Listener() {
                @Override
                public void onDataFetched(String res) {
                    // The fragment may have been detached while the request was running.
                    if (getActivity() == null) return;
                    // A null or empty response leaves table null, so the course table an earlier
                    // fetch left there is not read as a schedule.
                    table = null;
                    if (res != null) {
                        if (!res.equals("")) {
                            Document doc = Jsoup.parse(res);
                            try {
                                table = doc.select("table[id=schedule]").first();
                            } catch (Exception e) {
                                table = null;
                            }
                        }
                    }

                    // Parsing the table and building views are posted to the UI thread, and the
                    // activity is checked again there because it may be gone by then.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) return;

                            // The progress dialog is dismissed before the result is shown, on both
                            // success and failure.
                            if (mProgressDialog.isShowing())
                                mProgressDialog.dismiss();

                            if (table != null) {
                                prepareScheduleData();
                            } else {
                                Toast.makeText(getActivity(), "No Schedule!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });

            // The listener is registered before the call so the response callback is in place when
            // data arrives.
            mServiceHandler.makeServiceCall(scheduleUrl, 1);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

    }

    /**
     * Inflates the schedule dialog layout, builds the grid into its table and shows it;
     * scheduleTable must be set here before createScheduleTable runs.
     */
    private void createDialog() {

        AlertDialog.Builder customAlertDialog = new AlertDialog.Builder(getActivity());
        customAlertDialog.setTitle("Schedule");

        // Get Custom Design
        LayoutInflater linf = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated with no parent because the dialog attaches it through setView.
        final View mView = linf.inflate(R.layout.layout_dialog_schedule, null);
        scheduleTable = (TableLayout) mView.findViewById(R.id.scheduleTable);
        createScheduleTable();

        // The Cancel handler is empty; the dialog closes through the button's default dismiss
        // behaviour.
        customAlertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                    }
                });

        customAlertDialog.setView(mView);
        customAlertDialog.show();
    }

    /**
     * Downloads the offerings page for url and either rebuilds the list or clears it and shows a
     * toast.
     */
    private class GetCourseInfo extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is created through runOnUiThread; mProgressDialog is shared with
            // getScheduleInfo and replaced on each run.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog = new ProgressDialog(getActivity());
                    mProgressDialog.setMessage("Please wait...");
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.show();
                }
            });
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            ServiceHandler mServiceHandler = new ServiceHandler();

            mServiceHandler.setListener(new ServiceHandler.Listener() {
                @Override
                public void onDataFetched(String res) {
                    if (getActivity() == null) return;
                    // A null or empty response leaves table null, so a schedule table is not read
                    // as course offerings.
                    table = null;
                    if (res != null) {
                        if (!res.equals("")) {
                            Document doc = Jsoup.parse(res);
                            try {
                                // Only the table with id poTable is kept; a page without it leaves
                                // table null.
                                table = doc.select("table[id=poTable]").first();
                            } catch (Exception e) {
                                table = null;
                            }
                        }
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) return;

                            if (mProgressDialog.isShowing())
                                mProgressDialog.dismiss();

                            // With no offerings table, the adapter is cleared so the previous
                            // department's courses are not shown.
                            if (table != null) {
                                prepareListData();
                            } else {
                                mExpandableListAdapter = null;
                                // The cast to the platform interface picks the correct setAdapter
                                // overload for null, since the project's own ExpandableListAdapter
                                // class has the same simple name.
                                mExpandableListView.setAdapter((android.widget.ExpandableListAdapter) null);
                                Toast.makeText(getActivity(), "No Course!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });

            mServiceHandler.makeServiceCall(url, 1);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

    }
}
