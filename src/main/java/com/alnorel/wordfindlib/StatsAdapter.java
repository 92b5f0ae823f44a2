/*
 * Shows a list of ProfileItem as name and detail rows. stats_item is inflated only for new views,
 * with its two text views cached in a StatsViewHolder tag, so recycled rows are only given new
 * text.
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

public class StatsAdapter extends ArrayAdapter {
    private Context context;	
    /**
     * The same list given to the superclass; a null list gives zero rows.
     */
    private List<ProfileItem> stats;	
    private int[] highlightColors ={0x30FFFFFF,0x30D9D9D9};
    public Object getItem(int index) {
        // Returns the ProfileItem at that index through getStat.
        return getStat(index);
    }
    private final class StatsViewHolder {
        public TextView nameView;
        public TextView detailView;
    }	 
    /**
     * The context's getApplicationContext must be a GameApplication, since getView casts it to
     * load the semibold font.
     */
    public StatsAdapter(Context context,int textViewResourceId, List stats) {
        super(context, textViewResourceId, stats);
        this.context = context;
        this.stats = stats;
       
    }
    public int getCount() {
        return stats != null ? stats.size() : 0;
    }
    public ProfileItem getStat(int position) {
        return stats.get(position);
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        ProfileItem item = getStat(position);
		View view = convertView;
		final StatsViewHolder holder;
		if(view == null){
			holder = new StatsViewHolder();
			// Fonts are set only when a row is first created; recycled rows keep them.
			view = LayoutInflater.from(context).inflate(R.layout.stats_item, parent, false);
			holder.nameView= (TextView) view.findViewById(R.id.stat_name);            
            holder.detailView= (TextView) view.findViewById(R.id.stat_detail); 
            view.setTag(holder);
            holder.nameView.setTypeface(((GameApplication)context.getApplicationContext()).getSemiBoldFont());
            holder.detailView.setTypeface(((GameApplication)context.getApplicationContext()).getSemiBoldFont());

        } else
			holder = (StatsViewHolder)view.getTag(); 
        // Both texts are set on every call, so a recycled row shows only the current item.
        holder.nameView.setText(item.getName());
        holder.detailView.setText(item.getDetail());
        
        return view;
    }
    
 
}
