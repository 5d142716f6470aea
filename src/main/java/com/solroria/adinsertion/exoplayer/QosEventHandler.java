/*
 * Turns QoS player events into counters and text on a QosPanel. The base class calls always() for
 * every event, and the per-type handlers update panel state and then call updateDisplay with a
 * view id, a format string and a value. The buffering handlers share three fields: seeked,
 * rebuffering and lastBuffer. A seek that happens before a buffer starts keeps that buffering out
 * of the rebuffer count and the buffer time, and onBufferEnded clears both flags for the next
 * cycle.
 */
package com.solroria.adinsertion.exoplayer;

import com.solroria.adinsertion.exoplayeradapter.R;
import com.solroria.androidadinsertion.events.EventHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import timber.log.Timber;

public class QosEventHandler extends EventHandler<QosPanelEventType, String> {

    private final QosPanel panel;
    private boolean seeked = false;
    private boolean rebuffering = false;
    /**
     * Wall-clock milliseconds of the most recent buffer start, or -1 before any buffer has
     * started.
     */
    private long lastBuffer = -1;      // Used to calculate buffer time

    public QosEventHandler(QosPanel panel) {
        super(QosPanelEventType.class);

        this.panel = panel;
    }

    private int silenceRate = 30;       // Number of events before showing them on logcat
    private int timeElapsed = 0;

    @Override
    public void always(Event event) {
        if (event.type != QosPanelEventType.TimeElapsed) {
            Timber.tag("QosEvent." + event.type).i("QoS Event occurred [" + event.data + "]");
        } else {
            // The counter is incremented and then wrapped by silenceRate, so with 30 it runs
            // 1..29, 0 and only every 30th TimeElapsed event is logged.
            timeElapsed = ++timeElapsed % silenceRate;
            if (timeElapsed == 0) {
                Timber.tag("QosEvent." + event.type).i("QoS Event occurred " + silenceRate + "x [" + event.data + "]");
            }
        }
    }

    //
    // Special handlers
    //
    public void onSeek(Event event) {
        // Flag to know that we are in the middle of a seek and any buffering involved should not be calculated
        seeked = true;
    }

    public void onDiscontinuity(Event event) {
        panel.setDiscontinuityCount(panel.getDiscontinuityCount()+1);
        panel.updateDisplay(R.id.qos_discontinuityCount, R.string.qos_discontinuityCount, panel.getDiscontinuityCount());
        panel.updateDisplay(R.id.qos_discontinuityReason, R.string.qos_discontinuityReason, event.data);
    }

    public void onBufferStarted(Event event) {
        Timber.i("OnBufferStarted %s", event.data);
        // Buffering caused by a seek is not treated as a rebuffer.
        if (!seeked) {
            rebuffering = true;
        }
        // The start time is recorded even during a seek, so lastBuffer always reflects the latest
        // buffer start.
        lastBuffer = System.currentTimeMillis();

    }

    public void onBufferEnded(Event event) {
        Timber.i("OnBufferEnded %s", event.data);
        // Buffering is counted only if it began outside a seek and no seek came in between; for
        // example, a start at 1000 ms and an end at 3500 ms adds 2500 ms.
        if (rebuffering && !seeked) {
            panel.setBufferTime(panel.getBufferTime()+System.currentTimeMillis()-lastBuffer );
            panel.setRebufferCount(panel.getRebufferCount()+1);
        }
        // One buffer end consumes the seek flag, so later buffering counts again.
        seeked = false;
        rebuffering = false;

        panel.updateDisplay(R.id.qos_rebufferCount, R.string.qos_rebufferCount, panel.getRebufferCount());
        // Buffer time is kept in milliseconds and shown in seconds, so 2500 becomes 2.5.
        panel.updateDisplay(R.id.qos_bufferTime, R.string.qos_bufferTime, panel.getBufferTime() / 1000.0);

    }

    @SuppressWarnings("UnusedParameters")
    public void onAbsoluteTimeStamp(Event event) {
        // TODO: To be implemented
    }

    @SuppressWarnings("UnusedParameters")
    public void onDuration(Event event) {
        // TODO: Implement this
    }

    public void onUrlChanged(Event event) {
        panel.setManifestUrl((String)event.data);
        panel.updateDisplay(R.id.qos_manifestUrl, R.string.qos_manifestUrl, event.data);
    }

    @SuppressWarnings("UnusedParameters")
    public void onProgramTimeStamp(Event event) {
        // TODO: To be implemented
    }

    public void onPidChanged(Event event) {
        panel.setPid((String)event.data);
        panel.updateDisplay(R.id.qos_pid, R.string.qos_pid, event.data);
    }

    public void onDeviceIp(Event event) {
        String str = (String)event.data;
        // An empty IP is shown as the qos_missing text instead of a blank value.
        if (str.length() == 0) {
            str = panel.getResources().getString(R.string.qos_missing);
        }
        panel.updateDisplay(R.id.qos_deviceIP, R.string.qos_deviceIP, str);
    }

    public void onDeviceSerial(Event event) {
        String str = event.data;
        if (str != null && str.length() == 0) {
            str = panel.getResources().getString(R.string.qos_missing);
        }
    }

    // TODO: Improve how Program Date Time is calculated
    @SuppressWarnings("ConstantConditions")
    public void onProgramDateTime(Event event) {
        String programDateTime = ((String)event.data);
        // Keeps the text after the first colon, so "TAG: value" becomes "value"; if there is no
        // colon, indexOf gives -1 and the whole string is kept.
        programDateTime = programDateTime.substring(programDateTime.indexOf(":")+1).trim();

        panel.updateDisplay(R.id.qos_programDateTime, R.string.qos_programDateTime, programDateTime);

        // Parse string into timestamp; a trailing 'Z' is read as +0000 and a fraction as
        // milliseconds.
        String text = programDateTime.endsWith("Z") ? programDateTime.substring(0, programDateTime.length() - 1) + "+0000" : programDateTime;
        // The millisecond pattern is chosen only when the text contains a dot.
        SimpleDateFormat sdf = new SimpleDateFormat(text.indexOf('.') >= 0 ? "yyyy-MM-dd'T'HH:mm:ss.SSSZZZ" : "yyyy-MM-dd'T'HH:mm:ssZZZ");
        // The offset parsed from the text still takes effect, so GMT only sets the formatter's
        // base zone.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            Date date = sdf.parse(text);
            // Stores the program start as epoch milliseconds.
            panel.setProgramStartTimestamp(date.getTime());
        } catch (Exception e) {
            // On a parse failure, the program start timestamp set by an earlier event stays as it
            // was.
            Timber.tag("QosEventProgramDateTime").i("Program Date Time " + programDateTime + " failed to parse. ");
        }

    }

    public void onPlayerChanged(Event event) {
        // The ad state is read from the panel, and the event data is not used.
        boolean isPlayingAd = panel.isPlayingAd();
        panel.updateDisplay(R.id.qos_isPlayingAd, R.string.qos_isPlayingAd, isPlayingAd);
    }

    public void onInternalErrorCode(Event event) {
        panel.updateDisplay(R.id.qos_lastErrorCode, R.string.qos_lastErrorCode, event.data);
    }

    public void onTimeElapsed(Event event) {
        // Each TimeElapsed tick refreshes the panel's time-based fields.
        panel.updateTimedDisplays();
    }

    public void onEventStatus(Event event) {
        String eventStatus = event.data;
        panel.setEventStatus(eventStatus);
        panel.updateDisplay(R.id.qos_eventStatus, R.string.qos_eventStatus, eventStatus);
    }
}
