/*
 * Plain holder for a rectangle: start corner, width and height.
 */
package com.zalveren.tambola.components;

public class PosParams 
{
	public float startx, starty, width, height;

}
