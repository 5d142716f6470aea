// Stand-in for the audience measurement SDK's record store (com.torvetia.app.sdk, an outside SDK
// that no registry serves). It keeps, per SDK instance, the measurement records that would be sent
// to the measurement service: the launch pings handed over by the launch measurement, and the
// viewing events of the instance. Records stay in memory, and each is handed to the instance to be
// queued for its collection server (message type 1 viewing, 2 launch); the description of each
// message type (PingData) is kept here for the uploader.
package com.torvetia.app.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AppRecordStore {
    static final int MESSAGE_VIEWING = 1;
    static final int MESSAGE_LAUNCH = 2;

    private final AppContext owner;
    private final Map<Integer, PingData> pingData = new HashMap<>();
    private final List<String> records = new ArrayList<>();
    private String launchPingData;
    private boolean active = true;
    private boolean inBackground = false;

    AppRecordStore(AppContext owner) {
        this.owner = owner;
        // Both kinds are stored as ready URLs and stamped with the send time.
        pingData.put(MESSAGE_VIEWING, new PingData(1, "", null));
        pingData.put(MESSAGE_LAUNCH, new PingData(1, "", null));
    }

    synchronized void setLaunchPingData(String data) {
        launchPingData = data;
        records.add("launch " + data);
        owner.queuePing(MESSAGE_LAUNCH, "launch " + data);
    }

    synchronized PingData getPingData(int messageType) {
        return pingData.get(messageType);
    }

    synchronized PingData lookupPingData(int messageType) {
        return pingData.get(messageType);
    }

    synchronized String getLaunchPingData() {
        return launchPingData;
    }

    synchronized void addRecord(String record) {
        if (active) {
            records.add(record);
            owner.queuePing(MESSAGE_VIEWING, record);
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
