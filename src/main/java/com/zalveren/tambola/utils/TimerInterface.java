/*
 * An interface that declares no methods.
 */
package com.zalveren.tambola.utils;

public interface TimerInterface {
}
