/*
 * Static hooks for reporting exceptions; both bodies are empty.
 */
package com.zalveren.tambola.utils;

public class ErrorHandler {


  public static void handleException(final Exception e) {
  }

  public static void handleException(final Throwable e) {
  }


}
