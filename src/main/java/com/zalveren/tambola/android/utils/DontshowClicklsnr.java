/*
 * Declares an empty class with no members or behaviour.
 */
package com.zalveren.tambola.android.utils;

public class DontshowClicklsnr {
}
