/*
 * Backs a list of player scores. getCount and getEntry read the list given to the constructor, and
 * getView fills each row with rank, score, badge, name, a title and word-count line, and a country
 * flag. Every per-row value is set on each call, so a recycled row never keeps another player's
 * highlight, visibility or flag. Fonts come from GameApplication.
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

/**
 * Renders PlayerScore rows into list_item_score. It uses a view holder so that recycled rows skip
 * the inflate and the lookups.
 */
public class PlayerScoreAdapter extends ArrayAdapter {

    private int[] colors = new int[]{0x30FFFFFF, 0x30D9D9D9};
    private List<PlayerScore> scores;
    private Context context;

    /**
     * Routes getItem through getEntry, so it reads the same scores list that getCount counts.
     */
    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    public PlayerScoreAdapter(Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.scores = objects;
    }

    @Override
    public int getCount() {
        // A null list shows zero rows instead of throwing.
        return scores != null ? scores.size() : 0;
    }

    /**
     * No bounds check: position must be below getCount, or List.get throws.
     */
    public PlayerScore getEntry(int position) {
        return scores.get(position);
    }

    /**
     * Example: country code "TR" is lowercased in getView to "tr", and this looks up the drawable
     * named tr.
     */
    public static int getDrawableId(Context context, String name) {
        // Resolves a drawable by its resource name and returns 0 when no such drawable exists.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScoreViewHolder holder = null;
        PlayerScore p = getEntry(position);
        // New rows are inflated and their fonts set once. Recycled rows reuse the holder stored in
        // the tag.
        if (convertView == null) {

            holder = new ScoreViewHolder();
            // attachToRoot is false because the list adds the row itself; passing parent still
            // lets the layout's own params apply.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_score, parent,
                    false);
            holder.rankView = (TextView) convertView.findViewById(R.id.score_rank);
            holder.nameView = (TextView) convertView.findViewById(R.id.player_name);
            holder.infoView = (TextView) convertView.findViewById(R.id.score_info);
            holder.badgeView = (TextView) convertView.findViewById(R.id.badge);
            holder.colorView = (View) convertView.findViewById(R.id.color);
            holder.maxWordView = (TextView) convertView.findViewById(R.id.maxWord);
            holder.flagView = (ImageView) convertView.findViewById(R.id.country);
            // These three typefaces never change between rows, so they are set only when the row
            // is inflated. The name's font depends on rank and is set on every call below.
            holder.maxWordView.setTypeface(((GameApplication) context.getApplicationContext()).getRegularFont());
            holder.infoView.setTypeface(((GameApplication) context.getApplicationContext()).getSemiBoldFont());
            holder.rankView.setTypeface(((GameApplication) context.getApplicationContext()).getSemiBoldFont());
            convertView.setTag(holder);
        } else {
            holder = (ScoreViewHolder) convertView.getTag();
        }
        GameApplication app = (GameApplication) context.getApplicationContext();
        holder.nameView.setText(p.getPlayerName());

        // highlight the current user's own row; names come upper-cased from the server
        if (app.getCurrentUser().getNickname().equalsIgnoreCase(p.getPlayerName())) {
            holder.nameView.setBackgroundColor(0xFFFFFCCF);
        } else {
            // Clearing the background matters for recycled rows: a row that showed the current
            // user would otherwise keep its highlight.
            holder.nameView.setBackground(null);
        }

        // Prefixing "" turns the number into text, so it never reaches setText(int), which takes a
        // string resource id.
        holder.rankView.setText("" + p.getRank());
        holder.infoView.setText("" + p.getScore());
        holder.badgeView.setText("" + p.getBadge());

        // Example: title "Star", max word length 7, 12 words gives "star (7) · 12 " followed by
        // the count label. Without a title only the word count remains, and the view is hidden.
        String titleText = "";
        if (p.getTitle() != null) {
            if (p.getTitle().length() > 0) {
                // Lowercases with the app's locale rather than the device default, so letters
                // follow the game language's rules.
                titleText = p.getTitle().toLowerCase(app.getLocale()) + " (" + p.getMaxWordLength() + ") \u00b7 ";
                holder.maxWordView.setVisibility(View.VISIBLE);
            } else {
                holder.maxWordView.setVisibility(View.GONE);
            }
        } else {
            holder.maxWordView.setVisibility(View.GONE);
        }
        titleText += p.getWordCount() + " " + context.getString(R.string.count);
        holder.maxWordView.setText(titleText);

        // Ranks 1 to 3 get the semi-bold font.
        if (p.getRank() < 4)
            holder.nameView.setTypeface(((GameApplication) context.getApplicationContext()).getSemiBoldFont());
        else
            holder.nameView.setTypeface(((GameApplication) context.getApplicationContext()).getRegularFont());

        // A player without a country code shows no flag.
        if (p.getCountryCode() != null && !p.getCountryCode().equals("")) {
            // Locale.ENGLISH keeps the lowercasing the same under any device locale. Under a
            // Turkish locale, for example, "I" would otherwise not become "i".
            holder.flagView.setImageResource(getDrawableId(context, p.getCountryCode().toLowerCase(Locale.ENGLISH)));
        } else {
            // Clears a flag left over from a recycled row.
            holder.flagView.setImageDrawable(null);
        }

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row; it is stored as the
     * row view's tag.
     */
    private final class ScoreViewHolder {
        public TextView rankView;
        public TextView nameView;
        public TextView infoView;
        public TextView badgeView;
        public View colorView;
        public TextView maxWordView;
        public ImageView flagView;
    }
}
