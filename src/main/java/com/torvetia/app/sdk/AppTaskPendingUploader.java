/*
 * Sends the ping records stored in the database's pending table to the network, one record per
 * scheduler run. Each run of execute checks several gates and deletes ids left over from earlier
 * successful sends. It then picks the pending record with the fewest retries that has no request
 * in flight and rebuilds or stamps its URL. It starts an AppPendingUploadRequest for that record.
 * The request's callbacks later delete the record or keep it for retry, and they update the shared
 * in-flight map, the retry counts and the last error code that the next run reads.
 */
package com.torvetia.app.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/**
 * Scheduled task that runs execute repeatedly; every field below is shared between execute and the
 * callbacks of the requests it starts.
 */
class AppTaskPendingUploader extends AppScheduler.AppTask
{
    /**
     * Held for the whole body of execute once the dependencies are present, and released in the
     * finally block there.
     */
    private Lock executeLock = new ReentrantLock();
    /**
     * Ids of records that were sent but may not have been deleted because the database was not
     * writable; onFinish adds to it, and execute deletes these ids before picking a new record.
     */
    private List<Long> pendingDeleteIds = null;

    private AppContext api;
    private SdkUtils pingHelper = null;
    /**
     * Record id to the request currently sending it; execute skips any record found here, so a
     * record is never sent twice at once.
     */
    private Map<Long,AppPendingUploadRequest> inFlightRequests = null;
    /**
     * Record id to the number of send attempts made in this process; execute uses it to order
     * records and onError uses it to decide on deletion.
     */
    private Map<Long,Integer> retryCounts = null;
    /**
     * HTTP status code of the most recent failed send of any record, written into the URL of the
     * next request as the retry reason; an empty string means no reason is added.
     */
    private String lastErrorCode = "";

    public AppTaskPendingUploader(AppScheduler scheduler, long delay, AppContext apiObj)
    {
        // The delay is raised to at least 1000, so 500 becomes 1000 and 5000 stays 5000.
        scheduler.super("AppPendingUpload", 0, (delay > 1000) ? delay : 1000 );

        api = apiObj;
        pingHelper =  apiObj.getUtils();
        inFlightRequests = Collections.synchronizedMap(new HashMap<>());
        retryCounts = Collections.synchronizedMap(new HashMap<>());
        pendingDeleteIds = new ArrayList<>();
    }

    @Override
    public boolean execute()
    {
        AppContext api = this.api;

        if (api != null)
        {
            final AppDatabase cache = api.getDatabase();
            final AppConfig config = api.getConfig();
            final AppRequestManager reqMgr = api.getRequestManager();
            final AppRecordStore recordStore = api.getRecordStore();
            // When any dependency is missing, the error is logged below and execute returns false;
            // every path inside this block returns true.
            if (cache != null && config != null && reqMgr != null && recordStore != null && pingHelper != null) {
                String paramsForParsing = "";
                try {
                    executeLock.lock();

                    // Make sure we have valid data inside the cache media to send message
                    long recCount = cache.getRecordCount();
                    // Each check from here to the writability test ends the run early with true
                    // and sends nothing, leaving the records for a later run.
                    if (recCount <= 0) {
                        // No record found
                        return true;
                    }

                    // If we have no internet connection, return
                    if (!pingHelper.isNetworkAvailable()) {
                        return true;
                    }

                    // If there is currently any foreground request return
                    if (pingHelper.hasForegroundRequest()) {
                        return true;
                    }

                    if (!config.isValid()) {
                        return true;
                    }

                    // If the opt out is set, return
                    if (pingHelper.isOptedOut()) {
                        return true;
                    }

                    if (!cache.isWritable()) {
                        // Cache is not writable
                        api.log('W', "Database not writable ! Skipping the pending pings.");
                        return true;
                    }
                    else {
                        // Removes records that an earlier onFinish could not delete. If this
                        // fails, nothing new is sent, so a ping that was already delivered is not
                        // sent a second time.
                        if (!cache.deleteRecords(pendingDeleteIds, 2)) {
                            api.log('W', "Unable to delete all the previously sent pings from database ! Skipping the pending pings.");
                            return true;
                        }
                    }

                    AppDatabase.PendingRecord sendRecord = null;
                    long sendRecordId = -1;

                    // Get the pending record which is not being processed at the moment
                    List<AppDatabase.PendingRecord> pending = cache.getRecords(2, -1, -1, 0, true);

                    // Records with fewer retries come first
                    Collections.sort(pending, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareByRetries((AppDatabase.PendingRecord)o1, (AppDatabase.PendingRecord)o2);
                        }
                        // Orders by this process's retry counts in ascending order, and a record
                        // with no entry counts as 0. Collections.sort is stable, so records with
                        // equal counts keep the order getRecords returned. For example, counts
                        // {A:2, B:none, C:1} give the order B, C, A.
                        public int compareByRetries(AppDatabase.PendingRecord one, AppDatabase.PendingRecord other) {
                            Integer thisRetries = (retryCounts != null && one != null && other != null) ? retryCounts.get(one.getId()) : null;
                            Integer otherRetries = (retryCounts != null && one != null && other != null) ? retryCounts.get(other.getId()) : null;
                            thisRetries = (thisRetries == null) ? 0 : thisRetries;
                            otherRetries = (otherRetries== null) ? 0 : otherRetries;
                            return thisRetries - otherRetries;
                        }
                    });

                    // Find the first record which is not being processed at the moment
                    for (AppDatabase.PendingRecord pendingRec : pending) {
                        long recId = pendingRec.getId();
                        // The first record without an in-flight request wins, which after the sort
                        // is the least-retried one that is free.
                        if (inFlightRequests == null || !inFlightRequests.containsKey(recId)) {
                            sendRecord = pendingRec;
                            sendRecordId = recId;
                            break;
                        }
                    }

                    if (sendRecord == null) {
                        // All records are being processed at the moment
                        return true;
                    }

                    // A record which can be currently sent found.
                    try {
                        // Read the extra parameters for parsing
                        PingData pingData = recordStore.getPingData(sendRecord.getMessageType());
                        NolPing pingProc = null;
                        if (pingData != null) {
                            paramsForParsing = pingData.getParsingParams();
                            pingProc = pingData.getProcessor();
                        }

                        // Parse to record
                        String fullUrl = sendRecord.getUrl();
                        int recordType = sendRecord.getRecordType();
                        String parsedMessage = "";

                        // Record type 7 stores parameters instead of a URL. If they are parsed
                        // into a message, the type becomes 3 and the record is sent like a normal
                        // ping. If parsing fails, the type stays 7, nothing is sent, and the
                        // record stays in the table for the next run.
                        if (recordType == 7) {
                            // Rebuild the ping from the stored parameters
                            if (pingProc != null && paramsForParsing != null && !paramsForParsing.isEmpty()) {
                                if (fullUrl != null && !fullUrl.isEmpty()) {
                                    // For this record type the stored URL field holds a JSON
                                    // object of parameters; a malformed value throws here and is
                                    // caught and logged below.
                                    pingProc.addParams(new JSONObject(fullUrl));
                                }
                                // Prepares the processor with the context before parse is called.
                                SdkUtils.prepareProcessor(this.api, pingProc);
                                parsedMessage = pingProc.parse(paramsForParsing);
                                if (!parsedMessage.isEmpty()) {
                                    // Add optout param
                                    String limitAd = pingProc.getValue("nol_limitad");
                                    String uuid = pingProc.getValue("nol_useroptout");
                                    if (limitAd != null && uuid != null) {
                                        try {
                                            // The opt-out values come from the processor after
                                            // parsing. A limitad value that is not an integer only
                                            // logs an error, and the message is still sent without
                                            // the flag.
                                            parsedMessage = pingHelper.appendOptOut(parsedMessage, uuid, Integer.parseInt(limitAd));
                                        }
                                        catch (NumberFormatException e) {
                                            api.log(e, 'E', "Error while adding optout flag to parsed ping");
                                        }
                                    }

                                    api.log('D',"generate PING from PENDING");
                                    recordType = 3;
                                } else {
                                    api.log('W', "parsing failed. Can't send PING from PENDING");
                                }
                            } else {
                                api.log('W', "no dictionary or URL to parse. Can't send PING from PENDING");
                            }
                        }

                        // Type 7 reaches this point only when its parse failed, and then it is
                        // skipped.
                        if (recordType != 7) {
                            if (!parsedMessage.isEmpty()) {
                                fullUrl = parsedMessage;
                            }

                            if (fullUrl != null && !fullUrl.isEmpty()) {
                                int pingType = sendRecord.getMessageType();
                                long sendTime = sendRecord.getSendTime();
                                PingData cms = recordStore.lookupPingData(pingType);

                                // Time stamping is skipped when the message type's ping data has
                                // type 9, unless the record type is 13. With a current time of
                                // 1000 and a stored send time of 400, the placeholder becomes 1000
                                // and "&vtoff=600" is appended; a send time later than now adds no
                                // vtoff.
                                if ((cms != null && cms.getType() != 9) || recordType == 13) {
                                    // Get the current time
                                    long defn = SdkUtils.getCurrentTime();
                                    long vtoff = defn - sendTime;
                                    fullUrl = fullUrl.replace("DEFAULTSENDTIME", String.valueOf(defn));

                                    // Append vtoff only when it is not negative
                                    if (vtoff >= 0) {
                                        fullUrl = fullUrl + "&vtoff=" + vtoff;
                                    }
                                }

                                // Extra parameters are appended to every record type except 15,
                                // after vtoff.
                                if (recordType != 15) {
                                    fullUrl = fullUrl + SdkUtils.getExtraParams();
                                }

                                // Before sending, replace the DEFAULTSENDTIME with the current time
                                if (fullUrl.contains("DEFAULTSENDTIME")) {
                                    fullUrl = fullUrl.replace("DEFAULTSENDTIME", String.valueOf(SdkUtils.getCurrentTime()));
                                }

                                // The AppPendingUploadRequest constructor marks the record in
                                // flight and writes the updated retry data back to the database
                                // before startRequest sends it.
                                String method = sendRecord.getMethod();
                                String params = sendRecord.getParams();

                                // Send the pending record
                                new AppPendingUploadRequest(reqMgr, fullUrl, sendRecordId, recordType, pingType, sendTime, method, params).startRequest();
                            }
                        }
                    }
                    catch (RuntimeException re) {
                        // A failure while building or starting one record is logged with the
                        // parsing params, and the run still returns true.
                        api.log(re, 10, 'E', "RuntimeException occurred. Failed sending pending ping from PENDING: %s", paramsForParsing);
                    }
                    catch (Exception ex) {
                        api.log(ex, 10, 'E', "Exception occurred. Failed sending pending ping from PENDING: %s", paramsForParsing);
                    }

                    return true;
                }
                catch (RuntimeException r) {
                    api.log(r, 'E', "RuntimeException occurred. Error while sending pending pings from PENDING to Census");
                }
                catch (Exception e) {
                    api.log(e, 'E', "Exception occurred. Error while sending pending pings from PENDING to Census");
                }
                catch (Error err) {
                    api.log(err, 'E', "An unrecoverable error encountered inside AppTaskPendingUploader#execute : %s ", err.getMessage());
                }
                finally {
                    if (executeLock != null) {
                        executeLock.unlock();
                    }
                }
                // Reached after the outer catch blocks, so errors and exceptions from the checks
                // above also end with true.
                return true;
            }
            else
            {
                api.log(10, 'E', "Could not send pings from PENDING table. Missing cache, config, request manager or processor manager objects");
            }
        }
        else
        {
            AppLogger.log( 'E', "Could not send pings from PENDING table! AppApi object is null.");
        }
        return false;
    }


    /**
     * One send of one pending record. The constructor registers it in the in-flight map and
     * rewrites retry markers in the URL. It also stores a normalized copy of the URL back in the
     * pending table. onFinish or onError then clears that state.
     */
    public class AppPendingUploadRequest extends AppRequestManager.AppRequestHandler
    {
        AppRequestManager.AppRequest request = null;
        /**
         * Overwritten in the constructor with the record type, not the message type, and passed to
         * request.get as such.
         */
        int pingType = 18;
        boolean queued = false;
        Long recordId = -1L;
        String pingUrl = null;
        long sendTime = 0;

        @Override
        public void onStart(String id, final long nReqId){}

        @Override
        public void onError(String id, final long nReqId, AppRequestManager.HttpResponse httpResp, Exception e)
        {
            api.log(9, 'E', "Failed to send data ping from PENDING table");
            api.log( 'D', "Failed sending pending data ping - %s", (pingUrl != null && !pingUrl.isEmpty()) ? pingUrl : "EMPTY");
            if (httpResp != null) {
                // Kept in the outer field so that the next request built for any record carries
                // this code as its retry reason.
                lastErrorCode = String.valueOf(httpResp.getStatusCode());
            }

            Integer currentRetryLimit = null;
            if (retryCounts != null) {
                currentRetryLimit = retryCounts.get(recordId);
            }
            // The record is deleted only when it has no retry count; the constructor always
            // creates a count, so a failed record normally stays in the table and is picked again
            // in a later run with its count raised.
            if (currentRetryLimit == null || currentRetryLimit >= Integer.MAX_VALUE) {
                AppDatabase cache = api.getDatabase();
                if (cache != null) {
                    cache.deleteRecord(2, recordId);
                    if (retryCounts != null) {
                        retryCounts.remove(recordId);
                        lastErrorCode = "";
                    }
                }
            }

            // Removing the in-flight entry lets the next execute run choose this record again.
            if (inFlightRequests != null && inFlightRequests.containsKey(recordId)) {
                inFlightRequests.remove(recordId);
            }
        }

        @Override
        public void onFinish(String id, final long nReqId, AppRequestManager.HttpResponse httpResp)
        {
            api.log( 'D', "PENDING UPLOAD ended successfully");
            api.log( 'D', "Sent pending data ping successfully - %s", (pingUrl != null && !pingUrl.isEmpty()) ? pingUrl : "EMPTY");

            // Delete from the list of pending records
            AppDatabase cache = api.getDatabase();
            if (cache != null) {
                // Writability is checked before and after the delete. If either check fails, the
                // id is queued so that execute deletes it later and the already delivered ping is
                // not sent again.
                boolean preDB = cache.isWritable();
                cache.deleteRecord(2, recordId);
                // Check if database is still writable, if yes nothing to do else the ping was sent,
                // but it wasn't deleted from pending table due to database not allowing writes
                boolean postDB = cache.isWritable();
                if (!preDB || !postDB) {
                    // Add the record id to delete after the database becomes writable
                    api.log( 'W', "Writable database not available. Ping was sent but it may not have been deleted from pending table. Adding the record id - %d for later deletion when database becomes writable.", recordId);
                    pendingDeleteIds.add(recordId);
                }

                // A success resets the retry state, so the next request gets no retry reason from
                // an earlier failure.
                if (retryCounts != null) {
                    retryCounts.remove(recordId);
                    lastErrorCode = "";
                }

                if (inFlightRequests != null && inFlightRequests.containsKey(recordId)) {
                    inFlightRequests.remove(recordId);
                    lastErrorCode = "";
                }
            }
        }

        @Override
        public void onIdle(String id, final long nReqId){}

        /**
         * Runs inside execute while the task's lock is held, so the in-flight, retry and database
         * updates below are in place before the request is sent.
         */
        public AppPendingUploadRequest(AppRequestManager reqMngr, String result, long recId, int type, int messageType, long sendTime, String method, String params)
        {
            reqMngr.super("AppTaskPendingUploader");

            String communicationUrl = result;

            request = reqMngr.new AppRequest("AppTaskPendingUploader", this, 60000, 60000, false);
            request.setParams(params);
            request.setMethod(method);

            recordId = recId;



            // The outer constructor always creates retryCounts, so this branch always runs and
            // queued is set to true.
            if (retryCounts != null) {
                communicationUrl = updateRetryCount(communicationUrl);
                if (lastErrorCode != null && !lastErrorCode.isEmpty()) {
                    communicationUrl = applyRetryReason(communicationUrl, lastErrorCode);
                }
                queued = true;
            }
            else {
                queued = false;
            }

            // Map the record id to a request object so that you don't send it again
            if (inFlightRequests != null) {
                // Registered before the request starts, so a later execute run does not pick the
                // same record while the request is running.
                inFlightRequests.put(recordId, this);
            }

            pingType = type;
            this.sendTime = sendTime;
            pingUrl = communicationUrl;

            if (queued && api != null) {
                AppDatabase dOTT = api.getDatabase();
                if (dOTT != null) {
                    // The stored URL gets the time placeholder back and loses vtoff and rnd, so
                    // the next attempt can stamp fresh values. The stamped URL is kept in pingUrl
                    // and sent.
                    String updatedUrl = normalizeSendParams(communicationUrl);
                    dOTT.updateRecord(2, recordId.intValue(), messageType, pingType, this.sendTime, updatedUrl, method, params);
                }
            }
        }

        public void startRequest()
        {
            // If the request is missing or get reports failure, a log entry is written and the
            // record leaves the in-flight map; it stays in the table.
            if (request == null || !request.get(2, pingUrl, pingType, sendTime)) {
                api.log(9, 'E', "Failed sending message (for pending table): %s", pingUrl);
                if (inFlightRequests != null) {
                    inFlightRequests.remove(recordId);
                }
            }
        }

        /**
         * Reads the count that follows the last "retry," up to "~~" and writes it back one higher.
         * For example, "x~~retry,2~~y" becomes "x~~retry,3~~y". A count that is not a number
         * throws NumberFormatException out of the constructor, which execute's inner catch logs.
         */
        private String updateRetryCount(String sUrl) {
            Integer nRetryCount = 1;
            Integer initialRetryCount = 1;
            if (sUrl != null && sUrl.contains("retry,")) {
                String substr = sUrl.substring(sUrl.lastIndexOf("retry,"));
                int idx = substr.contains("~~") ? substr.indexOf("~~") : -1;
                substr = ((idx != -1 ? substr.substring(0, idx) : substr));
                String[] kvArr = substr.split(",");
                if (kvArr.length == 2) {
                    // The map is set to the URL's count only when the record already has an entry;
                    // a first attempt in this process starts at 1 even if the URL says more.
                    nRetryCount = Integer.parseInt(kvArr[1]);
                    nRetryCount = nRetryCount + 1;
                }
                if (retryCounts != null) {
                    Integer currentRetryCount = retryCounts.get(recordId);
                    if (currentRetryCount != null) {
                        retryCounts.put(recordId, nRetryCount);
                    }
                    else {
                        retryCounts.put(recordId, initialRetryCount);
                    }
                }
                // String.replace changes every occurrence of the segment, not only the last one.
                sUrl = sUrl.replace(substr, "retry," + nRetryCount);
            }
            else {
                // Without a "retry," marker the URL is left as it is, and only the in-memory count
                // goes up by one.
                if (retryCounts != null) {
                    Integer currentRetryCount = retryCounts.get(recordId);
                    if (currentRetryCount != null) {
                        retryCounts.put(recordId, currentRetryCount + 1);
                    }
                    else {
                        retryCounts.put(recordId, initialRetryCount);
                    }
                }
            }
            return sUrl;
        }

        /**
         * Replaces the value after the last "retryreason," up to "~~" with the new code, so
         * "retryreason,404~~x" becomes "retryreason,500~~x". A URL without the marker is returned
         * unchanged.
         */
        private String applyRetryReason(String sUrl, String sReason) {

            if (sUrl != null && sUrl.contains("retryreason,")) {
                String substr = sUrl.substring(sUrl.lastIndexOf("retryreason,"));
                int idx = substr.contains("~~") ? substr.indexOf("~~") : -1;
                substr = ((idx != -1 ? substr.substring(0, idx) : substr));
                sUrl = sUrl.replace(substr, "retryreason," + sReason);

            }
            return sUrl;
        }

        private String normalizeSendParams(String sUrl) {
            String substr = null;
            // Before storing it back to database, replace the current time with DEFAULTSENDTIME (c62)
            if (sUrl != null && sUrl.contains("&c62=")) {
                // Takes the text from the last "&c62=" to the next '&', so "a&c62=2,123&x=1" gives
                // "&c62=2,123", which becomes "&c62=2,DEFAULTSENDTIME". A value with no comma gets
                // a trailing comma only.
                substr = sUrl.substring(sUrl.lastIndexOf("&c62="));
                String[] kvArr = substr.split("&");
                if (kvArr.length >= 3) {
                    int idx = substr.indexOf("&", substr.indexOf("&") + 1 );
                    substr = ((idx != -1 ? substr.substring(0, idx) : substr));
                }
                kvArr = substr.split(",");
                String before = (kvArr.length == 2) ?  ",DEFAULTSENDTIME" : ",";
                sUrl = sUrl.replace(substr, kvArr[0] + before);
            }

            // Trim VTOFF
            if (sUrl != null && sUrl.contains("&vtoff=")) {
                // Removes the whole "&vtoff=N" segment up to the next '&', or to the end of the
                // URL, so "a&vtoff=600&b=1" becomes "a&b=1".
                substr = sUrl.substring(sUrl.lastIndexOf("&vtoff="));
                String[] kvArr = substr.split("&");
                if (kvArr.length >= 3) {
                    int idx = substr.indexOf("&", substr.indexOf("&") + 1 );
                    substr = ((idx != -1 ? substr.substring(0, idx) : substr));
                }
                sUrl = sUrl.replace(substr, "");
            }

            // Trim RND
            if (sUrl != null && sUrl.contains("&rnd=")) {
                // Removes "&rnd=..." the same way as vtoff.
                substr = sUrl.substring(sUrl.lastIndexOf("&rnd="));
                String[] kvArr = substr.split("&");
                if (kvArr.length >= 3) {
                    int idx = substr.indexOf("&", substr.indexOf("&") + 1 );
                    substr = ((idx != -1 ? substr.substring(0, idx) : substr));
                }
                sUrl = sUrl.replace(substr, "");
            }

            return sUrl;
        }
    }
}
