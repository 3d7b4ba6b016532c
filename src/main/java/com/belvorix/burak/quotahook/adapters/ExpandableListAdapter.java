/*
 * Feeds an ExpandableListView whose groups are header strings in listDataParent and whose children
 * are Section objects, found by using each header as a key into listDataChild. Child rows show
 * course, section, quotas and instructor, plus a schedule icon and a favorite icon whose taps go
 * to the Listener with the row's group and child positions. Item IDs are positions, not stable
 * keys. Both collections are held by reference, so the caller's later edits show on the next
 * refresh.
 */
package com.belvorix.burak.quotahook.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvorix.burak.quotahook.R;
import com.belvorix.burak.quotahook.models.Section;

import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * Must be set with setListener before any icon is tapped, since both click handlers call it
	 * directly.
	 */
	Listener listener;

	public interface Listener {
		void onScheduleClick(final int groupPosition, final int childPosition);
		/**
		 * The row view is passed so the receiver can change that row's icons in place.
		 */
		void addCourseClick(final View convertView,final int groupPosition,final int childPosition);


	}

	public void setListener(Listener l){
		listener = l;
	}






	private Context context;
	private List<String> listDataParent; // header titles
	// child data in format of header title, child title
	private HashMap<String, List<Section>> listDataChild;

	//parent adapter constructer
	public ExpandableListAdapter(Context context, List<String> listDataHeader, HashMap<String, List<Section>> listChildData) {
        /*
        listDataHeader = <<DeptName - CourseCode>, <DeptName - CourseCode>,....>
        listDataChild = <key: <DeptName - CourseCode> : value: <List<Section> class>>
         */
		this.context = context;
		this.listDataParent = listDataHeader; //courses
		this.listDataChild = listChildData;
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Example: group 1 with header "ABC - 101" returns listDataChild.get("ABC -
		// 101").get(childPosition); the list asks only for children within getChildrenCount.
		return listDataChild.get(listDataParent.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// IDs repeat across groups (the first child of every group is 0), which matches
		// hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {

		final Section temp_data =  (Section) getChild(groupPosition, childPosition);

		// Recycled rows are reused as they are; a new row is inflated only when none is given.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.layout_expandablelw_child, null);
		}
		//set views with elements
		TextView txtCourseAndSection = (TextView) convertView.findViewById(R.id.txtCourseAndSection);
		TextView txtTotalQuota = (TextView) convertView.findViewById(R.id.txtTotalQuota);
		TextView txtAssignedStudent = (TextView) convertView.findViewById(R.id.txtAssignedStudent);
		TextView txtAvailableQuota = (TextView) convertView.findViewById(R.id.txtAvailableQuota);
		TextView txtInstrustor = (TextView) convertView.findViewById(R.id.txtInstrustor);
		final ImageView imgIfFavorite = (ImageView) convertView.findViewById(R.id.imgIfFavoriteChild);

		txtCourseAndSection.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

		ImageView imgScheduleChild = (ImageView) convertView.findViewById(R.id.imgScheduleChild);
		/*
		<String , List<Section>>
		<DeptName - CourseCode,[Section,...Section] >
		<DeptName - CourseCode> Group
		*/
		//Section Class Holds this information
		txtCourseAndSection.setText(temp_data.getDepartment() + " " + temp_data.getCourseCode() +" - " + temp_data.getSection());
		// Concatenating with "" turns the int into text; setText with a bare int would be read as
		// a string resource ID.
		txtTotalQuota.setText(""+temp_data.getTotalQuota());
		txtAssignedStudent.setText(""+temp_data.getAssignedNumOfStudents());
		txtAvailableQuota.setText(""+temp_data.getAvailableQuota());
		txtInstrustor.setText(temp_data.getInstructor());
		// A final copy so the click handler below can pass this row view.
		final View finalConvertView = convertView;
		Log.i("Last Course",temp_data.getDepartment() + " " + temp_data.getCourseCode() + " - " + temp_data.getSection());

		// Handlers are set again on every bind, so a recycled row reports its current positions,
		// not those of the row it last showed.
		imgScheduleChild.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onScheduleClick(groupPosition,childPosition);

			}
		});

		imgIfFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.addCourseClick(finalConvertView,groupPosition,childPosition);

			}
		});


		// A favorite flag of 1 shows the tick icon and any other value shows the add icon; both
		// branches set it so a recycled row never keeps the old icon.
		if (temp_data.getFavorite() == 1){imgIfFavorite.setImageResource(R.drawable.ic_tick);}
		else{imgIfFavorite.setImageResource(R.drawable.ic_add);}

		return convertView;
	}

	// This section is for ChildControler Class Methods
	@Override
	public int getChildrenCount(int groupPosition) {

		// Each check below returns 0 and logs the case: null lists, out-of-range position, null
		// header, missing key or null section list.
		if (this.listDataParent == null)
		{
			Log.e("Debug", "mListDataHeader is null.");
			return 0;
		}

		if (groupPosition < 0 || groupPosition >= this.listDataParent.size())
		{
			Log.e("Debug", "position invalid: " + groupPosition);
			return 0;
		}

		if (this.listDataParent.get(groupPosition) == null)
		{
			Log.e("Debug", "Value of mListDataHeader at position is null: " + groupPosition);
			return 0;
		}

		if (this.listDataChild == null)
		{
			Log.e("Debug", "mListDataChild is null.");
			return 0;
		}

		if (this.listDataChild.containsKey(this.listDataParent.get(groupPosition)) ==false)
		{
			Log.e("Debug", "No key: " + this.listDataParent.get(groupPosition));
			return 0;
		}

		if (this.listDataChild.get(this.listDataParent.get(groupPosition)) == null)
		{
			Log.e("Debug", "Value at key is null: " + this.listDataParent.get(groupPosition));
			return 0;
		}

		// Reached only when the header maps to a non-null list, so an empty list gives 0 children.
		return this.listDataChild.get(this.listDataParent.get(groupPosition)).size();
	}

	//This section is for GroupControler Class Methods
	@Override
	public Object getGroup(int groupPosition) {
		return this.listDataParent.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// Unlike getChildrenCount, there is no null check, so the header list must be set.
		return this.listDataParent.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		String headerTitle = (String) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.layout_expandablelw_parent, null);
		}

		TextView lblListHeader = (TextView) convertView.findViewById(R.id.txtCourseItem);
		// A null typeface keeps the default family and only applies bold.
		lblListHeader.setTypeface(null, Typeface.BOLD);
		lblListHeader.setText(headerTitle);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// False because IDs are positions, which change when the data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children must be selectable for the list to deliver child clicks.
		return true;
	}

}
