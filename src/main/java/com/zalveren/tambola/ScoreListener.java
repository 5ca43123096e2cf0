/*
 * Contract for reading the game bank and reporting a bet and its win.
 */
package com.zalveren.tambola;

import com.zalveren.tambola.android.data.GameBank;

public interface ScoreListener {

    public GameBank getGameBank();
    public void updateScore(double bet, double win);
    
}
