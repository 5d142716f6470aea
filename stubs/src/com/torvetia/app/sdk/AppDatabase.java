// Stand-in for the audience measurement SDK's ping database (com.torvetia.app.sdk, an outside SDK
// that no registry serves). The stand-in keeps its tables in memory for the life of the process;
// table 2 is the pending table of pings waiting to be sent. Records get increasing ids.
package com.torvetia.app.sdk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class AppDatabase {
    static final int TABLE_PENDING = 2;

    /** One stored ping: its URL (or, for record type 7, its parameters as JSON) and how to send it. */
    static final class PendingRecord {
        private final long id;
        private int messageType;
        private int recordType;
        private long sendTime;
        private String url;
        private String method;
        private String params;

        PendingRecord(long id, int messageType, int recordType, long sendTime, String url, String method, String params) {
            this.id = id;
            set(messageType, recordType, sendTime, url, method, params);
        }

        private void set(int messageType, int recordType, long sendTime, String url, String method, String params) {
            this.messageType = messageType;
            this.recordType = recordType;
            this.sendTime = sendTime;
            this.url = url;
            this.method = method;
            this.params = params;
        }

        long getId() { return id; }
        int getMessageType() { return messageType; }
        int getRecordType() { return recordType; }
        long getSendTime() { return sendTime; }
        String getUrl() { return url; }
        String getMethod() { return method; }
        String getParams() { return params; }
    }

    private final List<PendingRecord> pending = new ArrayList<>();
    private long nextId = 1;

    /** Adds a ping to the table; returns its id, or -1 for a table the stand-in does not keep. */
    synchronized long addRecord(int table, int messageType, int recordType, long sendTime, String url, String method, String params) {
        if (table != TABLE_PENDING) {
            return -1;
        }
        PendingRecord record = new PendingRecord(nextId++, messageType, recordType, sendTime, url, method, params);
        pending.add(record);
        return record.getId();
    }

    synchronized long getRecordCount() {
        return pending.size();
    }

    /** Memory is always writable. */
    boolean isWritable() {
        return true;
    }

    /** The records of the table with ids from first to last (-1: no bound), at most limit (0: all), by id. */
    synchronized List<PendingRecord> getRecords(int table, long first, long last, int limit, boolean oldestFirst) {
        List<PendingRecord> out = new ArrayList<>();
        if (table != TABLE_PENDING) {
            return out;
        }
        for (PendingRecord record : pending) {
            if ((first < 0 || record.getId() >= first) && (last < 0 || record.getId() <= last)) {
                out.add(record);
            }
        }
        if (!oldestFirst) {
            java.util.Collections.reverse(out);
        }
        return limit > 0 && out.size() > limit ? new ArrayList<>(out.subList(0, limit)) : out;
    }

    synchronized boolean deleteRecord(int table, long id) {
        if (table != TABLE_PENDING) {
            return false;
        }
        Iterator<PendingRecord> it = pending.iterator();
        while (it.hasNext()) {
            if (it.next().getId() == id) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    /** Deletes each of the ids (those not in the table are already gone); memory never refuses. */
    synchronized boolean deleteRecords(List<Long> ids, int table) {
        if (table != TABLE_PENDING) {
            return false;
        }
        for (Long id : ids) {
            deleteRecord(table, id);
        }
        return true;
    }

    synchronized void updateRecord(int table, int id, int messageType, int recordType, long sendTime, String url, String method, String params) {
        if (table != TABLE_PENDING) {
            return;
        }
        for (PendingRecord record : pending) {
            if (record.getId() == id) {
                record.set(messageType, recordType, sendTime, url, method, params);
            }
        }
    }
}
