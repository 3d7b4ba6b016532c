/*
 * Shows the saved favorite course sections in a list read from the local database, and lets the
 * user delete one through its cancel action. initView first dismisses the notification that opened
 * the screen. It then stores the view, context and database in static fields and calls
 * populateFavoriteListToDataArray. That method reloads every row into dataList, builds a fresh
 * adapter and shows or hides the empty-list text. A deletion removes the row by its id and then
 * repopulates the whole list.
 */
package com.belvorix.burak.quotahook.fragments;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvorix.burak.quotahook.R;
import com.belvorix.burak.quotahook.adapters.DBAdapter;
import com.belvorix.burak.quotahook.adapters.FavoriteCustomAdapter;
import com.belvorix.burak.quotahook.models.Favorite;

import java.util.ArrayList;

public class FavoritesFragment extends Fragment implements AdapterView.OnItemClickListener,FavoriteCustomAdapter.Listener{
    /**
     * These are static so the static populate method can reach them, and initView must assign them
     * before that method runs.
     */
    public static DBAdapter db;
    public static Context context;
    public static ArrayList<Favorite> dataList;
    public static ListView lwFavorite;
    public static FavoriteCustomAdapter adapter;
    public static TextView noHooksText;

    public FavoritesFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment_favorites, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        NotificationManager mNotificationManager =
                (NotificationManager) getActivity().getSystemService(getActivity().NOTIFICATION_SERVICE);
        // This stays 0 when the launching intent has no extras, because the lookup then throws and
        // the catch ignores it, so nothing is cancelled.
        int notID=0;
        try{
            notID=getActivity().getIntent().getExtras().getInt("notificationID");
        }catch (Exception e){

        }

        if(notID>0){
            mNotificationManager.cancel(getActivity().getIntent().getExtras().getInt("notificationID"));
        }
        noHooksText = (TextView) view.findViewById(R.id.noHooksText);
        context = getActivity().getApplicationContext();
        db = new DBAdapter(getActivity());
        lwFavorite = (ListView) view.findViewById(R.id.lwFavorite1);
        lwFavorite.setOnItemClickListener(this);

        adapter = new FavoriteCustomAdapter(getActivity(),dataList);
        populateFavoriteListToDataArray();
        // This runs after population, so it replaces the anonymous listener set there with this
        // fragment; each later repopulation installs the anonymous listener again, and both behave
        // the same.
        adapter.setListener(this);

    }
    /**
     * Needs initView to have assigned db, context, lwFavorite and noHooksText first.
     */
    public static void populateFavoriteListToDataArray(){
        db.open();
        Cursor c = db.getAllFavorites();
        Favorite tmpFavorite ;
        if(dataList!=null){
            dataList.clear();
        }
        dataList = new ArrayList<>();
        // Column indexes follow the favorites table order: 0 id, 1 department code, 2 department
        // name, 3 course code, 4 section, 5 date, 6 available quota.
        while (c.moveToNext()){
            tmpFavorite = new Favorite();
            tmpFavorite.setId(c.getInt(0));
            tmpFavorite.setDepartmentCode(c.getString(1));
            tmpFavorite.setDepartmentName(c.getString(2));
            tmpFavorite.setCourseCode(c.getString(3));
            tmpFavorite.setSection(c.getString(4));
            tmpFavorite.setDate(c.getString(5));
            tmpFavorite.setAvailableQuota(c.getInt(6));
            dataList.add(tmpFavorite);
        }
        c.close();
        adapter = new FavoriteCustomAdapter(context,dataList);
        adapter.setListener(new FavoriteCustomAdapter.Listener() {
            @Override
            public void onCancelClick(int position) {

                // position indexes dataList, which matches the adapter rows because both come from
                // the same load.
                long id = dataList.get(position).getId();
                db.open();
                db.deleteFavorite(id);
                db.close();
                // Reloads from the database so the list, adapter and empty text reflect the
                // deletion.
                populateFavoriteListToDataArray();
            }
        });
        lwFavorite.setAdapter(adapter);

        db.close();
        if(dataList.size() ==0){ // no hooks text dislayed if list empty
            noHooksText.setVisibility(View.VISIBLE);
        }else{
            noHooksText.setVisibility(View.GONE);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Favorite fvr = (Favorite) parent.getItemAtPosition(position);
        Toast.makeText(getActivity(),fvr.toString(),Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCancelClick(int position) {

        // Same steps as the anonymous listener: for example, position 2 deletes the third loaded
        // favorite by its id, then the whole list is rebuilt.
        long id = dataList.get(position).getId();
        db.open();
        db.deleteFavorite(id);
        db.close();
        populateFavoriteListToDataArray();
    }
}
