/*
 * Holds a mutable width and height pair; both start at zero.
 */
package com.zalveren.tambola.components;

public class SizeParams {
	public float height;
	public float width;
}
