/*
 * Shows a list of profile name/value rows. Each row uses the regular application font for the name
 * and the semi-bold font for the value. A row whose value is an empty string becomes a header: the
 * value view is hidden and the row gets white text on an orange background. Rows are recycled
 * through a view holder stored in the row's tag.
 */
package com.alnorel.wordfindlib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gnc.wordrise.R;

import java.util.List;

public class ProfileAdapter extends ArrayAdapter {
	/**
	 * Caches the two text views of a row so a recycled row needs no findViewById lookups.
	 */
	private final class ProfileViewHolder {

		public TextView nameView;
		public TextView valueView;
	}

	private Context context;
	/**
	 * The same list that was passed to the superclass constructor; count and items are read from
	 * it, and every element is expected to be a ProfileItem.
	 */
	private List<ProfileItem> items;
	private int[] colors = new int[] { 0x30FFFFFF, 0x30D9D9D9 };
	@Override
	public Object getItem(int position) {
		// Returns the ProfileItem at that position, so callers get the typed entry.
		return getProfileItem(position);
	}

	public ProfileAdapter(Context context, int resource, List objects) {
		super(context, resource, objects);
		this.context = context;
		this.items = objects;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public ProfileItem getProfileItem(int position) {
		return (ProfileItem) items.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProfileViewHolder holder;
		ProfileItem item = getProfileItem(position);
		// Only a newly inflated row finds its views and sets fonts; a recycled row already has
		// them and takes its holder from the tag.
		if (convertView == null) {
			holder = new ProfileViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.profile_item, parent, false);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.profile_name);
			holder.valueView = (TextView) convertView
					.findViewById(R.id.profile_value);
			convertView.setTag(holder);
			holder.nameView.setTypeface(((GameApplication)context.getApplicationContext()).getRegularFont());
			holder.valueView.setTypeface(((GameApplication)context.getApplicationContext()).getSemiBoldFont());
		} else {
			holder = (ProfileViewHolder) convertView.getTag();
		}
		holder.nameView.setText(item.getName());
		
		// Rows are recycled, so each branch sets visibility, name colour and background explicitly;
		// otherwise a reused header could keep its look.
		if( item.getValue().equals("") ){
			holder.valueView.setVisibility(View.GONE);
			holder.nameView.setTextColor(context.getResources().getColor(R.color.white));
			convertView.setBackgroundColor(context.getResources().getColor(R.color.orange3));
		} else {
			holder.valueView.setText(item.getValue());
			holder.valueView.setVisibility(View.VISIBLE);
			// Copies the value view's text colours onto the name, so the row loses the white
			// header colour.
			holder.nameView.setTextColor(holder.valueView.getTextColors());
			convertView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		}

		return convertView;
	}

}
