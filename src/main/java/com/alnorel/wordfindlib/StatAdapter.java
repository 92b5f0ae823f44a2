/*
 * Fills rows of the stat_detail_item layout from a list of StatEntry, one row per entry. getView
 * reuses recycled rows through a view holder kept in the row's tag, so the view lookups and font
 * setup run only when a row is first inflated. getItem and getCount read the adapter's own entries
 * reference.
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

public class StatAdapter extends ArrayAdapter {

    private int[] colors = new int[]{0x30FFFFFF, 0x30D9D9D9};
    private List<StatEntry> entries;
    private Context context;

    /**
     * Returns the StatEntry at position, so callers get an entry rather than relying on the base
     * adapter's storage.
     */
    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    /**
     * The raw List is passed to the base adapter and also kept as entries, so both refer to the
     * same list object.
     */
    public StatAdapter(Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.entries = objects;
    }

    @Override
    public int getCount() {
        // entries must not be null. Unlike PlayerScoreAdapter, this has no null guard.
        return entries.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to size minus one, as List.get
     * does.
     */
    public StatEntry getEntry(int position) {
        return entries.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StatViewHolder holder = null;
        StatEntry entry = getEntry(position);
        if (convertView == null) {

            holder = new StatViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.stat_detail_item, parent,
                    false);
            holder.nameView = (TextView) convertView.findViewById(R.id.stat_name);
            holder.valueView = (TextView) convertView.findViewById(R.id.stat_value);
            holder.posView = (TextView) convertView.findViewById(R.id.pos);
            holder.badgeView = (TextView) convertView.findViewById(R.id.badge);
            // Fonts come from the application object, so the context's application context must be
            // a GameApplication or the cast fails.
            holder.nameView.setTypeface(((GameApplication) context.getApplicationContext()).getRegularFont());
            holder.valueView.setTypeface(((GameApplication) context.getApplicationContext()).getRegularFont());
            holder.badgeView.setTypeface(((GameApplication) context.getApplicationContext()).getSemiBoldFont());
            holder.posView.setTypeface(((GameApplication) context.getApplicationContext()).getSemiBoldFont());
            convertView.setTag(holder);
        } else {
            holder = (StatViewHolder) convertView.getTag();
        }
        holder.nameView.setText(entry.getName());
        holder.valueView.setText(entry.getValue());
        holder.posView.setText(entry.getPosition() + "");
        holder.badgeView.setText(entry.getBadge());
        return convertView;
    }

    private final class StatViewHolder {
        public TextView nameView;
        public TextView valueView;
        public TextView posView;
        public TextView badgeView;
    }
}
