/*
 * Wraps one private SharedPreferences file, named by Assets.PREFS_NAME, in typed save and load
 * helpers for boolean, int and String values. Each save opens an editor, puts one key and commits
 * it. Each load returns the stored value, or the caller's default when the key is absent. A tag
 * must be saved and read with the same type, since SharedPreferences throws ClassCastException
 * when the stored type differs.
 */
package com.zalveren.tambola.android.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalveren.tambola.Assets;

public class Common {

	/**
	 * commit writes to disk before returning, unlike apply, so a read right after this call sees
	 * the new value; its boolean success result is not checked here.
	 */
	public static void saveToMemory(Context context,String tag,boolean data){
		SharedPreferences settings = context.getSharedPreferences(Assets.PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(tag, data);
		// Commit the edits!
		editor.commit();
	}

	public static void saveToMemory(Context context,String tag,int data){
		SharedPreferences settings = context.getSharedPreferences(Assets.PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(tag, data);
		// Commit the edits!
		editor.commit();
	}

	public static void saveToMemory(Context context,String tag,String data){
		SharedPreferences settings = context.getSharedPreferences(Assets.PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(tag, data);
		// Commit the edits!
		editor.commit();
	}

	public static boolean getfromMemory(Context context,String tag,boolean defaultData){
		SharedPreferences settings = context.getSharedPreferences(Assets.PREFS_NAME,
				Context.MODE_PRIVATE);
		return settings.getBoolean(tag, defaultData);
	}

	public static int getfromMemory(Context context,String tag,int defaultData){
		SharedPreferences settings = context.getSharedPreferences(Assets.PREFS_NAME,
				Context.MODE_PRIVATE);
		return settings.getInt(tag, defaultData);
	}

	/**
	 * Passing null as defaultData makes an absent key come back as null.
	 */
	public static String getfromMemory(Context context,String tag,String defaultData){
		SharedPreferences settings = context.getSharedPreferences(Assets.PREFS_NAME,
				Context.MODE_PRIVATE);
		return settings.getString(tag, defaultData);
	}

}
