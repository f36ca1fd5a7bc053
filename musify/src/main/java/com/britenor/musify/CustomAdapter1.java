/*
 * Binds a list of strings to rows of the drawerlist layout, each shown as white text in an
 * IconTextView. getView reuses recycled rows through the Holder stored as the view's tag, so
 * findViewById runs once per inflated row. getItem returns the position itself rather than the
 * string, so callers read the value from their own list.
 */
package com.britenor.musify;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;

public class CustomAdapter1 extends BaseAdapter {

	Context context;
	String urldisplay = "null";
	String imgfile = null;

	ArrayList<String> result;

	public class Holder {
		IconTextView tv;
	}

	/**
	 * Static, so the inflater from the most recently constructed adapter is the one every instance
	 * uses.
	 */
	private static LayoutInflater inflater = null;
	public CustomAdapter1(Context fa, ArrayList<String> prgmNameList) {
		result = prgmNameList;
		context = fa;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return result.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		Holder holder;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.drawerlist, null);
			holder = new Holder();
			holder.tv = (IconTextView) vi.findViewById(R.id.textView1);
			vi.setTag(holder);
		} else {
			holder = (Holder) vi.getTag();
		}
		holder.tv.setTextColor(Color.WHITE);
		holder.tv.setText(result.get(position));

		return vi;
	}
}
