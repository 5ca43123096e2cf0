/*
 * Adds a CustomImage and a Player to the base image holder.
 */
package com.zalveren.tambola.components;

public class ImageHolder1 extends BaseImageHolder {
	CustomImage img;
	Player player;
}
