package com.zalveren.tambola.components;

/**
 * Enum for representing the various game type supported viz. 75 ball and 90 ball
 * games.
 * 
 */
public enum TambolaGameType {
    TAMBOLA_75(75), 
    TAMBOLA_90(90);
    
    /**
     * Count of numbers in the game: 75 or 90.
     */
    public int total_numbers;
    
    TambolaGameType(int num) {
        total_numbers = num;
    }
}
