package com.solroria.androidadinsertion.util;

import java.util.ArrayList;

/**
 * Tracks content playback and signals when a VMAP break time or a repeat period is reached.
 * currentTime restarts at 0 after each break time report and at finalTime after each repeat report.
 */
public class VmapContentPlayTimeTracker {

    private int currentTime = 0;
    private int finalTime;
    private int finalDuration;
    private ArrayList<Integer> timings;
    private int report = 0;

    public VmapContentPlayTimeTracker(String timings, String Duration) {
        String[] timingsSplit = timings.split(",");
        this.timings = new ArrayList<>(timingsSplit.length);
        finalTime = 0;
        finalDuration = 100000;
        for (String startTime :
                timingsSplit) {
            // finalTime ends up as the last listed timing, not the largest one, so the timings are
            // expected in ascending order.
            finalTime = Integer.parseInt(startTime.trim());
            this.timings.add(finalTime);
        }
        finalDuration = Integer.parseInt(Duration.trim());
    }

    public int getReport(){
        return report;
    }

    public boolean elapseTime(int duration) {
        boolean report = false;

        int previous = currentTime;
        currentTime += duration;

        // Example: finalTime 300 and finalDuration 600. Going from 850 to 910 gives spots 550 and
        // 10; the wrap is reported as 600.
        if (currentTime > finalTime && timings.isEmpty()) {
            // past the last timing, report each time playback wraps into a new finalDuration period
            int previousLoopSpot = (previous - finalTime) % finalDuration;
            int currentLoopSpot = (currentTime - finalTime) % finalDuration;
            if ( currentLoopSpot < previousLoopSpot) {
                this.report = finalDuration;
                report = true;
                currentTime = finalTime;
            }
        } else {
            int index = 0;
            for (Integer time :
                    timings) {
                // Reports the first listed timing that has been reached and removes it, so each
                // timing fires once.
                if (currentTime >= time) {
                    report = true;
                    this.report = time;
                    break;
                }
                index++;
            }
            if (report){
                timings.remove(index);
                currentTime = 0;
            }
        }

        return report;

    }


}
