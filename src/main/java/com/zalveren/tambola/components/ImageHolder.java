/*
 * Adds a RoundedCornerImage field to the base image holder.
 */
package com.zalveren.tambola.components;

import com.mw.libgdxgeneral.RoundedCornerImage;

public class ImageHolder extends BaseImageHolder {
	RoundedCornerImage img;
}
