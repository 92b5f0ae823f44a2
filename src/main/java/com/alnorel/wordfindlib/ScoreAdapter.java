/*
 * Builds leaderboard rows from a list of StatEntry, showing rank, name, score, badge, longest word
 * and a country flag, with the current user's name highlighted. getView inflates list_item_score
 * only for new views and keeps the child views in a ScoreViewHolder tag. Every call then sets
 * every field again from the entry, so a recycled row carries nothing over from its previous
 * entry. Fonts and the current user come from the GameApplication behind the context.
 */
package com.alnorel.wordfindlib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gnc.wordrise.R;

import java.util.List;
import java.util.Locale;

public class ScoreAdapter extends ArrayAdapter {
    private Context context;	
    /**
     * The same list given to the superclass; getCount and getEntry read it directly, and a null
     * list gives zero rows.
     */
    private List<StatEntry> scores;	
    private int[] highlightColors ={0x30FFFFFF,0x30D9D9D9};
    /**
     * Returns the StatEntry at that index through getEntry.
     */
    public Object getItem(int index) {
        return getEntry(index);
    }
    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    private final class ScoreViewHolder {
        public TextView rankView;
        public TextView nameView;
        public TextView infoView;
        public TextView badgeView;
        public TextView maxWordView;
        public View colorView;
        public ImageView countryView;
    }	 
    /**
     * The context's getApplicationContext must be a GameApplication, because getView casts it to
     * load fonts and the current user.
     */
    public ScoreAdapter(Context context,int textViewResourceId, List stats) {
        super(context, textViewResourceId, stats);
        this.context = context;
        this.scores = stats;
       
    }
    public int getCount() {
        return scores != null ? scores.size() : 0;
    }
    public StatEntry getEntry(int position) {
        return scores.get(position);
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        StatEntry item = getEntry(position);
		View view = convertView;
		final ScoreViewHolder holder;
		if(view == null){
			holder = new ScoreViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.list_item_score, parent, false);
			holder.rankView= (TextView) view.findViewById(R.id.score_rank);            
            holder.nameView= (TextView) view.findViewById(R.id.player_name);
            holder.infoView= (TextView) view.findViewById(R.id.score_info); 
            holder.badgeView= (TextView) view.findViewById(R.id.badge); 
            holder.colorView = view.findViewById(R.id.color);
            holder.maxWordView = (TextView) view.findViewById(R.id.maxWord);
            holder.countryView = (ImageView) view.findViewById(R.id.country);
            holder.maxWordView.setTypeface(((GameApplication)context.getApplicationContext()).getRegularFont());
            holder.infoView.setTypeface(((GameApplication)context.getApplicationContext()).getSemiBoldFont());
            holder.rankView.setTypeface(((GameApplication)context.getApplicationContext()).getSemiBoldFont());
            view.setTag(holder);
        } else
			holder = (ScoreViewHolder)view.getTag();
        GameApplication gameApp = (GameApplication) context.getApplicationContext();
        holder.nameView.setText(item.getName());
        // Rows whose name equals the current user's nickname get a highlight; other rows clear the
        // background explicitly, because a recycled view may still carry it.
        if( gameApp.getCurrentUser().getNickname().equals(item.getName())){
            holder.nameView.setBackgroundColor(0xFFFFFCCF);
        } else
            holder.nameView.setBackground(null);
        // Concatenating with an empty string turns the numeric values into text, so setText does
        // not treat them as resource ids.
        holder.rankView.setText(""+ item.getRank());
        holder.infoView.setText(""+item.getScore());
        holder.badgeView.setText(""+item.getBadge());
        String maxWord = "";
        // A null or empty longest word hides the view and leaves its text empty; otherwise the
        // word is shown.
        if( item.getMaxWord() != null ){
            if(!item.getMaxWord().equals("")) {
                holder.maxWordView.setVisibility(View.VISIBLE);
                maxWord = item.getMaxWord();
            } else
                holder.maxWordView.setVisibility(View.GONE);
        } else
            holder.maxWordView.setVisibility(View.GONE);
        holder.maxWordView.setText(maxWord);
        // Ranks below 4, i.e. the top three, get the semibold name font; the rest use the regular
        // font.
        if  ( item.getRank() < 4 )
          holder.nameView.setTypeface(((GameApplication)context.getApplicationContext()).getSemiBoldFont());
        else
          holder.nameView.setTypeface(((GameApplication)context.getApplicationContext()).getRegularFont());
        // A missing or empty country falls back to us; codes are lowercased with an English
        // locale, so DE becomes de to match a drawable name.
        String country = "us";
        if( item.getCountry() != null )
            if( !item.getCountry().equals("")) {
                country = item.getCountry().toLowerCase(Locale.ENGLISH);
            }
        holder.countryView.setImageResource(getDrawableId(context,country));
        return view;
    }
    
    /**
     * Looks up a drawable by name in this app's package; getIdentifier returns 0 when no drawable
     * has that name.
     */
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
      }	

}
