/*
 * Shows each string of the supplied list as white text in an IconTextView inflated from the
 * drawerlist layout, reusing row views through a Holder kept in each view's tag.
 */
package com.ixratia.freemusicbox;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;

public class CustomAdapter1 extends BaseAdapter

{

	ArrayList<String> result;

	Context context;
	String imgfile = null;

	String urldisplay = "null";

	/**
	 * Static, so every instance shares one inflater, and it is reassigned whenever a new adapter
	 * is constructed.
	 */
	private static LayoutInflater inflater = null;

	public CustomAdapter1(Context mainActivity, ArrayList<String> prgmNameList) {

		result = prgmNameList;
		this.context = mainActivity;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public int getCount() {
		return result.size();
	}

	/**
	 * Returns the position itself rather than the string, so callers wanting the text must index
	 * the list they passed in.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent)

	{

		Holder holder = null;

		// A row is inflated only when no recycled view is offered; a recycled view already carries
		// its Holder, which skips the findViewById lookup.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.drawerlist, null);

			holder = new Holder();

			holder.tv = (IconTextView) convertView.findViewById(R.id.textView1);

			convertView.setTag(holder);

		} else {

			holder = (Holder) convertView.getTag();

		}
		// The colour is set on every bind, so recycled rows always end up white.
		holder.tv.setTextColor(Color.WHITE);

		holder.tv.setText(result.get(position));

		return convertView;

	}

	public class Holder {

		IconTextView tv;

	}

}
