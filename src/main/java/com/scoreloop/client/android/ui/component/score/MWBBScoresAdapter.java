/*
 * An Android list adapter that shows Score objects, one row per score, using the
 * sl_list_item_score layout. add replaces the held list, and the BaseAdapter methods read from it
 * by position. getView fills each row with the session user's picture and display name plus a
 * result line built from the score. The context must be a ComponentActivity, because getView casts
 * it to reach the session user.
 */
package com.scoreloop.client.android.ui.component.score;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.ui.R;
import com.scoreloop.client.android.ui.component.base.ComponentActivity;
import com.scoreloop.client.android.ui.util.ImageDownloader;

import java.util.ArrayList;

public class MWBBScoresAdapter extends BaseAdapter {

    private ArrayList<Score> scoresList ;
    private final Context context;

    public MWBBScoresAdapter(final Context context) {
        this.context = context;
        scoresList = new ArrayList<Score>();
    }

    public int getCount() {
        return scoresList.size();
    }

    public Object getItem(final int position) {
        return scoresList.get(position);
    }

    public long getItemId(final int position) {
        return 0;
    }
    
    public void clear(){
    	scoresList.clear();
    }
    
    /**
     * Clears first, so this replaces the contents rather than appending; a null argument leaves
     * the adapter empty.
     */
    public void add(final ArrayList<Score> scoresArrayList){
    	scoresList.clear();
    	if(scoresArrayList != null){
    		scoresList.addAll(scoresArrayList);
    	}
    }

    /**
     * Placeholder shown in the icon while ImageDownloader fetches the user's picture.
     */
    protected Drawable getDrawableLoading() {
        return context.getResources().getDrawable(R.drawable.sl_icon_games_loading);
    }

    public View getView(final int position, final View convertView, final ViewGroup viewGroup) {
    	final LayoutInflater inflater;
        final ImageView image;
        final TextView txtView;
        final TextView txtScore;
        final View v1;
        // A recycled row already holds the layout and only needs its views looked up again;
        // otherwise the layout is inflated against the parent without attaching, since the list
        // view attaches the returned row itself.
        if (convertView != null) {
            v1 = convertView;
            image = (ImageView) v1.findViewById(R.id.sl_icon);
            txtView = (TextView) v1.findViewById(R.id.sl_list_item_score_title);
            txtScore = (TextView) v1.findViewById(R.id.sl_list_item_score_result);
        } else {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v1 = inflater.inflate(R.layout.sl_list_item_score, viewGroup, false);

            image = (ImageView) v1.findViewById(R.id.sl_icon);
            txtView = (TextView) v1.findViewById(R.id.sl_list_item_score_title);
            txtScore = (TextView) v1.findViewById(R.id.sl_list_item_score_result);
        }
        // The picture and the name come from the session user, not from the score, so every row
        // shows the same player.
        final String imageUrl = ((ComponentActivity) context).getSessionUser().getImageUrl();
        if (imageUrl != null) {
            ImageDownloader.downloadImage(imageUrl, getDrawableLoading(), image, null);
        }

        txtView.setText(((ComponentActivity) context).getSessionUser().getDisplayName());
        final Score score = (Score)getItem(position);
        // The minor result picks the label. For example, minor result 2, result 1500 and level 3
        // give "1500 in level 3(Career)". Values -1, -2 and -3 pick the 30-second, 1-minute and
        // 2-minute Quick Match labels. Any other value sets no text, so the result view keeps
        // whatever it already showed.
        if(score.getMinorResult().intValue() >= 1){
        	txtScore.setText(String.valueOf(score.getResult().intValue())+" in level "+String.valueOf(score.getLevel().intValue())+"(Career)");
        }
        else if(score.getMinorResult().intValue() == -1){
        	txtScore.setText(String.valueOf(score.getResult().intValue())+" in Quick Match(30 sec)");
        }
        else if(score.getMinorResult().intValue() == -2){
        	txtScore.setText(String.valueOf(score.getResult().intValue())+" in Quick Match(1 Min)");
        }
        else if(score.getMinorResult().intValue() == -3){
        	txtScore.setText(String.valueOf(score.getResult().intValue())+" in Quick Match(2 Mins)");
        }
        return v1;
    }
}
