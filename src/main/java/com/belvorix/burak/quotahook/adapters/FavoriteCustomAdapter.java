/*
 * Shows a list of Favorite objects, one row each, giving department code, course code and section
 * with the available quota. Each row's close icon sends its position to the Listener, which acts
 * on that entry. Item IDs are list positions.
 */
package com.belvorix.burak.quotahook.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvorix.burak.quotahook.R;
import com.belvorix.burak.quotahook.models.Favorite;

import java.util.ArrayList;

public class FavoriteCustomAdapter extends BaseAdapter {
    Listener listener;
    public interface Listener {
        /**
         * The position is the row's index in the data list at the time it was bound.
         */
        void onCancelClick(final int untrackPosition);
    }
    public void setListener(Listener l){
        listener = l;
    }

    //Holds data
    private ArrayList<Favorite> data;
    private Context context;


    public FavoriteCustomAdapter(Context context, ArrayList<Favorite> input) {
        this.context = context;
        // The list is held by reference, so the caller's changes show after notifyDataSetChanged.
        this.data = input;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated only when no recycled view is passed.
            convertView = inflater.inflate(R.layout.favorite_list_item, null);
        }
        TextView txtCourseAndSection = (TextView) convertView.findViewById(R.id.txtDeptCourseSection);
        TextView txtAvailableQuota = (TextView) convertView.findViewById(R.id.txtFavoriteAvailableQuota);
        Favorite temp_data = data.get(position);
        ImageView imgClose = (ImageView) convertView.findViewById(R.id.imgClose);
        // Example: department code "ABC", course code "101" and section "2" give "ABC 101 - 2".
        String courseAndSection = temp_data.getDepartmentCode() + " " + temp_data.getCourseCode() + " - " + temp_data.getSection();


        txtCourseAndSection.setText(courseAndSection);
        // Concatenating with "" makes text; a bare int would be taken as a string resource ID.
        txtAvailableQuota.setText(""+ temp_data.getAvailableQuota());

        // Set again on each bind so a recycled row reports its current position.
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setListener must have been called before the icon is tapped.
                listener.onCancelClick(position);

            }
        });

        return convertView;
    }
}
