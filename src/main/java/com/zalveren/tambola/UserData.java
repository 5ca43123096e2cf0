/*
 * Pairs an integer message with an object array, attached to tween timelines for their completion
 * callback.
 */
package com.zalveren.tambola;

public class UserData
{
	private int message;
	private Object[] objects;

	public UserData(int message, Object[] objects)
	{
		this.message = message;
		this.objects = objects;
	}

	public int getMessage()
	{
		return message;
	}

	public Object[] getObjects()
	{
		return objects;
	}
}
