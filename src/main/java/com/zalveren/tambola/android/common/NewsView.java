/*
 * Declares an empty class with no fields or methods.
 */
package com.zalveren.tambola.android.common;

public class NewsView {
}
