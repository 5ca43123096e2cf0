/*
 * Chooses which other game to promote and rewards the player once a promoted game is found
 * installed. The three static arrays are parallel, so one index picks a package id, a display name
 * and an icon. The rotation counter, the last clicked index and the per-index installed flags all
 * live in the MWDeviceGlobals.config JSON, so this state persists across calls and screens.
 */
package com.zalveren.tambola.android;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.mw.commonutils.MWDeviceGlobals;
import com.mw.libgdxgeneral.Utils;

import java.util.ArrayList;
import java.util.List;

public class CurrentDownload  {
	HomeActivity ac;
	public static String []ids=new String[]{
		"com.zalveren.teenpatti.android",
		"com.mw.rouletteroyale",
		"com.mw.slotsroyale",
		"com.zalveren.poker.android",
		"com.zalveren.mwbj.android",
		"com.zalveren.wof"
	};
	public static String [] names=new String[]{"Teen Patti - Flush Card Game","Roulette Royale - Casino"
		,"Slots Royale- Slot machines","Texas Holdem Poker Live","Black Jack 21","Buddies Words Out!"};
	public static int[] drawbs= new int[]{
		R.drawable.teen,
		R.drawable.roul,
		R.drawable.slots,
		R.drawable.poker,
		R.drawable.blackj,
		R.drawable.wout
	};
	public CurrentDownload(HomeActivity s)
	{
		ac=s;
	}
	
	 
	/**
	 * Reads a config string of the form mode:list; splitting on ':' and ',' puts the mode first
	 * and the candidate indices after it. Mode 0 offsets the stored counter by incr and resets the
	 * stored counter to 0. Any other mode advances the stored counter by one and saves it. With
	 * the default, array is [0,3,1,0], so incr 1 gives (1+0)%3=1 and returns array[2], which is 1.
	 * Any error returns 0.
	 */
	public int getCurrentAd(int incr)
	{
		int clid=0;
		try {
			String ads="0:3,1,0";
			try
			{
				ads =MWDeviceGlobals.config.getJSONObject("cfg_net").getJSONObject("cfg").getString("download_ad_cfg");
			}
			catch(Throwable e)
			{
			}	
			
			long clk=0;
			try {
			clk=MWDeviceGlobals.config.getLong("##last_shown_house_ad##");
			}catch (Exception e) {
				
			}

			String [] array=ads.split("[:,]");
			if(Integer.parseInt(array[0])==0)
			{
				clk=(incr+clk)%(array.length-1);
				MWDeviceGlobals.config.put("##last_shown_house_ad##",  0);
				clid = Integer.parseInt(array[(int)(clk+1)]);
				return clid;
			}
			else
			{
				clk=(1+clk)%(array.length-1);
				MWDeviceGlobals.config.put("##last_shown_house_ad##",  clk);
				clid = Integer.parseInt(array[(int)(clk+1)]);
				return clid;
			}
			} catch (Throwable e) {
		}
		return clid;
	}
	public static boolean oncedone(long clicked)
	{
		boolean install=false;
		try
		{
			install = MWDeviceGlobals.config.getBoolean("#download_house_installed_ad##"+clicked);
		}
		catch (Exception e) 
		{
		}
		return install;
	}
	
	/**
	 * Scans the installed apps for the package at ids[clicked]; an out-of-range index throws and
	 * yields false.
	 */
	public boolean installed(long clicked)
	{
		try {
		final List<ApplicationInfo> packages;
		PackageManager pm;
		pm = ac.getPackageManager();
		packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo packageInfo : packages) {
			if(ids[(int) clicked].equals(packageInfo.packageName))
				return true;
		}
		}
		catch (Throwable e) 
		{
		}
		return false;
	}
	/**
	 * Tries up to 50 candidates and returns the first one that is neither installed nor already
	 * rewarded. A repeated candidate means the rotation has cycled, so -1 is returned.
	 */
	public int getAd()
	{
		try {
		int incr=0;
		int s=-1;
		ArrayList<Integer> oldvals=new ArrayList<Integer>();
		while(incr<50)
		{
			s=getCurrentAd(incr);
			if(oldvals.contains(s))
					return -1;
			oldvals.add(s);
			if(installed(s))
			{
				
			}
			else if(oncedone(s))
			{
				
			}
			else
			return s;
			incr++;
		}
		}
		catch (Throwable e) {
			
		}
		return -1;
	}
	public String isGiftAvailable(double resourcescore)
	{
		try
		{
		long clicked=-1;
		String s=null;
		try {
			clicked = MWDeviceGlobals.config.getLong("#download_house_clicked_ad##");
		}catch (Exception e) {
			
		}
		// A clicked game that is now present is flagged as installed, so oncedone makes getAd skip
		// it later.
		if(clicked>=0&&installed(clicked))
		{
			
			try {
				MWDeviceGlobals.config.put("#download_house_installed_ad##"+clicked, true);
			}catch (Exception e) {
				
			}
			s="Thank you for downloading "+names[(int) clicked]+". You have been gifted " + giveGift(resourcescore);
		}
		return s;
		}
		catch(Throwable e)
		{
			
		}
		return null;
	}
	public long getGiftAmount(double resourcescore)
	{
		long min = 2500;
		long max = 2500;
		// min and max are both 2500, so the clamp always yields 2500: a score of 20000 gives 4000,
		// which is cut to 2500.
		long award = (long)((resourcescore/5/1000)*1000);
		if(award > max){
			award = max;
		}
		
		if(award < min){
			award = min;
		}
		return award;
	}
	public String giveGift(double resourcescore)
	{
		String s="";
		try
		{
		try {
		// Resetting the clicked index first keeps isGiftAvailable from paying for the same install
		// twice.
		MWDeviceGlobals.config.put("#download_house_clicked_ad##", -1);
		}catch (Exception e) {
			
		}
		long award = getGiftAmount(resourcescore);
		double coins = GameApplication.getInstance().getGameData().getGameBank().getAvailableCoins();
		coins += award;
		GameApplication.getInstance().getGameData().getGameBank().setAvailableCoins(coins);
		try
		{
		TextView tv = (TextView)ac.findViewById(R.id.playerCoins_home_topbar);
		coins = GameApplication.getInstance().getGameData().getGameBank().getAvailableCoins();
		tv.setText(Utils.insertCommas(String.valueOf((long) coins)));
		}
		catch (Exception e) 
		{
		}
		s=" Chip Worth $"+award+".";
		}
		catch (Throwable e) {
			
		}
		return s;
	}
}
