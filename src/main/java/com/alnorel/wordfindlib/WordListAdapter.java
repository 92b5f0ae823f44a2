/*
 * Lists the current game's words. Found words get a green background and white text, other words a
 * transparent background and the primary text color. The icon appears only for words with a
 * meaning in the SessionManager. The icon font is loaded from assets once per adapter, and rows
 * are recycled through a WordViewHolder tag.
 */
package com.alnorel.wordfindlib;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gnc.wordrise.R;

import java.util.List;

public class WordListAdapter extends ArrayAdapter {
    private Context context;
    private List<String> words;
    private int[] COLORS = {0x30FFFFFF,0x30D9D9D9};
    private GameApplication gameApp;
    public Typeface iconFont;
    public Object getItem(int index) {
        return getWord(index);
    }
    private final class WordViewHolder {
        public TextView wordView;
        public TextView iconView;
    }
    private SessionManager sessionManager;
    /**
     * The context's getApplicationContext must be a GameApplication; the session manager is
     * fetched once here and used for every row.
     */
    public WordListAdapter(Context context, int textViewResourceId,List wordList) {
        super(context, textViewResourceId, wordList);
        this.context = context;
        this.words = wordList;
        gameApp = (GameApplication) context.getApplicationContext();
        sessionManager = gameApp.getSessionManager();
        // Loaded from the asset on every construction, not shared between adapters.
        iconFont = Typeface.createFromAsset(context.getAssets(), "fonts/FontAwesome.otf");
    }
    public int getCount() {
        return words.size();
    }
    public String getWord(int position) {
        return words.get(position);
    }
    public View getView(int position, View convertView, ViewGroup parent) {
    	String item = getWord(position);
		View view = convertView;
		final WordViewHolder holder;
        if(view == null){
			holder = new WordViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.word_item, parent, false);
			holder.wordView= (TextView) view.findViewById(R.id.word_name);            
            holder.iconView= (TextView) view.findViewById(R.id.word_icon);            
            holder.wordView.setTypeface(((GameApplication)context.getApplicationContext()).getSemiBoldFont());
            view.setTag(holder);
        } else
			holder = (WordViewHolder)view.getTag();
        // With no current game the colors are left as the view already has them; with a game, both
        // colors are set on every call.
        if( sessionManager.getGame() != null )
            if( sessionManager.getGame().isFound(item) ){
                holder.wordView.setBackgroundColor(context.getResources().getColor(R.color.green));
                holder.wordView.setTextColor(context.getResources().getColor(android.R.color.white));
            } else {
                holder.wordView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                holder.wordView.setTextColor(context.getResources().getColor(R.color.primaryText));

            }
        holder.iconView.setTypeface(iconFont);
        // INVISIBLE keeps the icon's space in the layout, so words line up whether or not they
        // have a meaning.
        if( sessionManager.getMeaning(item) != null) {
            holder.iconView.setVisibility(View.VISIBLE);
        } else
            holder.iconView.setVisibility(View.INVISIBLE);
            holder.wordView.setText(item);
        return view;


       
    }


}
