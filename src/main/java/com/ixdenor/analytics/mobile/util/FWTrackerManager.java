/*
 * Bridges the ad SDK's slot and playback events to one video tracker per ad. init stores the
 * context, builds the table from SDK event names to tracker event types, and registers one
 * listener for slot events and one for every mapped ad event; stop removes them and stops the
 * trackers still held. Trackers live in a map keyed "slotCustomId:adId": a slot start creates one
 * for its first ad, an impression for an unknown key creates one on demand, and a slot end stops
 * and removes those of that slot. init must run first, since the context, constants and both maps
 * are only set there.
 */
package com.ixdenor.analytics.mobile.util;

import android.util.Log;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdInstance;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.extension.IExtension;

public class FWTrackerManager implements IExtension {

    private IAdContext adContext;
    private IConstants constants;
    /**
     * Live trackers keyed by makeTrackerKey; startTracker adds entries, slot end removes them, and
     * clearTrackers drops the whole map.
     */
    private HashMap<String, ReactiveVideoTracker> trackers;
    /**
     * Translates SDK event names to tracker event types; its key set also decides which ad events
     * addAdListeners subscribes to, so one entry in init both registers and translates an event.
     */
    private HashMap<String, MoatAdEventType> eventTypeMap;
    /**
     * One base view shared by all trackers, held weakly so the manager doesn't keep it alive;
     * replaced on slot start and whenever a playback event finds the slot's base changed.
     */
    private WeakReference<ViewGroup> baseViewRef;

    /**
     * Example: customId "pre1" and adId 42 give "pre1:42"; Locale.ROOT keeps the digits the same
     * on any device, and every lookup must build its key here so stored and searched keys match.
     */
    private String makeTrackerKey(String customId, int adId) {
        return String.format(Locale.ROOT, "%s:%d", customId, adId);
    }

    private String makeInstanceKey(String customId, IAdInstance adInstance) {
        return makeTrackerKey(customId, adInstance.getAdId());
    }

    /**
     * Splits the instance's "moat" parameter on ";" into a flat map for the tracker: nine or more
     * fields use one layout, seven or eight another, and fewer, including a missing parameter that
     * leaves the array empty, give "-" everywhere; fwVersion is added in every case.
     */
    private HashMap<String, String> parseMoatParameters(IAdInstance adInstance) {
        String moatParamValue = (String) adInstance.getParameter("moat");
        String[] params = {};
        if (moatParamValue != null) {
            params = moatParamValue.split(";");
        }

        HashMap<String,String> parsed = new HashMap<>();
        // Example: "a;b;c;d;e;f;g;h;i" gives zMoatFWNID "a", levels "b" to "e", zMoatSEID "f",
        // zMoatASID "g", slicers "h" and "i"; fields past the ninth are ignored.
        if (params.length >= 9) {
            // Extended Moat parameter format with at least 9 semicolon-delimited fields
            parsed.put("level1", params[1]);
            parsed.put("level2", params[2]);
            parsed.put("level3", params[3]);
            parsed.put("level4", params[4]);
            parsed.put("slicer1", params[7]);
            parsed.put("slicer2", params[8]);
            parsed.put("zMoatFWNID", params[0]);
            parsed.put("zMoatSEID", params[5]);
            parsed.put("zMoatASID", params[6]);
            parsed.put("moatParam", moatParamValue);
            parsed.put("method", "creativeXML");
        } else if (params.length < 7){
            // Moat parameter format is not being used
            parsed.put("level1", "-");
            parsed.put("level2", "-");
            parsed.put("level3", "-");
            parsed.put("level4", "-");
            parsed.put("slicer1", "-");
            parsed.put("slicer2", "-");
            parsed.put("zMoatFWNID", "-");
            parsed.put("moatParam", "-");
            parsed.put("method", "-");
        } else {
            // Seven or eight fields: the slicers come from positions 5 and 6, so "a;b;c;d;e;f;g"
            // gives slicer1 "f" and slicer2 "g", and an eighth field is ignored.
            parsed.put("level1", params[1]);
            parsed.put("level2", params[2]);
            parsed.put("level3", params[3]);
            parsed.put("level4", params[4]);
            parsed.put("slicer1", params[5]);
            parsed.put("slicer2", params[6]);
            parsed.put("zMoatFWNID", params[0]);
            parsed.put("moatParam", moatParamValue);
            parsed.put("method", "creativeXML");
        }
        parsed.put("fwVersion", "6.23.0.0-7660e6a8-201806112001");

        return parsed;
    }

    /**
     * Sends a stop event to each remaining tracker, then drops both maps; stop calls it only after
     * the listeners are gone, since both event handlers read these maps.
     */
    private void clearTrackers() {
        for (ReactiveVideoTracker tracker : trackers.values()) {
            tracker.dispatchEvent(new MoatAdEvent(MoatAdEventType.AD_EVT_STOPPED, MoatAdEvent.DEFAULT_VALUE));
        }
        trackers = null;
        eventTypeMap = null;
    }

    /**
     * Registers a tracker only when analytics mode is ON and the ad's slot is temporal, otherwise
     * it just logs, so callers must look the key up again to learn whether one exists. The
     * duration is multiplied by 1000 and truncated to int (15.5 gives 15500), and the view passed
     * is whatever baseViewRef still holds.
     */
    private void startTracker(IAdInstance adInstance, String customId) {
        AnalyticsState analyticsState = AnalyticsState.getInstance();
        if (analyticsState.mode != AnalyticsState.Mode.ON){
            DebugLogger.log(Log.DEBUG, "FWTrackerManager", this, String.format("Moat Analytics is off, can't create tracker for ad %s", adInstance.getAdId()));
        } else if (adInstance.getSlot().getSlotType().equals(IConstants.SlotType.TEMPORAL)) {
            // Only creating trackers for temporal ads
            DebugLogger.log(Log.DEBUG, "FWTrackerManager", this, String.format("Creating tracker for ad %s", adInstance.getAdId()));
            String instanceKey = makeInstanceKey(customId, adInstance);
            ReactiveVideoTracker tracker = new MoatVideoTracker("MOAT_PARTNER_CODE_PLACEHOLDER");
            trackers.put(instanceKey, tracker);
            tracker.setPlayerVolume((double) adContext.getAdVolume());
            tracker.trackVideoAd(
                    parseMoatParameters(adInstance),
                    Double.valueOf(adInstance.getDuration() * 1000).intValue(),
                    baseViewRef.get());
        } else {
            DebugLogger.log(Log.DEBUG, "FWTrackerManager", this, String.format("Won't create tracker for non-temporal ad %s", adInstance.getAdId()));
        }
    }

    /**
     * The slot is found by the custom id in the event data. On start only the first ad gets a
     * tracker here; later ads get theirs from their impression events in onAdEvent. On end every
     * ad instance of the slot is checked and those without a tracker are skipped.
     */
    private void onSlotEvent(IEvent ev) {
        String type = ev.getType();
        HashMap<String, Object> data = ev.getData();
        String slotCustomId = (String) data.get(constants.INFO_KEY_SLOT_CUSTOM_ID());
        // Fetching slot from slot customId
        ISlot slot = adContext.getSlotByCustomId(slotCustomId);
        List<IAdInstance> allAdInstances = slot.getAdInstances();
        if (type.equals(constants.EVENT_SLOT_STARTED())) {
            DebugLogger.log(Log.DEBUG, "FWTrackerManager", this, "Received slot started event for slotId " + slotCustomId);

            // Set before startTracker, which hands baseViewRef.get() to the new tracker.
            baseViewRef = new WeakReference<>(slot.getBase());
            if (!allAdInstances.isEmpty()) {
                // Create a tracker with just the first ad instance
                startTracker(allAdInstances.get(0), slotCustomId);
            }
        } else if (type.equals(constants.EVENT_SLOT_ENDED())) {
            DebugLogger.log(Log.DEBUG, "FWTrackerManager", this, "Received slot ended event for slotId " + slotCustomId);
            // Slot ended
            for(IAdInstance adInst: allAdInstances) {
                String instanceKey = makeInstanceKey(slotCustomId, adInst);
                ReactiveVideoTracker tracker = trackers.get(instanceKey);
                if (tracker != null) {
                    tracker.dispatchEvent(new MoatAdEvent(MoatAdEventType.AD_EVT_STOPPED, MoatAdEvent.DEFAULT_VALUE));
                    // Removing the entry keeps stop from sending this tracker a second stop event.
                    trackers.remove(instanceKey);
                }
            }
        }
    }

    /**
     * One listener object serves both slot event types and is kept in a final field so the same
     * instance reaches removeEventListener; exceptions from the handler are logged, not rethrown.
     */
    private final IEventListener slotListener =
            new IEventListener() {
                public void run(IEvent ev) {
                    try {
                        onSlotEvent(ev);
                    } catch (Exception err) {
                        ErrorLogger.log(err);
                    }

                }};

    private void addSlotListeners() {
        DebugLogger.log(Log.DEBUG, "FWTrackerManager", this, "Setting listeners for FW slot events");
        adContext.addEventListener(constants.EVENT_SLOT_STARTED(), slotListener);
        adContext.addEventListener(constants.EVENT_SLOT_ENDED(), slotListener);
    }

    private void removeSlotListeners() {
        DebugLogger.log(Log.DEBUG, "FWTrackerManager", this, "Un-setting FW slot event listeners");
        adContext.removeEventListener(constants.EVENT_SLOT_STARTED(), slotListener);
        adContext.removeEventListener(constants.EVENT_SLOT_ENDED(), slotListener);
    }

    /**
     * Event types missing from eventTypeMap are ignored. For a known tracker the view is refreshed
     * if the slot's base changed, then volume types update the volume and all others are
     * dispatched. Without a tracker only an impression (AD_EVT_START) creates one.
     */
    private void onAdEvent(IEvent ev) {
        DebugLogger.log(Log.DEBUG, "FWTrackerManager", this, "Received playback event of type " + ev.getType());
        MoatAdEventType adEventType = eventTypeMap.get(ev.getType());
        if (adEventType != null) {
            // If we should track this playback event
            DebugLogger.log(Log.DEBUG, "FWTrackerManager", this, "Mapped to Moat event of type " + adEventType.toString());
            HashMap<String, Object> data = ev.getData();
            // Get slot customId from the ev data
            String slotCustomId = (String) data.get(constants.INFO_KEY_SLOT_CUSTOM_ID());
            // Get adId from the ev data
            Integer adId = (Integer) data.get(constants.INFO_KEY_AD_ID());
            // Find tracker with the right slotCustomId:adId key
            String instanceKey = makeTrackerKey(slotCustomId, adId);
            ReactiveVideoTracker tracker = trackers.get(instanceKey);
            if (tracker != null) {
                // View may have changed; update if necessary
                ISlot adSlot = adContext.getSlotByCustomId(slotCustomId);
                ViewGroup updatedBase = adSlot.getBase();
                // Reference comparison: any different ViewGroup object, including null after the
                // weak reference is cleared, counts as a change and is pushed to the tracker.
                if (updatedBase != baseViewRef.get()) {
                    DebugLogger.log(Log.DEBUG, "FWTrackerManager", this, "View has changed. Updating to new view reference.");
                    baseViewRef = new WeakReference<>(updatedBase);
                    tracker.changeTargetView(updatedBase);
                }

                DebugLogger.log(
                        Log.DEBUG,
                        "FWTrackerManager",
                        this,
                        String.format(Locale.ROOT, "Dispatching playback event to tracker for slotId %s / adId %d", slotCustomId, adId));
                // Mute, unmute and volume-changed all map to this type, so each just re-reads the
                // context's ad volume instead of sending an event.
                if (adEventType == MoatAdEventType.AD_EVT_VOLUME_CHANGE) {
                    // Note that AD_EVT_VOLUME_CHANGE doesn't follow our usual event path but is used to set the internal volume
                    tracker.setPlayerVolume((double) adContext.getAdVolume());
                } else {
                    tracker.dispatchEvent(new MoatAdEvent(adEventType, MoatAdEvent.DEFAULT_VALUE));
                }
            } else {
                if (adEventType == MoatAdEventType.AD_EVT_START) {
                    // Create new tracker
                    IAdInstance adInstance = (IAdInstance) data.get("adInstance");
                    startTracker(adInstance, slotCustomId);
                    // Looked up again because startTracker adds nothing when analytics is off or
                    // the slot isn't temporal; when it did add one, the impression is forwarded so
                    // the tracker sees its start.
                    tracker = trackers.get(instanceKey);
                    if (tracker != null) {
                        tracker.dispatchEvent(new MoatAdEvent(adEventType, MoatAdEvent.DEFAULT_VALUE));
                    }
                } else {
                    DebugLogger.log(
                            Log.DEBUG,
                            "FWTrackerManager",
                            this,
                            String.format(Locale.ROOT, "No tracker for slotId %s / adId %d", slotCustomId, adId));
                }
            }
        }
    }

    /**
     * Shared by every mapped ad event type and kept final so removeAdListeners can pass the same
     * instance; exceptions are logged, not rethrown.
     */
    private final IEventListener adListener =
            new IEventListener() {
                public void run(IEvent ev) {
                    try {
                        onAdEvent(ev);
                    } catch (Exception err) {
                        ErrorLogger.log(err);
                    }
                }};

    /**
     * The three volume keys map to one tracker type but are separate SDK events, so each is
     * subscribed.
     */
    private void addAdListeners() {
        DebugLogger.log(Log.DEBUG, "FWTrackerManager", this, "Setting listeners for FW ad events");
        for(String evType: eventTypeMap.keySet()) {
            adContext.addEventListener(evType, adListener);
        }
    }

    /**
     * Walks eventTypeMap's keys, so it must run before clearTrackers drops that map, as stop
     * orders it.
     */
    private void removeAdListeners() {
        DebugLogger.log(Log.DEBUG, "FWTrackerManager", this, "Un-setting FW ad event listeners");
        for(String evType: eventTypeMap.keySet()) {
            adContext.removeEventListener(evType, adListener);
        }
    }

    /**
     * constants must be read before the table is built, and the table filled before
     * addAdListeners, which subscribes exactly its keys.
     */
    public void init(IAdContext ctx) {
        DebugLogger.log(Log.DEBUG, "FWTrackerManager", this, "Initializing with context " + ctx.toString());
        DebugLogger.log(Log.DEBUG, "FWTrackerManager", this, "FreeWheel version is 6.23.0.0-7660e6a8-201806112001");
        DebugLogger.log("[SUCCESS] ", "Moat FreeWheel extension loaded");
        adContext = ctx;
        constants = adContext.getConstants();
        trackers = new HashMap<>();
        eventTypeMap = new HashMap<>();
        eventTypeMap.put(constants.EVENT_AD_IMPRESSION(), MoatAdEventType.AD_EVT_START);
        eventTypeMap.put(constants.EVENT_AD_FIRST_QUARTILE(), MoatAdEventType.AD_EVT_FIRST_QUARTILE);
        eventTypeMap.put(constants.EVENT_AD_MIDPOINT(), MoatAdEventType.AD_EVT_MID_POINT);
        eventTypeMap.put(constants.EVENT_AD_THIRD_QUARTILE(), MoatAdEventType.AD_EVT_THIRD_QUARTILE);
        eventTypeMap.put(constants.EVENT_AD_COMPLETE(), MoatAdEventType.AD_EVT_COMPLETE);
        eventTypeMap.put(constants.EVENT_AD_PAUSE(), MoatAdEventType.AD_EVT_PAUSED);
        eventTypeMap.put(constants.EVENT_AD_RESUME(), MoatAdEventType.AD_EVT_PLAYING);
        eventTypeMap.put(constants.EVENT_AD_MUTE(), MoatAdEventType.AD_EVT_VOLUME_CHANGE);
        eventTypeMap.put(constants.EVENT_AD_UNMUTE(), MoatAdEventType.AD_EVT_VOLUME_CHANGE);
        eventTypeMap.put(constants.EVENT_AD_VOLUME_CHANGED(), MoatAdEventType.AD_EVT_VOLUME_CHANGE);
        // An SDK error is sent on as a stop to the tracker found for the event's slot and ad id.
        eventTypeMap.put(constants.EVENT_ERROR(), MoatAdEventType.AD_EVT_STOPPED);
        addSlotListeners();
        addAdListeners();
    }

    /**
     * Listeners go first so no event reaches the maps after clearTrackers drops them.
     */
    public void stop() {
        DebugLogger.log(Log.DEBUG, "FWTrackerManager", this, "Stopping");
        removeSlotListeners();
        removeAdListeners();
        clearTrackers();
    }
}
