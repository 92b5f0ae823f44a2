package com.alnorel.wordfindlib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gnc.wordrise.R;

import java.util.List;

/**
 * Lists WordCount items as a word with a count badge, red while the count is above zero and green
 * otherwise. Rows are recycled through a WordCountViewHolder tag, and the bound views are also
 * copied into adapter fields before their text is set.
 */
public class WordCountAdapter extends ArrayAdapter {
    private Context context;
    private List<WordCount> items;
    private int[] highlightColors ={0x30FFFFFF,0x30D9D9D9};
    public Object getItem(int index) {
        return getItemAt(index);
    }
    private final class WordCountViewHolder {
        public TextView badgeView;
        public TextView nameView;
    }
    
    
    
    /**
     * These hold the views of the row bound most recently and are overwritten on every getView
     * call.
     */
    private TextView wordCountNameView;
    private TextView badgeView;
    
    public WordCountAdapter(Context context, int textViewResourceId,List itemList) {
        super(context, textViewResourceId, itemList);
        this.context = context;
        this.items = itemList;
    }
    /**
     * getView uses context to inflate rows and load drawables, so it must not run after reset.
     */
    public void reset(Object notUsed) {
        context = null;        
    }   
    /**
     * Unlike the other adapters, a null list here throws instead of giving zero rows.
     */
    public int getCount() {
        return items.size();
    }
    /**
     * A position at or past the end returns null instead of throwing; a negative position still
     * reaches List.get.
     */
    public WordCount getItemAt(int position) {
    	if( position >= getCount()) 
    		return null;
        return items.get(position);
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        WordCount item = getItemAt(position);
        View view =null;
        // An out-of-range item yields a null view.
        if(item==null)
        	view = null;
        else {
		View v = convertView;
		final WordCountViewHolder holder;
		if(v == null){
			holder = new WordCountViewHolder();
			v = LayoutInflater.from(context).inflate(R.layout.listitem, parent, false);
			 holder.nameView= (TextView) v.findViewById(R.id.word_count_name);
             holder.badgeView= (TextView) v.findViewById(R.id.badge);
             holder.nameView.setTypeface(((GameApplication)context.getApplicationContext()).getRegularFont());
             holder.badgeView.setTypeface(((GameApplication)context.getApplicationContext()).getRegularFont());
             v.setTag(holder);
		} else
			holder = (WordCountViewHolder)v.getTag();
		
        badgeView = holder.badgeView;
        wordCountNameView = holder.nameView;
        
        
        if(badgeView != null){
        	
            // e.g. a word with count 2 shows 2 on red; after two decrements it shows 0 on green.
            badgeView.setText(""+ item.getCount());        	
            if( item.getCount() > 0 ) {
	        	badgeView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.red_button_metro));
	        } else {
	        	badgeView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.green_button_metro));
	        }
        }
        if(wordCountNameView != null){
            wordCountNameView.setText(item.getWord());
        }      
        view = v;
        }

        return view;
    }




}
