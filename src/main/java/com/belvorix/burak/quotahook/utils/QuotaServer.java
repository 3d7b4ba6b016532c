package com.belvorix.burak.quotahook.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.belvorix.burak.quotahook.BaseActivity;
import com.belvorix.burak.quotahook.R;
import com.belvorix.burak.quotahook.adapters.DBAdapter;
import com.belvorix.burak.quotahook.models.Favorite;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Polls the offerings page for each department in the favorites table every 25 seconds and
 * notifies when a section's quota goes from 0 to above 0.
 */
public class QuotaServer extends Service {
    int mStartMode = START_STICKY;       // indicates how to behave if the service is killed
    IBinder mBinder;      // interface for clients that bind
    boolean mAllowRebind; // indicates whether onRebind should be used
    /**
     * Made by the first start and cancelled when the service is destroyed, so however often the
     * service is started there is one polling schedule.
     */
    private static Timer timer;
    public DBAdapter db = new DBAdapter(this);
    /**
     * Incremented after each notification so earlier ones are not replaced; the fragment cancels
     * by this id from the intent extra.
     */
    private int mNotificationId = 999;
    Element tmpTable = null;
    HashMap<String,List<Favorite>> favoritesByDepartment;
    ArrayList<Favorite> parentFavorite;
    @Override
    public void onCreate() {
    }
    private class mainTask extends TimerTask{

        /**
         * Groups favorites by department code so one page request covers every section of that
         * department.
         */
        public void taskDB(){
            favoritesByDepartment = new HashMap<>();
            parentFavorite = new ArrayList<>();
            db.open();
            Favorite tmpFavorite = null;
            Cursor c = db.getAllFavorites(); // Get all favorite courses
            while (c.moveToNext()) {
                tmpFavorite = new Favorite();
                tmpFavorite.setId(c.getInt(0));
                tmpFavorite.setDepartmentCode(c.getString(1));
                tmpFavorite.setCourseCode(c.getString(3));
                tmpFavorite.setSection(c.getString(4));
                tmpFavorite.setDate(c.getString(5));
                tmpFavorite.setAvailableQuota(c.getInt(6));
                if(favoritesByDepartment.get(tmpFavorite.getDepartmentCode())==null){
                    parentFavorite = new ArrayList<>();
                    parentFavorite.add(tmpFavorite);
                    favoritesByDepartment.put(tmpFavorite.getDepartmentCode(),parentFavorite); // Add Parents
                }
                else{
                    parentFavorite = (ArrayList<Favorite>) favoritesByDepartment.get(tmpFavorite.getDepartmentCode());
                    parentFavorite.add(tmpFavorite); // Add Children to Parents
                    favoritesByDepartment.put(tmpFavorite.getDepartmentCode(),parentFavorite);
                }
            }
            c.close();
            db.close();
            Log.e("HashMap",favoritesByDepartment.toString());
            for (Map.Entry<String, List<Favorite>> mEntry : favoritesByDepartment.entrySet()) {
                try {
                    String key = mEntry.getKey();
                    // One request per department per tick; the semester is this year plus a term
                    // digit from getSystemDate.
                    new DoBackgroundTask().execute(new URL("https://stars.bilkent.edu.tr/homepage/print/plainOfferings.php?COURSE_CODE="+key+"&SEMESTER="+getSystemDate()));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }
        @Override
        public void run() {
            taskDB();

        }
    }
    private class DoBackgroundTask extends AsyncTask<URL,Integer,Element> {

        @Override
        protected Element doInBackground(URL... departmentName) {
            ServiceHandler mServiceHandler = new ServiceHandler();
            Log.i("returnTable","DoingJob");
            mServiceHandler.setListener(new ServiceHandler.Listener() {
                @Override
                public void onDataFetched(String res) {
                    // An empty or null response leaves tmpTable null, so an older table is not
                    // parsed again.
                    tmpTable = null;
                    if (res != null && !res.equals("")) {
                        Document doc = Jsoup.parse(res);
                        try {
                            tmpTable = doc.select("table[id=poTable]").first();
                        } catch (Exception e) {
                            tmpTable = null;
                        }
                    }
                    if (tmpTable != null) {
                        prepareData(tmpTable);
                        Log.i("returnTable","Not Null");
                    }
                }
            }); // end call back

            mServiceHandler.makeServiceCall(departmentName[0].toString(), 1);
            return tmpTable;
        }

        @Override
        protected void onPostExecute(Element result) {
        }
    }

    /**
     * Months 1 to 7 give year plus "2", months 8 to 12 give year plus "1"; for a date in March
     * 2024 this returns "20242".
     */
    private String getSystemDate() {
        DateFormat df;
        String date;
        String[] arr; // to split when parsing month

        df = new SimpleDateFormat("yyyy-MM-dd");
        date = df.format(Calendar.getInstance().getTime());
        arr = date.trim().split("-");

        int month = Integer.parseInt(arr[1]);

        if (month >= 1 && month < 8) {
            return arr[0] + "2";
        } else {
            return arr[0] + "1";
        }
    }
    private String getSystemMinute() {
        DateFormat df  = new SimpleDateFormat("HH:mm:ss");
        return df.format(Calendar.getInstance().getTime());
    }
    private void prepareData(Element table){
        Log.e("returnTable",getSystemMinute());
        DBAdapter tempDB = new DBAdapter(this);
        Elements td = table.select("td");
        Iterator<Element> tableIterator = td.iterator();
        String departmentCourseSection ;
        String quotaParse;
        String departmentCourseSectionDB ;
        int quotaParsed;
        int dbQuota;
        int idFav;
        String depart;
        ArrayList<Favorite> listFavoriteForAdepartment;
        // Skips the first 17 cells; assumes the header layout is fixed. A table with fewer cells
        // throws NoSuchElementException.
        for(int i=0;i<17;i++) // For Omitting the beginning of the table
            tableIterator.next();
        while (tableIterator.hasNext()) {
            departmentCourseSection = tableIterator.next().text().trim();
            // The department is the text before the first space, matching the map keys built in
            // taskDB.
            depart = departmentCourseSection.split(" ")[0].trim();
            // Null if the row's department is not among the favorites; the loop below then
            // matches nothing.
            listFavoriteForAdepartment = (ArrayList<Favorite>) favoritesByDepartment.get(depart);
            // Each row is read as a label cell, 11 skipped cells, then the quota cell, so every
            // row must have at least 13 cells.
            for(int i=0;i<11;i++) // For Reaching the target column
                tableIterator.next();
            quotaParse = tableIterator.next().text();
            // Non-numeric quota text counts as 0 and is written to the database as 0.
            quotaParsed = 0;
            try {
                quotaParsed = Integer.parseInt(quotaParse);
            } catch (NumberFormatException ex) {
            }
            for(int i=0;listFavoriteForAdepartment!=null && i<listFavoriteForAdepartment.size();i++){ // Traverse departmentlist in favorite database
                // Builds "DEPT COURSE-SECTION", the form the row's first cell must match exactly.
                departmentCourseSectionDB = listFavoriteForAdepartment.get(i).getDepartmentCode().trim() + " " + listFavoriteForAdepartment.get(i).getCourseCode().trim() + "-" +listFavoriteForAdepartment.get(i).getSection().trim() ;
                dbQuota = listFavoriteForAdepartment.get(i).getAvailableQuota();
                idFav  = listFavoriteForAdepartment.get(i).getId();
                if(departmentCourseSectionDB.equals(departmentCourseSection)){ // If department section found in database replace quota information

                    // Notifies only on a rise from 0; the new quota is stored, so the same opening
                    // is not reported again until it drops back to 0.
                    if(dbQuota==0 && quotaParsed>0){ // If quota updated & notification didt showed
                        sendNotification(departmentCourseSection);
                    }
                    tempDB.open();
                    tempDB.updateFavoriteQuota(idFav,quotaParsed);
                    tempDB.close();
                    Log.e("caughtQuota",quotaParsed+"");
                }
            }
        }
    }
    private void sendNotification(String department) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent=new Intent(this, BaseActivity.class);
        intent.putExtra("notificationID",mNotificationId);
        // The notification id is the request code, so each notification keeps its own intent.
        PendingIntent pIntent = PendingIntent.getActivity(this, mNotificationId, intent, 0);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle("Quota Hooked!")
                .setContentText("Available Quota for "+department)
                .setContentIntent(pIntent) ;
        Notification mNotification = mBuilder.build();
        long[] mVibrate = new long[] { 100, 250, 100, 500};
        mNotification.vibrate=mVibrate;
        mNotificationManager.notify(mNotificationId, mNotification);
        mNotificationId++;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs the first check at once, then every 25000 ms; a further start adds no schedule.
        if (timer == null) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new mainTask(), 0, 25000);// delay,period
        }
        // Let it continue running until it is stopped.
        return mStartMode;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A client is binding to the service with bindService()
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // All clients have unbound with unbindService()
        return mAllowRebind;
    }

    @Override
    public void onRebind(Intent intent) {
        // A client is binding to the service with bindService(),
        // after onUnbind() has already been called
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        Toast.makeText(this,"QuotaHook Service is stopped!",Toast.LENGTH_LONG).show();
    }


}
