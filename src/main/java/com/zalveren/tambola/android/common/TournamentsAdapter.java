/*
 * Feeds a list of TournamentInfo rows into an AdapterView. getCount and getItem read the list
 * passed to the constructor directly, so later changes to that list show once the caller calls
 * notifyDataSetChanged. getView inflates the tournamentroomsrow layout only when no recycled view
 * is passed in. It caches the child views in a ViewHolder stored as the view's tag, then fills in
 * the name, ticket price and prize text and picks a coin image from the tournament's coin count.
 */
package com.zalveren.tambola.android.common;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mw.commonutils.U;
import com.mw.libgdxgeneral.Utils;
import com.zalveren.tambola.android.R;
import com.zalveren.tambola.android.data.TournamentInfo;

import java.util.ArrayList;

public class TournamentsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

	Activity act;
	ArrayList<TournamentInfo> tournamentsList;
	Typeface tf;
	/**
	 * Indexed by getTournamentCoins(), so counts 0 to 3 map to the four images in order.
	 */
	int [] tournamentcoins = {
			R.drawable.tournamentcoin01,
			R.drawable.tournamentcoin02,
			R.drawable.tournamentcoin03,
			R.drawable.tournamentcoin04
	};

	public TournamentsAdapter(Activity activity, ArrayList<TournamentInfo> tournamentsList, Typeface tf){
		this.act = activity;
		this.tournamentsList = tournamentsList;
		this.tf = tf;
	}

	public int getCount() {
		return tournamentsList.size();
	}

	public Object getItem(int position) {
		return tournamentsList.get(position);
	}

	public long getItemId(int position) {
		// The id is only the row position, so ids shift when the list changes.
		return position;
	}

	public View getView(int position, View v, final ViewGroup parent) {
		final TournamentInfo tournament = (TournamentInfo)getItem(position);
		View nowView = v;
		ViewHolder holder=null;
		// A recycled row already carries its ViewHolder as its tag, so findViewById runs only once
		// per inflated row.
		if (nowView == null) {
			nowView = act.getLayoutInflater().inflate(R.layout.tournamentroomsrow, null);
			holder = new ViewHolder();
			holder.name = (TextView)nowView.findViewById(R.id.tournament_name);
			holder.ticket_price = (TextView)nowView.findViewById(R.id.ticket_price);
			holder.prize = (TextView)nowView.findViewById(R.id.prize);
			holder.image = (ImageView)nowView.findViewById(R.id.tournament_image);
			nowView.setTag(holder);
		}else{holder = (ViewHolder)nowView.getTag();}

		holder.name.setText(tournament.getTournamentName());
		// The price is turned into a decimal string, grouped by Utils.insertCommas and prefixed
		// with U.r; the prize below is built the same way.
		holder.ticket_price.setText(U.r+Utils.insertCommas(""+tournament.getTicketPrice()));
		holder.prize.setText(U.r+Utils.insertCommas(""+tournament.getPrize()));
		// With a null typeface the rows keep the font from the layout.
		if(tf!=null){
			holder.name.setTypeface(tf);
			holder.ticket_price.setTypeface(tf);
			holder.prize.setTypeface(tf);
		}

		// counts beyond the last coin image reuse the last one
		if(tournament.getTournamentCoins()>tournamentcoins.length-1){
			holder.image.setImageResource(tournamentcoins[tournamentcoins.length-1]);
		}else{
			// The coin count must be 0 or more, or this index falls outside the array. For
			// example, a count of 2 shows tournamentcoin03, and a count of 7 takes the branch
			// above and shows tournamentcoin04.
			holder.image.setImageResource(tournamentcoins[tournament.getTournamentCoins()]);
		}


		return nowView;
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

	}

	/**
	 * Formats a number of seconds: 125 gives minutes 2, seconds 5 and zero "0", so "2:05m"; 45
	 * gives "45s"; 7 gives "07s". Only values above 59 get the minutes form.
	 */
	String calculatetime(int playtime){
		String time="";
		int minutes = playtime/60;
		int seconds = playtime%60;
		String zero = "";
		if(seconds < 10){zero="0";}
		if(playtime>59){time = minutes+":"+zero+seconds+"m";}else{time = zero+seconds+"s";}
		return time;
	}

	/**
	 * Caches the row's child views so that rebinding a recycled row skips the view lookups.
	 */
	class ViewHolder{
		public TextView name,ticket_price,prize;
		public ImageView image;
	}
}
