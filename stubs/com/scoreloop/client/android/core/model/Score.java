// Stand-in for the Scoreloop SDK's Score (Scoreloop, a leaderboard service, is discontinued).
package com.scoreloop.client.android.core.model;

public class Score {

    private final Double result;
    private final Double minorResult;
    private final Integer level;

    public Score(Double result, Double minorResult, Integer level) {
        this.result = result;
        this.minorResult = minorResult;
        this.level = level;
    }

    public Double getResult() {
        return result;
    }

    public Double getMinorResult() {
        return minorResult;
    }

    public Integer getLevel() {
        return level;
    }
}
