/*
 * Plain settings holder whose public fields give default farm limits, debug and feedback switches,
 * and tick intervals.
 */
package com.example;

public class StringDuperConfig {
    public int maxActiveFarms = 32;
    public int maxActiveFarmsPerWorld = 16;
    public int maxActiveFarmsPerPlayer = -1;
    public boolean debugMode = false;
    public boolean playerFeedbackEnabled = true;
    public int feedbackCooldownTicks = 100;
    public int spawnIntervalTicks = 20;
}
