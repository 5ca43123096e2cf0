/*
 * Declares four void operations for an implementing class to supply, one of which takes a key
 * string and an Android Context.
 */
package com.mw.activity;

import android.content.Context;

public interface AppInterface
{
	public void saveGameData();
	public void inviteFriend(String key, Context host);
	public void nameUpdateServer();
	public void createOrUpdate();
}
