/*
 * Runs an on-screen diagnostics overlay for a video player with ad insertion, showing rows of
 * playback, buffering, ad and error figures. After construction, init must run with an event bus
 * and a state store: it inflates the layout on the main thread, fills the rows with placeholders,
 * then subscribes to store slices and bus events, most of which rewrite one row through
 * updateDisplay. Outgoing notifications (timer ticks, buffering, player changes, error codes) go
 * into one shared subject, which onPlayerChanged also hands to each new player listener. Polling
 * getters read from a QosDataSource given by setDataSource, and every subscription lives in one
 * CompositeDisposable released by cleanUp.
 */
package com.solroria.adinsertion.exoplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dreamsocket.events.RxBus;
import com.google.android.reexoplayer2.ExoPlayer;
import com.google.android.reexoplayer2.Player;
import com.solroria.adinsertion.events.AdBreakCompleteEvent;
import com.solroria.adinsertion.events.AdBreakStartedEvent;
import com.solroria.adinsertion.events.AdStartedEvent;
import com.solroria.adinsertion.events.BufferEndEvent;
import com.solroria.adinsertion.events.BufferStartEvent;
import com.solroria.adinsertion.events.CurrentTimeEvent;
import com.solroria.adinsertion.events.DiscontinuityCountedEvent;
import com.solroria.adinsertion.events.ExoPlayerBlacklistEvent;
import com.solroria.adinsertion.events.LeapChangedEvent;
import com.solroria.adinsertion.events.StartDateTimeDefinedEvent;
import com.solroria.adinsertion.exoplayer.model.SeekableRange;
import com.solroria.adinsertion.exoplayer.model.VideoSourceResponse;
import com.solroria.adinsertion.exoplayeradapter.R;
import com.solroria.adinsertion.store.PlayerState;
import com.solroria.adinsertion.store.PlayerStateStore;
import com.solroria.adinsertion.store.models.ExoPlayerTimeInfo;
import com.solroria.adinsertion.util.DateFormatUtils;
import com.solroria.androidadinsertion.events.EmptyVastEvent;
import com.solroria.androidadinsertion.events.Event;
import com.solroria.androidadinsertion.logging.Logger;
import com.solroria.androidadinsertion.model.Resource;
import com.solroria.androidadinsertion.model.VideoSource;
import com.solroria.androidadinsertion.model.vast.Ad;
import com.solroria.androidadinsertion.model.vast.MediaFile;
import com.solroria.androidadinsertion.util.DateTimeParsingUtil;
import com.solroria.androidadinsertion.util.DisposableUtils;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.text.MessageFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class QosPanel extends FrameLayout {

    /**
     * Read by getEstimate and set only through setManifestUrl; the manifest row on screen is
     * filled from onActiveVideoSource instead.
     */
    private String manifestUrl;
    private String pid;
    private String eventStatus;
    /**
     * Incremented on every blacklist event, including codes below 400, so the number in an emitted
     * message counts all of them.
     */
    private int exoPlayerErrorCount = 0;
    private int discontinuityCount = 0;
    private int rebufferCount = 0;
    private int emptyVastCount = 0;
    /**
     * Size of the current break's ad list, set on break start and reused by onAdStartedEvent for
     * the ad-count row.
     */
    private int adBreakAdsCount = 0;
    private int currentAdBreakSeq = 0;
    private int totalAdBreaks = 0;
    private int currentAdSeq = 0;
    private long bufferTime = 0;
    /**
     * Epoch-millisecond base for getAbsTime; until setProgramStartTimestamp is called it is zero,
     * so the formatted time is the position alone.
     */
    private long programStartTimestamp = 0;

    private RxBus eventBus;

    /**
     * Created in init; sendEvent, the elapsed timer and the player listener all push into it, so
     * sendEvent needs init to have run or onNext hits a null subject.
     */
    private Subject<Event<QosPanelEventType, String>> subject;

    /**
     * Written on an io thread by the main-player subscription and read on the main thread by
     * onCurrentTime.
     */
    private ExoPlayer player;
    private PlayerStateStore store;
    private long segmentCount = 0;
    private Context context;
    private Logger logger;

    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * May be null; the getters guard against that or fall back to a failure value, except
     * getSegmentCount.
     */
    private QosDataSource dataSource;

    public QosPanel(Context context) {
        this(context, null);
    }

    public QosPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QosPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Must run once before anything touches subject. Inflation, initDisplay and initEvents are
     * moved to the main thread, so rows and store subscriptions start after init returns, while
     * the timer and main-player subscription start at once. The inflation Single completes after
     * one item and its disposable is not kept.
     */
    @SuppressLint("CheckResult")
    public void init(RxBus eventBus, PlayerStateStore store) {
        this.eventBus = eventBus;
        this.store = store;

        subject = PublishSubject.create();

        Single.just(LayoutInflater.from(this.context))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(inflater -> {
                    // Inflating into this FrameLayout must come first; before it, findViewById in
                    // updateDisplay returns null and every row update fails silently.
                    inflater.inflate(R.layout.qos_panel, this);
                    initDisplay();
                    initEvents();
                });

        // Create a timer which posts every 555 milliseconds.
        Disposable elapsedDisposable = Observable
                .interval(555, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe((m) -> {
                    // Ticks arrive on an io thread and the subject emits on the calling thread, so
                    // its subscribers get TimeElapsed off the main thread.
                    subject.onNext(QosPanelEventType.TimeElapsed.event(""));
                });

        // initQosPanel only stores the player reference that onCurrentTime reads.
        compositeDisposable.add(store
                .updatesTo(PlayerState::getMainPlayer)
                .observeOn(Schedulers.io())
                .subscribe(this::initQosPanel));

        compositeDisposable.add(elapsedDisposable);
    }

    public void setDataSource(QosDataSource source) {
        dataSource = source;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the logger is removed here; subscriptions stay active until cleanUp disposes them.
        super.onDetachedFromWindow();
        if (logger != null) {
            Timber.uproot(logger);
            logger.disable();
            logger = null;
            Timber.i("Removed Logger for QoSPanel");
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    private void initDisplay() {

        // Placeholder text for rows whose value is a string; numeric rows start at 0.
        String unknown = getResources().getString(R.string.qos_missing);

        updateDisplay(R.id.qos_programTimestamp, R.string.qos_programTimestamp, 0);
        updateDisplay(R.id.qos_absoluteTimestamp, R.string.qos_absoluteTimestamp, 0);
        updateDisplay(R.id.qos_duration, R.string.qos_duration, 0);
        updateDisplay(R.id.qos_pid, R.string.qos_pid, unknown);
        updateDisplay(R.id.qos_manifestUrl, R.string.qos_manifestUrl, unknown);
        updateDisplay(R.id.qos_programDateTime, R.string.qos_programDateTime, unknown);
        updateDisplay(R.id.qos_rebufferCount, R.string.qos_rebufferCount, 0);
        updateDisplay(R.id.qos_bufferTime, R.string.qos_bufferTime, 0);
        updateDisplay(R.id.qos_vast_triggered_count, R.string.qos_vast_triggered_count, "0","N/A");
        updateDisplay(R.id.qos_ad_url, R.string.qos_adUrl, "N/A");
        updateDisplay(R.id.qos_ad_count, R.string.qos_ad_count,"N/A","N/A");
        updateDisplay(R.id.qos_discontinuityCount, R.string.qos_discontinuityCount, 0);
        updateDisplay(R.id.qos_discontinuityReason, R.string.qos_discontinuityReason, "---");
        updateDisplay(R.id.qos_isPlayingAd, R.string.qos_isPlayingAd, "---");
        updateDisplay(R.id.qos_lastErrorCode, R.string.qos_lastErrorCode, "---");
        updateDisplay(R.id.qos_eventStatus, R.string.qos_eventStatus, "---");

        updateDisplay(R.id.qos_version, R.string.qos_version, 3, 10, 10, 1172);

    }

    /**
     * All view updates are observed on the main thread. Calling this a second time adds a second
     * set of subscriptions, so every row would be written twice per update.
     */
    public void initEvents() {

        compositeDisposable.add(store
                .updatesTo(PlayerState::getBufferCounter)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onBufferCounter));

        compositeDisposable.add(store
                .updatesTo(PlayerState::getTimeBuffering)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onBufferTime));

        compositeDisposable.add(store
                .updatesTo(PlayerState::getActiveVideoSource)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onActiveVideoSource));

        compositeDisposable.add(store
                .updatesTo(PlayerState::getResource)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onResource));

        compositeDisposable.add(store
                .updatesTo(PlayerState::getLeapResponse)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLeapResponse));

        compositeDisposable.add(store
                .updatesTo(PlayerState::getDeviceIp)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDeviceIp));

        compositeDisposable.add(store
                .updatesTo(PlayerState::getContentPlayerInfo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onContentPlayerInfo));

        compositeDisposable.add(store
                .updatesTo(PlayerState::getSeekableRange)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSeekableRangeChanged));

        compositeDisposable.add(store
                .updatesTo(PlayerState::getBitrate)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onBitrate));

        compositeDisposable.add(eventBus
                .on(CurrentTimeEvent.class, this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCurrentTime));

        compositeDisposable.add(eventBus
                .on(AdBreakStartedEvent.class, this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAdBreakStartedEvent));

        compositeDisposable.add(eventBus
                .on(AdBreakCompleteEvent.class, this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAdBreakCompleteEvent));

        compositeDisposable.add(eventBus
                .on(BufferStartEvent.class, this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onBufferStart));

        compositeDisposable.add(eventBus
                .on(BufferEndEvent.class, this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onBufferEnd));

        compositeDisposable.add(eventBus
                .on(AdStartedEvent.class, this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAdStartedEvent));

        compositeDisposable.add(eventBus
                .on(EmptyVastEvent.class, this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onEmptyVastEvent));

        compositeDisposable.add(eventBus
                .on(LeapChangedEvent.class, this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLeapChangedEvent));

        // take(1) shows only the first start date time; later events are ignored and this
        // subscription completes.
        compositeDisposable.add(eventBus
                .on(StartDateTimeDefinedEvent.class, this)
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDateTimeDefinedEvent));

        compositeDisposable.add(eventBus
                .on(ExoPlayerBlacklistEvent.class, this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onExoPlayerBlacklistEvent));

        compositeDisposable.add(eventBus
                .on(DiscontinuityCountedEvent.class, this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDiscontinuityCountedEvent));



    }
    private void onBitrate(Long bitrate) {
        updateDisplay(R.id.qos_bitrate, R.string.qos_bitrate, bitrate);
    }

    private void onSeekableRangeChanged(SeekableRange seekableRange) {
        // Appending "" hands MessageFormat a String, so the float prints as-is (1234.5) instead of
        // locale-grouped (1,234.5); start 10 and end 70 show "60.0".
        float duration = seekableRange.getEnd() - seekableRange.getStart();
        updateDisplay(R.id.qos_duration, R.string.qos_duration, duration+"");
    }

    private void onContentPlayerInfo(ExoPlayerTimeInfo timeInfo) {
        try {
            Long programTimestamp = timeInfo.getTime();
            // Integer division drops the remainder, so a buffer of 2500 shows as 2.
            long buffer = timeInfo.getBuffer() / 1000L;
            updateDisplay(R.id.qos_currentBuffer, R.string.qos_currentBuffer, String.valueOf(buffer));
            // A null time leaves the previous program timestamp on screen.
            if (programTimestamp != null) {
                updateDisplay(R.id.qos_programTimestamp, R.string.qos_programTimestamp,programTimestamp.toString() );
            }
        }
        catch (Exception e) {
            Timber.e("Error %s during QoS Update", e.getMessage());
        }
    }

    private void onDeviceIp(String deviceIp) {
        updateDisplay(R.id.qos_deviceIP, R.string.qos_deviceIP, deviceIp);
    }

    /**
     * Passed as a number, so MessageFormat applies locale grouping, e.g. 1200 becomes "1,200".
     */
    private void onBufferCounter(int bufferCount) {
        updateDisplay(R.id.qos_rebufferCount, R.string.qos_rebufferCount, bufferCount);
    }

    private void onBufferTime(long bufferTime) {
        updateDisplay(R.id.qos_bufferTime, R.string.qos_bufferTime, bufferTime);
    }

    private void onActiveVideoSource(VideoSource activeVideoSource) {
        try {
            // A null source throws here, the row keeps its previous value, and the trace is
            // printed.
            String manifestUrl = activeVideoSource.getSourceUrl();
            updateDisplay(R.id.qos_manifestUrl, R.string.qos_manifestUrl, manifestUrl);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void onResource(Resource resource) {
        try {
            String pid = resource.getPid();
            updateDisplay(R.id.qos_pid, R.string.qos_pid, pid);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void onLeapResponse(VideoSourceResponse leapResponse) {
        try {
            // A null response or failed format is swallowed and the status row keeps its previous
            // text.
            String eventStatus = leapResponse.getEventStatus();
            updateDisplay(R.id.qos_eventStatus, R.string.qos_eventStatus, eventStatus);
        }
        catch (Exception e) {
        }
    }

    /**
     * Absolute time is the store's program date time plus the player position, e.g. base 1,000,000
     * and position 5,000 give 1,005,000 before formatting. A null base unboxes to a
     * NullPointerException that is swallowed, so neither row changes.
     */
    private void onCurrentTime(CurrentTimeEvent e) {

        try {
            if (player != null) {
                Long currentPosition = player.getCurrentPosition();
                Long baseTime = store.getOnce().getProgramDateTime();
                long correctedTime = baseTime + currentPosition;
                String formattedTime = DateFormatUtils.formatTime(correctedTime);
                updateDisplay(R.id.qos_absoluteTimestamp, R.string.qos_absoluteTimestamp, formattedTime);

                // Updates the live distance section
                Long duration = player.getDuration();
                // Integer seconds: duration 600,000 and position 540,000 give 60; the remainder is
                // dropped.
                Long liveDistance = (duration - player.getCurrentPosition()) / 1000;

                updateDisplay(R.id.qos_liveDistance, R.string.qos_liveDistance, liveDistance);
            } else {
                Timber.w("onCurrentTime : ExoPlayer is Null");
            }
        } catch (Exception ex) {
        }
    }

    private void onDiscontinuityCountedEvent(DiscontinuityCountedEvent event) {
        try {
            // The event carries the running total, so the count is replaced rather than
            // incremented.
            setDiscontinuityCount(event.getCount());
            updateDisplay(R.id.qos_discontinuityCount, R.string.qos_discontinuityCount, discontinuityCount+"");
        }
        catch (Exception e) {
        }
    }

    private void onExoPlayerBlacklistEvent(ExoPlayerBlacklistEvent event) {
        try {
            exoPlayerErrorCount += 1;
            int code = event.getCode();

            // Only codes of 400 or more are forwarded, e.g. "404(error #3)" when this is the third
            // blacklist event.
            if (code >= 400) {
                sendEvent(QosPanelEventType.InternalErrorCode, code + "(error #" + exoPlayerErrorCount + ")");
            }
        }
        catch(Exception e) {
        }
    }

    private void onAdBreakCompleteEvent(AdBreakCompleteEvent event) {
        // Resets both ad rows to placeholders and marks that no ad is playing.
        updateDisplay(R.id.qos_ad_count, R.string.qos_ad_count, "N/A","N/A");
        updateDisplay(R.id.qos_ad_url, R.string.qos_adUrl, "N/A");
        updateDisplay(R.id.qos_isPlayingAd, R.string.qos_isPlayingAd, false);
    }

    private void onAdBreakStartedEvent(AdBreakStartedEvent event) {
        try {
            // A null ad list throws here, which is swallowed, leaving the count and the playing
            // flag unchanged.
            List<Ad> props = event.getAds();
            adBreakAdsCount = props.size();
            // currentAdSeq still holds the previous break's last sequence until the first
            // AdStartedEvent of this break.
            updateDisplay(R.id.qos_ad_count, R.string.qos_ad_count,  currentAdSeq, adBreakAdsCount, currentAdBreakSeq, totalAdBreaks);
            updateDisplay(R.id.qos_isPlayingAd, R.string.qos_isPlayingAd, true);
        }
        catch(Exception e) {
        }
    }

    private void onDateTimeDefinedEvent(StartDateTimeDefinedEvent event) {
        Long programStartTimestamp = DateTimeParsingUtil.parseDateTime(event.getStartDateTime());
        // An unparseable start date returns null and the row keeps its placeholder.
        if (programStartTimestamp != null) {
            // The parsed value is in epoch milliseconds, as formatTime takes in onCurrentTime and
            // getAbsTime.
            updateDisplay(R.id.qos_programDateTime, R.string.qos_programDateTime, DateFormatUtils.formatTime(programStartTimestamp));
        }
    }

    private void onLeapChangedEvent(LeapChangedEvent event) {
        // Not wrapped in try, so an exception here reaches the subscription as an error and ends
        // it.
        updateDisplay(R.id.qos_eventStatus, R.string.qos_eventStatus, event.getVideoSourceResponse().getEventStatus());
    }

    private void onAdStartedEvent(AdStartedEvent event) {
        try {
            currentAdSeq = event.getSequence();
            updateDisplay(R.id.qos_ad_count, R.string.qos_ad_count,  currentAdSeq, this.adBreakAdsCount, currentAdBreakSeq, totalAdBreaks);
            Ad ad = event.getAd();
            String adMediaUrl = "No URL available";
            // Each level of the ad may be missing; only the first media file's text is shown,
            // otherwise the fallback text stays.
            if (ad != null && ad.getLinear() != null && ad.getLinear().getMediaFiles() != null) {
                List<MediaFile> mediaFiles = ad.getLinear().getMediaFiles().getMediaFileList();
                if (mediaFiles != null && !mediaFiles.isEmpty()) {
                    adMediaUrl = mediaFiles.get(0).getText();
                }
            }
            updateDisplay(R.id.qos_ad_url, R.string.qos_adUrl, adMediaUrl);
        }
        catch (Exception e){
        }
    }

    private void onEmptyVastEvent(EmptyVastEvent event){
        try {
            // Every empty VAST is counted, with its error text or a fallback when the text is null
            // or empty.
            emptyVastCount +=1;
            if(event.getError() != null && !event.getError().isEmpty()) {
                updateDisplay(R.id.qos_vast_triggered_count, R.string.qos_vast_triggered_count, emptyVastCount, event.getError());
            } else {
                updateDisplay(R.id.qos_vast_triggered_count, R.string.qos_vast_triggered_count, emptyVastCount, "No error specified");
            }
        }
        catch(Exception e) {
        }
    }

    private void onBufferStart(BufferStartEvent event) {
        // Buffering is not drawn on the panel; it only goes out through the subject.
        sendEvent(QosPanelEventType.BufferStarted,"");
    }

    private void onBufferEnd(BufferEndEvent event) {
        sendEvent(QosPanelEventType.BufferEnded,"");
    }

    /**
     * The string resource is a MessageFormat pattern with {0}, {1}... placeholders filled from
     * fields in order; extra fields are ignored. Numbers get locale formatting. Any failure, such
     * as a missing view before inflation or a bad pattern, is printed and the row is left as it
     * was.
     */
    public void updateDisplay(int viewId, int stringResId, Object...fields) {
        try {
            TextView text = findViewById(viewId);
            String string = getResources().getString(stringResId);
            String result = new MessageFormat(string).format(fields);
            text.setText(result);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    private Player lastPlayer;

    /**
     * Acts only when the reference changes; lastPlayer is updated after onPlayerChanged because
     * that method reads it as the old player to detach from. Passing null detaches the listener
     * without attaching a new one.
     */
    public void onNextPlayer(Player player) {
        try {
            if (player != lastPlayer) {
                onPlayerChanged(player);
            }
            lastPlayer = player;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    private Player.EventListener listener;

    private void onPlayerChanged(Player player) {
        try {
            if (lastPlayer != null && listener != null) {
                lastPlayer.removeListener(listener);
            }

            // A new listener per change, all feeding the same subject, so subscribers see one
            // stream across players.
            listener = new QosPanelComponentListener(subject);

            if (player != null) {
                player.addListener(listener);
            }

            String from = lastPlayer != null ? lastPlayer + "" : "[no player]";
            String to = player != null ? player + "" : "[no player]";

            // The panel itself goes out as the event data, with a "from -> to" message built from
            // each player's toString.
            sendEvent(QosPanelEventType.PlayerChanged, from + " -> " + to, this);
            Timber.tag("QosEvent.PlayerChange").i("Noticed player changed!");
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Polling refresh; getters that fail return -1 or "Error", which are shown as they are.
     */
    public void updateTimedDisplays() {

        try {
            updateDisplay(R.id.qos_programTimestamp, R.string.qos_programTimestamp, getPtsTime());
            updateDisplay(R.id.qos_absoluteTimestamp, R.string.qos_absoluteTimestamp, getAbsTime());
            updateDisplay(R.id.qos_duration, R.string.qos_duration, getDuration());
            updateDisplay(R.id.qos_currentBuffer, R.string.qos_currentBuffer, getBuffer());
            updateDisplay(R.id.qos_segments, R.string.qos_segments, getSegmentCount());
        }
        catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Divides by 1048576 (2^20), so 3145728 gives 3.0; returns 0.0 with no data source and -1.0 on
     * failure.
     */
    public double getEstimate() {
        double estimate = 0.0;

        try {
            if (dataSource != null) {
                estimate = dataSource.getIndicatedBitrateEstimateFromUrl(manifestUrl);
            }
        } catch(Exception e){
            e.printStackTrace();
            Timber.w("Exception caught while getting estimate in QOS Panel");
            return -1.0;
        }

        return estimate / 1048576.0;
    }

    public double getLiveDistance() {

        double diff = 0.0;

        try {
            if (dataSource != null) {
                long currentPos = dataSource.getCurrentPosition();
                long duration = dataSource.getDuration();
                // An unset duration counts as zero
                if (duration == -9223372036854775807L) {
                    duration = 0;
                }

                // Milliseconds, turned into fractional seconds on return: duration 90,500 and
                // position 60,000 give 30.5.
                diff = duration - currentPos;
            }
        } catch(Exception e){
            e.printStackTrace();
            Timber.w("Exception caught while getting live distance in QOS panel");
            return -1.0;
        }

        return diff / 1000;
    }

    public double getBuffer() {

        double bufferLength = 0.0;

        try {
            if (dataSource != null) {
                long currentPos = dataSource.getCurrentPosition();
                long bufferedPos = dataSource.getBufferedPosition();
                // Buffered position minus current position, returned in fractional seconds: 12,000
                // and 4,500 give 7.5.
                bufferLength  = bufferedPos - currentPos;
            }
        }
        catch(Exception e){
            e.printStackTrace();
            Timber.w("Caught exception while getting buffer.");
            return -1.0;
        }

        return bufferLength / 1000.0;
    }


    public long getPtsTime() {
        try {
            // A missing time info or null time throws while unboxing and is reported as -1.
            ExoPlayerTimeInfo timeInfo = store.getOnce(PlayerState::getContentPlayerInfo);
            return timeInfo.getTime();
        }
        catch(Exception e) {
            Timber.w("Caught exception while getting pts time.");
            return -1;
        }
    }

    public String getAbsTime() {

        try {
            long absTime = 0L;
            // A null dataSource throws here and the method returns "Error".
            long currentPos = dataSource.getCurrentPosition();
            absTime = programStartTimestamp + currentPos;
            return DateFormatUtils.formatTime(absTime);
        }
        catch(Exception e){
            e.printStackTrace();
            Timber.w("Caught exception while getting abs time");
            return "Error";
        }

    }

    public long getDuration() {
        try {
            // Returns 0 when no data source is set and -1 on failure.
            return dataSource != null ? DateFormatUtils.formatMillisToSeconds(dataSource.getDuration()) : 0L;
        }
        catch(Exception e){
            e.printStackTrace();
            Timber.w("Caught exception while getting duration");
            return -1L;
        }
    }

    public boolean isPlayingAd() {
        try {
            return dataSource != null ? dataSource.isPlayingAd() : false;
        }
        catch (Exception e){
            e.printStackTrace();
            Timber.w("Caught exception while determining if an ad is playing");
            return false;
        }
    }


    public void sendEvent(QosPanelEventType type, String message) {
        sendEvent(type, message, null);
    }

    /**
     * The subject emits synchronously, so subscribers run on whichever thread calls this.
     */
    public void sendEvent(QosPanelEventType type, String message, Object data) {
        subject.onNext(type.event(message, data));
    }

    public void setDiscontinuityCount(int count) {
        discontinuityCount = count;
    }

    public int getDiscontinuityCount() {
        return discontinuityCount;
    }

    public void setBufferTime(long timeInMillis) {
        this.bufferTime = timeInMillis;
    }

    public long getBufferTime() {
        return bufferTime;
    }

    public void setRebufferCount(int count) {
        rebufferCount = count;
    }

    public int getRebufferCount() {
        return rebufferCount;
    }

    public void setProgramStartTimestamp(long timestamp) {
        this.programStartTimestamp = timestamp;
    }

    public long getProgramStartTimestamp() {
        return programStartTimestamp;
    }

    public void setManifestUrl(String manifestUrl) {
        this.manifestUrl = manifestUrl;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setEventStatus(String eventStatus){
        this.eventStatus = eventStatus;
    }

    public long getSegmentCount() {
    	// Has no null guard; with no data source it throws, which updateTimedDisplays catches
    	// after the other rows are written.
    	return dataSource.getSegmentCount();
    }

    public void hide(){
        this.setVisibility(View.GONE);
    }

    public void show(){
        this.setVisibility(View.VISIBLE);
    }

    /**
     * After disposal, anything added to the composite is disposed at once, so calling init again
     * would not restore updates.
     */
    public void cleanUp() {
        DisposableUtils.dispose(compositeDisposable);
    }

    /**
     * Runs on an io thread through the main-player subscription set up in init.
     */
    private void initQosPanel(ExoPlayer player) {
        this.player = player;
    }

}
