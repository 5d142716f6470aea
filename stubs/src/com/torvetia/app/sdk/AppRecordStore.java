// Stand-in for the audience measurement SDK's record store (com.torvetia.app.sdk, an outside SDK
// that no registry serves). It keeps, per SDK instance, the measurement records that would be sent
// to the measurement service: the launch pings handed over by the launch measurement, and the
// viewing events of the instance. No service is reached from here; records stay in memory.
package com.torvetia.app.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class AppRecordStore {
    private final List<String> records = new ArrayList<>();
    private String launchPingData;
    private boolean active = true;
    private boolean inBackground = false;

    synchronized void setLaunchPingData(String data) {
        launchPingData = data;
        records.add("launch " + data);
    }

    synchronized String getLaunchPingData() {
        return launchPingData;
    }

    synchronized void addRecord(String record) {
        if (active) {
            records.add(record);
        }
    }

    synchronized List<String> getRecords() {
        return Collections.unmodifiableList(new ArrayList<>(records));
    }

    synchronized void notifyBackground() {
        inBackground = true;
    }

    synchronized boolean isInBackground() {
        return inBackground;
    }

    synchronized boolean isActive() {
        return active;
    }

    synchronized void pause() {
        active = false;
    }

    synchronized void resume() {
        active = true;
        inBackground = false;
    }
}
