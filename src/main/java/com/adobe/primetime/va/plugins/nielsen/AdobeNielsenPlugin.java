package com.adobe.primetime.va.plugins.nielsen;

import com.adobe.primetime.core.ICallback;
import com.adobe.primetime.core.Trigger;
import com.adobe.primetime.core.plugin.BasePlugin;
import com.adobe.primetime.core.plugin.IPluginConfig;
import com.adobe.primetime.core.plugin.ParamMapping;
import com.adobe.primetime.core.plugin.PluginManager;
import com.adobe.primetime.core.radio.Command;
import com.adobe.primetime.core.radio.CommandQueue;
import com.adobe.primetime.va.ErrorInfo;
import com.adobe.primetime.va.plugins.nielsen.dtm.AdobeNielsenDTMSettings;
import com.torvetia.app.sdk.AppSdk;
import com.torvetia.app.sdk.IAppNotifier;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Bridges player and heartbeat events to the Nielsen App SDK. Every SDK call goes through an async
 * queue that stays paused until DTM config confirms Nielsen support.
 */
public class AdobeNielsenPlugin extends BasePlugin implements IAppNotifier, AdobeNielsenDTMSettings.NielsenDTMSettingsDelegate
{
	/**
	 * Configuration object for this plugin.
	 */
    private AdobeNielsenPluginConfig _config;

	/**
	 * Reference to the plugin delegate object.
	 */
	private AdobeNielsenPluginDelegate _delegate;

	/**
	 * The interval for Nielsen timer ticks.
	 */
	private double _interval;

	/**
	 * ErrorInfo object holds the error object when the plugin is in an error state.
	 */
	private ErrorInfo _errorInfo;

	/**
	 * Async command queue used for Nielsen SDK.
	 */
	private CommandQueue _queuedNielsenCommands;

	/**
	 * The current playhead position in seconds.
	 */
	private long _playhead = 0;

	/**
	 * Adobe Analytics and stream data collected from the video and ad start events.
	 */
	Map<String, String> _aaData = null;

	/**
	 * Context data returned by the 'meta' data resolver.
	 */
	Map<String, Object> _contextData = null;

	/**
	 * DTM Settings object.
	 */
	private AdobeNielsenDTMSettings _settings;

	/**
	 * Instance of the Nielsen AppSdk framework. This object holds the Nielsen SDK handle.
	 */
	private static AppSdk _nielsenAppSDK;

	/**
	 * Property to store Nielsen Device ID. This is a string.
	 */
	private static String idfa = "unknown";

	/**
	 * Property to store Nielsen global unique identifier. This is a string.
	 */
	private static String nuid = "unknown";

	/**
	 * Property to store Nielsen SDK version. This is a string.
	 */
	private static String sdkVersion = "0.0";

	/**
	 * Marks if a stream has already started tracking by Nielsen.
	 */
	private Boolean _nielsenStarted;

	/**
	 * Marks if a stream has already paused tracking by Nielsen.
	 */
	private Boolean _nielsenPaused;

	/**
	 * Marks if a stream has already completed tracking by Nielsen.
	 */
	private Boolean _nielsenCompleted;

	/**
	 * Marks if content tracking by Nielsen has already completed.
	 */
	private Boolean _nielsenContentCompleted;

	/**
	 * Keeps track of the playback start state.
	 */
	private Boolean _playbackStarted;

	/**
	 * Keeps track of the playback paused state.
	 */
	private Boolean _playbackPaused;

	/**
	 * Keeps track of the playback seeking state.
	 */
	private Boolean _playbackSeeking;

	/**
	 * Keeps track of the playback buffering state.
	 */
	private Boolean _playbackBuffering;

	/**
	 * Keeps track of the ad play state.
	 */
	private Boolean _playbackPlayingAdBreak;

	/**
	 * Marks if the content playback is close to the end of the stream.
	 */
	private Boolean _playbackCloseToContentEnd;

	/**
	 * Marks if DTM config has been loaded.
	 */
	private Boolean _configLoaded;

	/**
	 * Timestamp when an ad started.
	 */
	private long _adStartTS;

	/**
	 * Marks the timestamp when the ad paused.
	 */
	private long _adPausedStartTS;

	/**
	 * Marks the ad pause duration in milliseconds.
	 */
	private long _adPausedTime;

    /**
     * Command executed when the 'handleVideoLoad' event is received.
     */
    private ICallback _cmdVideoLoad;

    /**
	 * Command executed when the 'handleVideoUnload' event is received.
     */
    private ICallback _cmdVideoUnload;

	/**
	 * Command executed when the 'handleVideoStart' event is received.
	 * Collects the stream information used for tracking.
	 */
    private final ICallback _cmdVideoStart;

	/**
	 * Command executed when the 'handleVideoComplete' event is received.
	 */
    private ICallback _cmdVideoComplete;

    /**
	 * Command executed when the 'handleVideoIdleStart' event has been received.
     */
    private ICallback _cmdVideoIdleStart;

    /**
	 * Command executed when the 'handlePlay' event has been received.
     */
    private ICallback _cmdPlay;

    /**
	 * Command executed when the 'handlePause' event has been received.
     */
    private ICallback _cmdPause;

    /**
	 * Command executed when the 'handleAdStart' event has been received.
     */
    private ICallback _cmdAdStart;

    /**
	 * Command executed when the 'handleAdComplete' event has been received.
     */
    private ICallback _cmdAdComplete;

    /**
	 * Command executed when the 'handleSeekStart' event has been received.
     */
    private ICallback _cmdSeekStart;

    /**
	 * Command executed when the 'handleSeekComplete' event has been received.
     */
    private ICallback _cmdSeekComplete;

    /**
	 * Command executed when the 'handleBufferStart' event has been received.
     */
    private ICallback _cmdBufferStart;

    /**
	 * Command executed when the 'handleBufferComplete' event has been received.
     */
    private ICallback _cmdBufferComplete;

    /**
	 * Command executed when the 'handleTimedMetadata' event has been received.
     */
    private ICallback _cmdTimedMetadata;

    /**
	 * Command executed when the 'handleNielsenTimerTick' event has been received.
     */
    private ICallback _onTick;

    /**
	 * Command executed when the 'handleHeartbeatPluginError' event has been received.
     */
    private ICallback _cmdHeartbeatPluginError;

	/**
	 * Command executed when a Nielsen 'play' call need to be executed.
	 */
	private ICallback _cmdNielsenPlay;

	/**
	 * Command executed when a Nielsen 'stop' call needs to be executed.
	 */
	private ICallback _cmdNielsenStop;

	/**
	 * Command executed when a Nielsen 'end' call needs to be executed.
	 */
	private ICallback _cmdNielsenEnd;

	/**
	 * Command executed when a Nielsen 'loadMetadata' call needs to be executed.
	 */
	private ICallback _cmdNielsenLoadMetadata;

	/**
	 * Command executed when a Nielsen 'loadOCRMetadata' call needs to be executed.
	 */
	private ICallback _cmdNielsenLoadOCRMetadata;

	/**
	 * Command executed when a Nielsen 'setPlayhead' call needs to be executed.
	 */
	private ICallback _cmdNielsenSetPlayhead;

	/**
	 * Command executed when a Nielsen 'sendID3' call needs to be executed.
	 */
	private ICallback _cmdNielsenSendID3;

	/**
	 * Command executed when a Nielsen 'appDisableApi' call needs to be executed.
	 */
	private ICallback _cmdNielsenDisableApi;

	/**
	 * Constructor for AdobeNielsenPlugin object.
	 */
	public AdobeNielsenPlugin(AdobeNielsenPluginDelegate delegate)
	{
		super("adobe-nielsen");
		_delegate = delegate;
		_errorInfo = null;
		_nielsenAppSDK = null;

		_nielsenStarted = false;
		_nielsenPaused = true;
		_nielsenCompleted = false;
		_nielsenContentCompleted = false;

		_playbackStarted = false;
		_playbackPaused = false;
		_playbackSeeking = false;
		_playbackBuffering = false;
		_playbackPlayingAdBreak = false;
		_playbackCloseToContentEnd = false;
		_configLoaded = false;

		_adStartTS = 0;
		_adPausedStartTS = 0;
		_adPausedTime = 0;

		_cmdVideoLoad = new ICallback() {
			@Override
			public Object call (Object data)
			{
				_logger.debug(_logTag, "#_cmdVideoLoad()");

				if (!_canProcess()) {
					return null;
				}

				// State is reset before the queue is recreated, so nothing from the previous
				// stream carries over. Replacing the queue discards any commands still pending
				// from it.
				restartNielsenPlugin();

				_queuedNielsenCommands = new CommandQueue(true);
				setupNielsen();

				requestDTMConfig();

				// Context data is built only when an SDK handle exists. Otherwise the 'meta'
				// resolver keeps returning null.
				setUpContextData();

				return null;
			}
		};

		_cmdVideoUnload = new ICallback() {
			@Override
			public Object call (Object data)
			{
				_logger.debug(_logTag, "#_cmdVideoUnload()");

				// In the error state, unload only clears the error and drops any pending config
				// request. Nielsen is not ended because the error handler already ended it.
				if (!_canProcess()) {
					_errorInfo = null;

					// cancel any pending DTM config requests
					cancelDTMConfigRequest();

					return null;
				}

				// If config never arrived, nothing was sent to Nielsen, so queued commands are
				// discarded instead of sending stop/end.
				if (!_configLoaded) {
					if (_queuedNielsenCommands != null) {
						_queuedNielsenCommands.cancelAllCommands();
						_queuedNielsenCommands = null;
					}

					cancelDTMConfigRequest();
					return null;
				}

				setPlayhead(getVideoHead(data), getIsInAd(data), getStreamType(data), null);
				endTracking(false);

				return null;
			}
		};

		_cmdVideoStart = new ICallback() {
			@Override
			public Object call (Object data)
			{
				_logger.debug(_logTag, "#_cmdVideoStart()");

				if (!_canProcess()) {
					return null;
				}

				if (data != null) {
					HashMap idf = (HashMap)data;
					Object rsid = idf.get("rsid");
					Object mid = idf.get("mid");
					Object vsid = idf.get("sessionId");
					Object videoId = idf.get("videoId");
					Object videoLength = idf.get("videoLength");

					if (_aaData == null) {
						_aaData = new HashMap<String, String>();
					}

					if (rsid != null) {
						_aaData.put("rsid", rsid.toString());
					}

					if (mid != null) {
						_aaData.put("mid", mid.toString());
					}

					if (vsid != null) {
						_aaData.put("vsid", vsid.toString());
					}

					if (videoId != null) {
						_aaData.put("videoId", videoId.toString());
					}

					if (videoLength != null) {
						_aaData.put("videoLength", videoLength.toString());
					}
				}

				// skipPlayheadSetup is true at video start because playback has not begun yet. The
				// first playhead is pushed on play through the tick.
				beginTracking(false, true);

				// This is set even when no SDK exists, so later beginTracking calls will not queue
				// 'play'.
				_nielsenStarted = true;

				return null;
			}
		};

		_cmdVideoComplete = new ICallback() {
			@Override
			public Object call (Object data)
			{
				_logger.debug(_logTag, "#_cmdVideoComplete()");

				if (!_canProcess()) {
					return null;
				}

				setPlayhead(getVideoHead(data), getIsInAd(data), getStreamType(data), null);
				endTracking(true);

				return null;
			}
		};

		_cmdVideoIdleStart = new ICallback() {
			@Override
			public Object call (Object data)
			{
				_logger.debug(_logTag, "#_cmdVideoIdleStart()");

				if (!_canProcess()) {
					return null;
				}

				endTracking(false);

				restartNielsenPlugin();

				return null;
			}
		};

		_cmdPlay = new ICallback() {
			@Override
			public Object call (Object data)
			{
				_logger.debug(_logTag, "#_cmdPlay()");

				if (!_canProcess()) {
					return null;
				}

				_playbackPaused = false;
				_playbackStarted = true;

				resumeIfNeeded(getIsInAd(data), getVideoHead(data), getStreamType(data));

				return null;
			}
		};

		_cmdPause = new ICallback() {
			@Override
			public Object call (Object data)
			{
				_logger.debug(_logTag, "#_cmdPause()");

				if (!_canProcess()) {
					return null;
				}

				pauseIfNeeded(getVideoHead(data), getIsInAd(data), getStreamType(data));

				_playbackPaused = true;

				return null;
			}
		};

		_cmdAdStart = new ICallback() {
			@Override
			public Object call (Object data)
			{
				_logger.debug(_logTag, "#_cmdAdStart()");

				if (!_canProcess()) {
					return null;
				}

				if (data != null) {
					HashMap idf = (HashMap)data;
					Object adId = idf.get("adId");
					Object adLength = idf.get("adLength");

					if (_aaData == null) {
						_aaData = new HashMap<String, String>();
					}

					if (adId != null) {
						_aaData.put("adId", adId.toString());
					}

					if (adLength != null) {
						_aaData.put("adLength", adLength.toString());
					}
				}

				// Before an ad break starts, the content position is captured from the current
				// playhead so content resumes at the right point.
				if (_playbackStarted && !_playbackPlayingAdBreak) {
					setPlayhead(getVideoHead(data), _playbackPlayingAdBreak, getStreamType(data), null);
					setNielsenPlayheadPosition(_playbackPlayingAdBreak);
				}

				// Ad timing restarts for every ad, so each ad's playhead counts from 0.
				_adStartTS = Calendar.getInstance().getTimeInMillis();
				_adPausedTime = 0;
				_adPausedStartTS = 0;

				_playbackPlayingAdBreak = true;
				setPlayhead(getVideoHead(data), true, getStreamType(data), null);
				beginTracking(true);

				return null;
			}
		};

		_cmdAdComplete = new ICallback() {
			@Override
			public Object call (Object data)
			{
				_logger.debug(_logTag, "#_cmdAdComplete()");

				if (!_canProcess()) {
					return null;
				}

				setPlayhead(getVideoHead(data), true, getStreamType(data), null);
				setNielsenPlayheadPosition(true);

				// Control returns to content only when the whole ad break is over. Between ads in
				// one break, the ad flag stays set.
				if (_playbackPlayingAdBreak && !getIsInAdBreak(data)) {
					setPlayhead(getVideoHead(data), false, getStreamType(data), null);
					beginTracking(false);

					_playbackPlayingAdBreak = false;
				}

				_adPausedTime = 0;
				_adPausedStartTS = 0;

				return null;
			}
		};

		_cmdSeekStart =new ICallback() {
			@Override
			public Object call (Object data)
			{
				_logger.debug(_logTag, "#_cmdSeekStart()");

				if (!_canProcess()) {
					return null;
				}

				pauseIfNeeded(getVideoHead(data), getIsInAd(data), getStreamType(data));
				_playbackSeeking = true;

				return null;
			}
		};

		_cmdSeekComplete = new ICallback() {
			@Override
			public Object call (Object data)
			{
				_logger.debug(_logTag, "#_cmdSeekComplete()");

				if (!_canProcess()) {
					return null;
				}

				_playbackSeeking = false;
				resumeIfNeeded(getIsInAd(data), getVideoHead(data), getStreamType(data));

				return null;
			}
		};

		_cmdBufferStart = new ICallback() {
			@Override
			public Object call (Object data)
			{
				_logger.debug(_logTag, "#_cmdBufferStart()");

				if (!_canProcess()) {
					return null;
				}

				pauseIfNeeded(getVideoHead(data), getIsInAd(data), getStreamType(data));
				_playbackBuffering = true;

				return null;
			}
		};

		_cmdBufferComplete = new ICallback() {
			@Override
			public Object call (Object data)
			{
				_logger.debug(_logTag, "#_cmdBufferComplete()");

				if (!_canProcess()) {
					return null;
				}

				_playbackBuffering = false;
				resumeIfNeeded(getIsInAd(data), getVideoHead(data), getStreamType(data));

				return null;
			}
		};

		_cmdTimedMetadata = new ICallback() {
			@Override
			public Object call (Object data)
			{
				_logger.debug(_logTag, "#_cmdTimedMetadata()");

				if (!_canProcess()) {
					return null;
				}

				if (data != null) {
					Map payload = (HashMap<String, Object>)data;

					if (payload != null) {
						Object payloadData = payload.get("_eventData");
						if (payloadData instanceof String) {
							String nielsenData = (String)payloadData;
							if((nielsenData == null) || nielsenData.isEmpty()) {
								_logger.debug(_logTag, "#onTimedMetadata: ID3 with Nielsen tracking data NOT found: " + nielsenData + ")");
							} else {
								_logger.debug(_logTag, "#onTimedMetadata: ID3 with Nielsen tracking data found: " + nielsenData + ")");

								// pass it to Nielsen
								callNielsenCommand(NielsenCommand.SEND_ID3, nielsenData);
							}
						}
					}
				}

				return null;
			}
		};


		/**
		 * The Nielsen timer tick callback.
		 * Handler for "adobe-nielsen.tick" event which is dispatched by the Nielsen plugin's timer.
		 */
		_onTick = new ICallback() {
			@Override
			public Object call (Object data)
			{
				if (!_canProcess()) {
					return null;
				}

				if (data != null && _nielsenAppSDK != null) {
					double videoHead = getVideoHead(data);
					Boolean isInAd = getIsInAd(data);
					String streamType = getStreamType(data);

					// Content resumption is detected on ticks as well as on ad complete, for
					// players that leave the break without a complete event.
					if ((_playbackPlayingAdBreak && !isInAd)) {
						_logger.debug(_logTag, "#Switch to content from ad. Playhead: " + _playhead);
						setPlayhead(videoHead, false, streamType, null);
						beginTracking(false);

						_playbackPlayingAdBreak = false;
					} else {
						setPlayhead(videoHead, _playbackPlayingAdBreak, streamType, null);
						setNielsenPlayheadPosition(_playbackPlayingAdBreak);
					}
				}

				return null;
			}
		};

		/**
		 * Handles the 'error' event on the heartbeat plugin.
		 */
		_cmdHeartbeatPluginError = new ICallback() {
			@Override
			public Object call (Object data)
			{
				// The error is handled only once. Later heartbeat errors are ignored until unload
				// or a new load clears _errorInfo.
				if (_errorInfo != null) {
					return null;
				}

				// Nielsen is ended only if a stream actually started and config arrived. Otherwise
				// the ending commands would sit in a paused queue.
				if (_nielsenAppSDK != null && _configLoaded && _nielsenStarted) {
					endTracking(true);
				}

				_errorInfo = new ErrorInfo("Internal error", "HeartbeatPlugin is in ERROR state.");
				_trigger("error", _errorInfo);

				if (_delegate != null) {
					_delegate.onError(_errorInfo);
				}

				return null;
			}
		};

		_cmdNielsenPlay = new ICallback() {
			@Override
			public Object call (Object data)
			{
				if (_nielsenAppSDK != null && _nielsenAppSDK.isValid()) {
					_nielsenAppSDK.play((String)data);
				}

				return null;
			}
		};

		_cmdNielsenStop = new ICallback() {
			@Override
			public Object call (Object data)
			{
				if (_nielsenAppSDK != null && _nielsenAppSDK.isValid()) {
					_nielsenAppSDK.stop();
				}

				return null;
			}
		};

		_cmdNielsenEnd = new ICallback() {
			@Override
			public Object call (Object data)
			{
				if (_nielsenAppSDK != null && _nielsenAppSDK.isValid()) {
					_nielsenAppSDK.end();
				}

				return null;
			}
		};

		_cmdNielsenLoadMetadata = new ICallback() {
			@Override
			public Object call (Object data)
			{
				if (_nielsenAppSDK != null && _nielsenAppSDK.isValid()) {
					_nielsenAppSDK.loadMetadata((String)data);
				}

				return null;
			}
		};

		_cmdNielsenLoadOCRMetadata = new ICallback() {
			@Override
			public Object call (Object data)
			{
				// This dereferences _settings, which assumes it runs only after config loads. The
				// queue is released only from onConfigLoaded.
				if (_nielsenAppSDK != null && _nielsenAppSDK.isValid() && _settings.isOCRSupported && data != null) {
					if (data instanceof String) {
						_nielsenAppSDK.loadMetadata((String)data);
					}
				}

				return null;
			}
		};

		_cmdNielsenSetPlayhead = new ICallback() {
			@Override
			public Object call (Object data)
			{
				if (_nielsenAppSDK != null && _nielsenAppSDK.isValid()) {
					// The parameter must be a Long. _playhead is autoboxed when queued by
					// setNielsenPlayheadPosition.
					_nielsenAppSDK.setPlayheadPosition((Long)data);
				}

				return null;
			}
		};

		_cmdNielsenSendID3 = new ICallback() {
			@Override
			public Object call (Object data)
			{
				if (_nielsenAppSDK != null && _nielsenAppSDK.isValid() &&
					_settings.isMTVRSupported && data != null) {
					if (data instanceof String) {
						_nielsenAppSDK.sendID3((String)data);
					}
				}

				return null;
			}
		};

		_cmdNielsenDisableApi = new ICallback() {
			@Override
			public Object call (Object data)
			{
				if (_nielsenAppSDK != null && _nielsenAppSDK.isValid()) {
					_nielsenAppSDK.appDisableApi((Boolean)data);
				}

				return null;
			}
		};

	    _setupDataResolver();
	}

    /**
     * Configure the plugin instance by validating the given plugin configuration object.
     */
    public void configure(IPluginConfig config)
    {
        if (config == null) {
            throw new java.lang.Error("Reference to the configuration data cannot be NULL.");
        } else if (!AdobeNielsenPluginConfig.class.isInstance(config)) {
            throw new java.lang.Error("Expected config data to be instance of AdobeNielsenPluginConfig");
        }

        _config = (AdobeNielsenPluginConfig) config;

        if (_config.debugLogging) {
            _logger.enable();
        } else {
            _logger.disable();
        }

        // Ticks run once per second. resetTimer uses this when the clock is created in bootstrap.
        _interval = 1.0;

	    String configKey = _config.configKey;

	    // configKey is compared by content, so an empty string built at runtime also fails this
	    // check.
	    if (configKey == null || configKey.isEmpty()) {
	    	throw new java.lang.Error("configKey setting cannot be null or empty.");
	    }
    }

	/**
	 * Bootstraps the plugin.
	 *
	 * @param pluginManager - PluginManager instance that registered this plugin.
	 */
	@Override
	public void bootstrap (PluginManager pluginManager)
	{
		super.bootstrap(pluginManager);

		_registerCommands();
		_registerBehaviours();

		resetTimer();
	}

	/**
	 * Plugin override.
	 */
	@Override
	protected boolean _canProcess ()
	{
		if (_errorInfo != null) {
			_logger.error(_logTag, "_canProcess() > Plugin in ERROR state.");

			return false;
		}

		return super._canProcess();
	}

	/**
	 * Plugin override
	 */
	@Override
	public void disable()
	{
		// Pending commands are cancelled first, then DISABLE_API is queued and the queue is
		// resumed so the SDK receives it before the queue is released.
		if (_queuedNielsenCommands != null) {
			_queuedNielsenCommands.cancelAllCommands();
		}

		disableNielsenAPI(true);
		flushQueuedCommands();
		_queuedNielsenCommands = null;

		super.disable();
	}

	/**
     * Internal method which prepares the plugin to use customized behaviours when resolving params within a
     * {@link com.adobe.primetime.core.plugin.ParamMapping} record.
     *
     * @private
     */
	private void _setupDataResolver ()
	{
		// Prepare group map
		final Map fnMap = new HashMap();

		fnMap.put("meta", new ICallback() {
			@Override
			public Object call(Object data) {
				return _contextData;
			}
		});

		_dataResolver = new ICallback() {
			@Override
			public Object call(Object list) {
				ArrayList paramList = (ArrayList)list;
				if (paramList == null || paramList.size() == 0) {
					return null;
				}

				Map result = new HashMap();

				Iterator<String> i = paramList.iterator();
				String p;
				while (i.hasNext()) {
					p = i.next();
					// Only the 'meta' group resolves to a value. Any other requested group maps to
					// null.
					result.put(p, fnMap.containsKey(p) ? ((ICallback)fnMap.get(p)).call(this) : null);
				}

				return result;
			}
		};
	}

	/**
	 * Registers internal public commands and associates each public method with the _pluginManager.
	 */
	private void _registerCommands ()
	{
		_pluginManager.comply(this, "handleVideoLoad", _cmdVideoLoad);
		_pluginManager.comply(this, "handleVideoUnload", _cmdVideoUnload);
		_pluginManager.comply(this, "handleVideoStart", _cmdVideoStart);
		_pluginManager.comply(this, "handleVideoComplete", _cmdVideoComplete);
		_pluginManager.comply(this, "handleVideoIdleStart", _cmdVideoIdleStart);
		_pluginManager.comply(this, "handlePlay", _cmdPlay);
		_pluginManager.comply(this, "handlePause", _cmdPause);
		_pluginManager.comply(this, "handleAdStart", _cmdAdStart);
		_pluginManager.comply(this, "handleAdComplete", _cmdAdComplete);
		_pluginManager.comply(this, "handleSeekStart", _cmdSeekStart);
		_pluginManager.comply(this, "handleSeekComplete", _cmdSeekComplete);
		_pluginManager.comply(this, "handleBufferStart", _cmdBufferStart);
		_pluginManager.comply(this, "handleBufferComplete", _cmdBufferComplete);
		_pluginManager.comply(this, "handleTimedMetadata", _cmdTimedMetadata);
		_pluginManager.comply(this, "handleNielsenTimerTick", _onTick);
		_pluginManager.comply(this, "handleHeartbeatPluginError", _cmdHeartbeatPluginError);
	}

	/**
	 * Registers trigger-response commands behaviours with the _pluginManager.
	 */
	@SuppressWarnings("unchecked")
	private void _registerBehaviours ()
	{
		// Setup event-command behaviours
		_pluginManager.registerBehaviour(new Trigger("player","video_load"), this, "handleVideoLoad", null);

		ArrayList<ParamMapping> video_unload_params = new ArrayList<>();
		video_unload_params.add(new ParamMapping("player", "ad.isInAd", "isInAd"));
		video_unload_params.add(new ParamMapping("player", "video.playhead", "videoHead"));
		video_unload_params.add(new ParamMapping("player", "video.streamType", "streamType"));
		_pluginManager.registerBehaviour(new Trigger("player","video_unload"), this, "handleVideoUnload", video_unload_params);

		ArrayList<ParamMapping> video_start_params = new ArrayList<>();
		video_start_params.add(new ParamMapping("adobe-analytics", "rsid", "rsid"));
		video_start_params.add(new ParamMapping("adobe-analytics", "mid", "mid"));
		video_start_params.add(new ParamMapping("adobe-heartbeat", "session_id", "sessionId"));
		video_start_params.add(new ParamMapping("player", "video.playhead", "videoHead"));
		video_start_params.add(new ParamMapping("player", "video.streamType", "streamType"));
		video_start_params.add(new ParamMapping("player", "video.length", "videoLength"));
		video_start_params.add(new ParamMapping("player", "video.id", "videoId"));
		_pluginManager.registerBehaviour(new Trigger("player","video_start"), this, "handleVideoStart", video_start_params);

		ArrayList<ParamMapping> video_complete_params = new ArrayList<>();
		video_complete_params.add(new ParamMapping("player", "ad.isInAd", "isInAd"));
		video_complete_params.add(new ParamMapping("player", "video.playhead", "videoHead"));
		video_complete_params.add(new ParamMapping("player", "video.streamType", "streamType"));
		_pluginManager.registerBehaviour(new Trigger("player","video_complete"), this, "handleVideoComplete", video_complete_params);

		_pluginManager.registerBehaviour(new Trigger("adobe-heartbeat", "video_idle_start"), this, "handleVideoIdleStart", null);

		ArrayList<ParamMapping> play_params = new ArrayList<>();
		play_params.add(new ParamMapping("player", "ad.isInAd", "isInAd"));
		play_params.add(new ParamMapping("player", "video.playhead", "videoHead"));
		play_params.add(new ParamMapping("player", "video.streamType", "streamType"));
		_pluginManager.registerBehaviour(new Trigger("player","play"), this, "handlePlay", play_params);

		ArrayList<ParamMapping> pause_params = new ArrayList<>();
		pause_params.add(new ParamMapping("player", "video.playhead", "videoHead"));
		pause_params.add(new ParamMapping("player", "video.streamType", "streamType"));
		pause_params.add(new ParamMapping("player", "ad.isInAd", "isInAd"));
		_pluginManager.registerBehaviour(new Trigger("player", "pause"), this, "handlePause", pause_params);

		ArrayList<ParamMapping> ad_start_params = new ArrayList<>();
		ad_start_params.add(new ParamMapping("player", "video.playhead", "videoHead"));
		ad_start_params.add(new ParamMapping("player", "video.streamType", "streamType"));
		ad_start_params.add(new ParamMapping("player", "ad.id", "adId"));
		ad_start_params.add(new ParamMapping("player", "ad.length", "adLength"));
		_pluginManager.registerBehaviour(new Trigger("player", "ad_start"), this, "handleAdStart", ad_start_params);

		ArrayList<ParamMapping> ad_complete_params = new ArrayList<>();
		ad_complete_params.add(new ParamMapping("player", "ad.isInAdBreak", "isInAdBreak"));
		ad_complete_params.add(new ParamMapping("player", "video.playhead", "videoHead"));
		ad_complete_params.add(new ParamMapping("player", "video.streamType", "streamType"));
		_pluginManager.registerBehaviour(new Trigger("player", "ad_complete"), this, "handleAdComplete", ad_complete_params);

		ArrayList<ParamMapping> seek_start_params = new ArrayList<>();
		seek_start_params.add(new ParamMapping("player", "ad.isInAd", "isInAd"));
		seek_start_params.add(new ParamMapping("player", "video.playhead", "videoHead"));
		seek_start_params.add(new ParamMapping("player", "video.streamType", "streamType"));
		_pluginManager.registerBehaviour(new Trigger("player","seek_start"), this, "handleSeekStart", seek_start_params);

		ArrayList<ParamMapping> seek_complete_params = new ArrayList<>();
		seek_complete_params.add(new ParamMapping("player", "ad.isInAd", "isInAd"));
		seek_complete_params.add(new ParamMapping("player", "video.playhead", "videoHead"));
		seek_complete_params.add(new ParamMapping("player", "video.streamType", "streamType"));
		_pluginManager.registerBehaviour(new Trigger("player","seek_complete"), this, "handleSeekComplete", seek_complete_params);

		ArrayList<ParamMapping> buffer_start_params = new ArrayList<>();
		buffer_start_params.add(new ParamMapping("player", "ad.isInAd", "isInAd"));
		buffer_start_params.add(new ParamMapping("player", "video.playhead", "videoHead"));
		buffer_start_params.add(new ParamMapping("player", "video.streamType", "streamType"));
		_pluginManager.registerBehaviour(new Trigger("player", "buffer_start"), this, "handleBufferStart", buffer_start_params);

		ArrayList<ParamMapping> buffer_complete_params = new ArrayList<>();
		buffer_complete_params.add(new ParamMapping("player", "ad.isInAd", "isInAd"));
		buffer_complete_params.add(new ParamMapping("player", "video.playhead", "videoHead"));
		buffer_complete_params.add(new ParamMapping("player", "video.streamType", "streamType"));
		_pluginManager.registerBehaviour(new Trigger("player", "buffer_complete"), this, "handleBufferComplete", buffer_complete_params);

		_pluginManager.registerBehaviour(new Trigger("player", "timed_metadata"), this, "handleTimedMetadata", null);

		ArrayList<ParamMapping> timer_tick_params = new ArrayList<>();
		timer_tick_params.add(new ParamMapping("player", "video.playhead", "videoHead"));
		timer_tick_params.add(new ParamMapping("player", "video.streamType", "streamType"));
		timer_tick_params.add(new ParamMapping("player", "ad.isInAd", "isInAd"));
		_pluginManager.registerBehaviour(new Trigger("service.clock", "adobe-nielsen.tick"), this, "handleNielsenTimerTick", timer_tick_params);

		_pluginManager.registerBehaviour(new Trigger("adobe-heartbeat", "error"), this, "handleHeartbeatPluginError", null);
	}

	/**
	 * Reset the Nielsen timer.
	 */
	private void resetTimer()
	{
		_logger.debug(_logTag, "resetTimer().");

		// create timer
		HashMap timer = new HashMap();
		timer.put("name", "adobe-nielsen");
		timer.put("interval", _interval);
		_pluginManager.command("service.clock", "create", timer);
	}

	/**
	 * Resume the Nielsen timer.
	 */
	private void resumeTimer()
	{
		_logger.debug(_logTag, "resumeTimer().");

		// resume timer
		HashMap timer = new HashMap();
		timer.put("name", "adobe-nielsen");
		timer.put("reset", true);
		_pluginManager.command("service.clock", "resume", timer);
	}

	/**
	 * Disables Nielsen API.
	 */
	private void disableNielsenAPI(Boolean disable)
	{
		// _isEnabled is set before queuing the SDK call, so plugin processing state changes even
		// when there is no SDK handle.
		_isEnabled = !disable;

		if (_nielsenAppSDK != null) {
			callNielsenCommand(NielsenCommand.DISABLE_API, disable);
		}
	}

	/**
	 * Sets _configLoaded to true and flushes the Nielsen command queue.
	 * @override NielsenDTMSettingsDelegate.onConfigLoaded().
	 */
	@Override
	synchronized public void onConfigLoaded()
	{
		_logger.debug(_logTag, "#onConfigLoaded() > {Nielsen:" + _settings.isNielsenSupported + ", MTVR:" + _settings.isMTVRSupported +
				", OCR:" + _settings.isOCRSupported + "}");
		_configLoaded = true;

		// When Nielsen is not supported, the queue stays paused and every queued command is held
		// until the next unload or load discards it.
		if (_settings.isNielsenSupported) {
			flushQueuedCommands();
		}
	}

	/**
	 * Disables plugin.
	 * @override NielsenDTMSettingsDelegate.onConfigError().
	 */
	@Override
	public void onConfigError(String errorMessage)
	{
		_logger.error(_logTag, "#onConfigError() > " + errorMessage);

		disable();
	}

	/**
	 * Requests DTM config.
	 */
	private void requestDTMConfig()
	{
	    // Any earlier request's delegate is detached first, so a late response from it cannot call
	    // back into this plugin.
	    cancelDTMConfigRequest();

	    _settings = new AdobeNielsenDTMSettings();
	    _settings.delegate = this;
	    _settings.loadConfig(_config.configKey, _logger);
	}

	/**
	 * Cancels pending DTM config request.
	 */
	private void cancelDTMConfigRequest()
	{
		if (_settings != null) {
			_settings.delegate = null;

			_settings = null;
		}

		// This also clears _configLoaded, so commands stay queued until the new config answers.
		_configLoaded = false;
	}

	/**
	 * Adds Nielsen command to the queue.
	 *
	 * @param callback Nielsen command to be invoked.
	 * @param param Object parameter passed to the Nielsen command. The object must be cast to correct type prior to usage.
	 */
	private void addNielsenCommand(ICallback callback, Object param)
	{
		// Commands are dropped silently when no queue exists, either before the first video load
		// or after unload/disable has cleared it.
		if (_queuedNielsenCommands != null) {
			Command command = new Command(callback, param);

			_queuedNielsenCommands.addCommand(command);
		}
	}

	/**
	 * Resumes Nielsen command queue.
	 */
	private void flushQueuedCommands()
	{
		if (_queuedNielsenCommands != null) {
			// The queue is created paused (CommandQueue(true)) on video load, so Nielsen calls
			// made before DTM config arrives are held here. They are released only when config
			// reports Nielsen as supported.
			_queuedNielsenCommands.resume();
		}
	}

	/**
	 * Initializes and sets up the Nielsen SDK handle.
	 */
	private void setupNielsen()
	{
		// The SDK handle is static and created once per process. Later loads reuse it and skip the
		// device info lookup.
		if (_nielsenAppSDK == null) {
			_isEnabled = true;

			AdobeNielsenAPI.setNielsenAppNotifier(this);

			_nielsenAppSDK = AdobeNielsenAPI.getNielsenAppSDK();

			// When the SDK is invalid, _nielsenAppSDK may still hold the invalid handle. Every
			// command callback re-checks isValid() before calling it.
			if (_nielsenAppSDK == null || !_nielsenAppSDK.isValid()) {
				_logger.error(_logTag, "Failed to create a valid Nielsen App SDK framework");
				return;
			}

			nuid = _nielsenAppSDK.getNielsenId();
			idfa = _nielsenAppSDK.getDeviceId();
			sdkVersion = AppSdk.getMeterVersion();

			String deviceInfo = String.format("Device information: Nuid(%s) IDFA(%s) Version(%s) UserOptOut(%s)",
				nuid, idfa, sdkVersion, _nielsenAppSDK.userOptOutURLString());

			_logger.debug(_logTag, "Created Nielsen App SDK framework: " + deviceInfo);
		}

		// When the plugin was disabled before this load, the SDK is told again to disable its API.
		if (!_isEnabled && _nielsenAppSDK != null) {
			callNielsenCommand(NielsenCommand.DISABLE_API, !_isEnabled);
		}
	}

	/**
	 * Restarts the Nielsen plugin. Resets all variables.
	 */
	private void restartNielsenPlugin()
	{
		_playhead = 0;

		_aaData = null;
		_contextData = null;
		_errorInfo = null;

		// Nielsen counts as paused until play arrives, so the first play goes through
		// resumeIfNeeded.
		_nielsenPaused = true;
		_nielsenStarted = false;
		_nielsenCompleted = false;
		_nielsenContentCompleted = false;

		_playbackStarted = false;
		_playbackPaused = false;
		_playbackSeeking = false;
		_playbackBuffering = false;
		_playbackCloseToContentEnd = false;

		_adStartTS = 0;
		_adPausedStartTS = 0;
		_adPausedTime = 0;
	}

	/**
	 * Sets up context data used for tracking.
	 */
	private void setUpContextData()
	{
		Map<String, Object> contextData = new HashMap<String, Object>();

		if (_nielsenAppSDK != null) {
			Map<String, Object> nielsenInfo = AdobeNielsenAPI.getNielsenAppInfo();
			Map<String, Object> initialMetadata = _delegate.getMetadataInfo();

			if (nielsenInfo != null) {
				for (Map.Entry<String, Object> entry : nielsenInfo.entrySet()) {
					String key = entry.getKey();
					String value = entry.getValue() == null ? "" : entry.getValue().toString();

					// subbrand and vcid share one context key, so whichever appears later in
					// iteration order wins.
					if (key.equalsIgnoreCase("clientid")) {
						contextData.put("a.nielsen.clientid", value);
					} else if (key.equalsIgnoreCase("vcid")) {
						contextData.put("a.nielsen.vcid", value);
					} else if (key.equalsIgnoreCase("subbrand")) {
						contextData.put("a.nielsen.vcid", value);
					} else if (key.equalsIgnoreCase("appid")) {
						contextData.put("a.nielsen.appid", value);
					}
				}
			}

			if (initialMetadata != null) {
				for (Map.Entry<String, Object> entry : initialMetadata.entrySet()) {
					String key = entry.getKey();
					String value = entry.getValue() == null ? "" : entry.getValue().toString();

					if (key.equalsIgnoreCase("program")) {
						contextData.put("a.nielsen.program", value);
					} else if (key.equalsIgnoreCase("title")) {
						// title and sega share the same key, so the later entry overwrites the
						// earlier one.
						contextData.put("a.nielsen.sega", value);
					} else if (key.equalsIgnoreCase("sega")) {
						contextData.put("a.nielsen.sega", value);
					} else if (key.equalsIgnoreCase("segb")) {
						contextData.put("a.nielsen.segb", value);
					} else if (key.equalsIgnoreCase("segc")) {
						contextData.put("a.nielsen.segc", value);
					} else if (key.equalsIgnoreCase("clientid")) {
						contextData.put("a.nielsen.clientid", value);
					} else if (key.equalsIgnoreCase("vcid")) {
						contextData.put("a.nielsen.vcid", value);
					} else if (key.equalsIgnoreCase("subbrand")) {
						contextData.put("a.nielsen.vcid", value);
					} else if (key.equalsIgnoreCase("adloadtype")) {
						contextData.put("a.nielsen.admodel", value);
					}
				}
			}

			contextData.put("a.nielsen.ctype", "VIDEO");
			contextData.put("a.nielsen.accmethod", "1");

			_contextData = contextData;
		}
	}

	/**
	 * Starts tracking the stream with Nielsen SDK.
	 * @param trackingWithAd if true, tracking will be set up with the parameters for ad tracking.
	 */
	private void beginTracking(Boolean trackingWithAd)
	{
		beginTracking(trackingWithAd, false);
	}

	/**
	 * Starts tracking the stream with Nielsen SDK.
	 * @param withAd If true, tracking will be set up with the parameters for ad tracking.
	 * @param skipPlayheadSetup If true, the "setPlayhead" for Nielsen won't execute.
	 */
	private void beginTracking(Boolean withAd, Boolean skipPlayheadSetup)
	{
		_logger.debug(_logTag, "Begin Nielsen Tracking withAd: " + withAd);

		// skip if content has already been tracked successfully and withAd is false.
		if (!withAd && _nielsenContentCompleted) {
			return;
		}

		if (_nielsenAppSDK != null && _nielsenAppSDK.isValid()) {
			// 'play' with channel info is queued only once per stream. _nielsenStarted is cleared
			// only by endTracking or restartNielsenPlugin.
			if (!_nielsenStarted) {
				callNielsenCommand(NielsenCommand.PLAY, AdobeNielsenAPI.buildJSONString(_delegate.getChannelInfo()));

				_nielsenStarted = true;
			}

			// load the meta data for either ad or video content
			loadNielsenMetadata(withAd);

			// set the playhead position for the current tracking value
			if (!skipPlayheadSetup) {
				setNielsenPlayheadPosition(withAd);
			}
		}
	}

	/**
	 * Pause Nielsen tracking if needed.
	 *
	 * @param videoHead - current playhead position.
	 * @param isInAd - if true, there is an ad break playing.
	 */
	private void pauseIfNeeded(Double videoHead, Boolean isInAd, String streamType)
	{
		// Nielsen is stopped only on the transition from fully playing to not playing. Callers set
		// the matching _playback* flag after this call, so the flag being entered is still false
		// while this check runs.
		if (!_nielsenPaused && !_playbackPaused && !_playbackSeeking && !_playbackBuffering && _playbackStarted) {
			resetTimer();
			setPlayhead(videoHead, isInAd, streamType, null);
			setNielsenPlayheadPosition(isInAd);
			stopTracking();

			_nielsenPaused = true;
		}

		// This opens an ad pause window only on the first pause reason. If the player is already
		// paused, seeking or buffering, the existing start timestamp is kept.
		if (isInAd && !_playbackBuffering && !_playbackPaused && !_playbackSeeking) {
			_adPausedStartTS = Calendar.getInstance().getTimeInMillis();
		}
	}

	/**
	 * Resumes Nielsen tracking if needed.
	 *
	 * @param isInAd - if true, there is an ad break playing.
	 * @param videoHead - current playhead position.
	 * @param streamType - current stream type.
	 */
	private void resumeIfNeeded(Boolean isInAd, Double videoHead, String streamType)
	{
		// Pause time is added only when the last pause/seek/buffer condition clears, so
		// overlapping pause reasons inside an ad are counted once. _adPausedStartTS of 0 means no
		// ad pause is open.
		if (isInAd && _adPausedStartTS > 0 && !_playbackBuffering && !_playbackPaused && !_playbackSeeking) {
			_adPausedTime = _adPausedTime + (Calendar.getInstance().getTimeInMillis() - _adPausedStartTS);
			_adPausedStartTS = 0;
		}

		// Tracking resumes only when every pause reason has cleared. Callers clear their own flag
		// before calling, so this sees the new state.
		if (_nielsenPaused && !_playbackPaused && !_playbackSeeking && !_playbackBuffering && _playbackStarted) {
			resumeTimer(); // the timer will call setPlayHead and setNielsenPlayHeadPosition
			_nielsenPaused = false;

			HashMap playheadParams = new HashMap();
			playheadParams.put("isInAd", isInAd);
			playheadParams.put("videoHead", videoHead);
			playheadParams.put("streamType", streamType);

			// The tick is called immediately so the playhead and ad-to-content switch are pushed
			// without waiting one timer interval after the resume.
			_onTick.call(playheadParams);
		}
	}

	/**
	 * Load metadata for Nielsen.
	 *
	 * @param isInAd - if true, there is an ad break playing.
	 */
	private void loadNielsenMetadata(Boolean isInAd)
	{
		Map metadata = null;

		if (isInAd) {
			metadata = _delegate.getAdMetadataInfo();
		} else {
			metadata = _delegate.getMetadataInfo();
		}

		HashMap metaDataMap = new HashMap();

		if (metadata != null) {
			String metadType = (String)metadata.get("type");

			// A default type is only added when the delegate supplies a metadata map without a
			// type. When metadata is null, no type is sent at all.
			if (metadType == null || metadType.length() == 0) {
				metaDataMap.put("type", isInAd ? "ad" : "content");
			}
		}

		if (_aaData != null && _aaData.get("rsid") != null) {
			metaDataMap.put("reportSuite", _aaData.get("rsid"));
		}

		if (_aaData != null && _aaData.get("mid") != null) {
			metaDataMap.put("adobeId", _aaData.get("mid"));
		}

		if (_aaData != null && _aaData.get("vsid") != null) {
			metaDataMap.put("adobeVsid", _aaData.get("vsid"));
		}

		if (metadata != null && metadata.size() > 0) {
			if (isInAd) {
				if (!metadata.containsKey("assetid")) {
					if (_aaData != null && _aaData.get("adId") != null) {
						metadata.put("assetid", _aaData.get("adId"));
					}
				}

				if (!metadata.containsKey("length")) {
					if (_aaData != null && _aaData.get("adLength") != null) {
						metadata.put("length", _aaData.get("adLength"));
					}
				}

				// Entering an ad within 3 seconds of content end treats it as a post-roll. Content
				// is ended first, so the content 'end' is queued ahead of this ad's metadata.
				if (_playbackCloseToContentEnd) {
					contentCompleteNielsenTracking();
				}
			} else {
				if (!metadata.containsKey("assetid")) {
					if (_aaData != null && _aaData.get("videoId") != null) {
						metadata.put("assetid", _aaData.get("videoId"));
					}
				}

				if (!metadata.containsKey("length")) {
					if (_aaData != null && _aaData.get("videoLength") != null) {
						metadata.put("length", _aaData.get("videoLength"));
					}
				}
			}

			// Delegate metadata is copied last, so its keys override reportSuite, adobeId and
			// adobeVsid added above. It also mutates the delegate's map with the assetid/length
			// fallbacks.
			metaDataMap.putAll(metadata);
		}

		callNielsenCommand(NielsenCommand.LOAD_METADATA, AdobeNielsenAPI.buildJSONString(metaDataMap));
	}

	/**
	 * Marks the content completely tracked with Nielsen SDK.
	 */
	private void contentCompleteNielsenTracking()
	{
		_logger.debug(_logTag, "#contentCompleteNielsenTracking");

		if (!_nielsenContentCompleted && _nielsenAppSDK != null) {
			callNielsenCommand(NielsenCommand.END, null);

			_nielsenContentCompleted = true;
		}
	}

    /**
     * Stops Nielsen SDK stream tracking.
     */
	private void stopTracking()
	{
		_logger.debug(_logTag, "Stopping Nielsen Tracking");

		if (_nielsenAppSDK != null) {
			callNielsenCommand(NielsenCommand.STOP, null);
		}
	}

	/**
	 * Stops Nielsen tracking.
	 * @param completed if true, the content playhead position is reported before ending the content tracking.
	 */
	private void endTracking(boolean completed)
	{
		_logger.debug(_logTag, "End Nielsen Tracking, Nielsen completed: " + _nielsenCompleted);

		// _nielsenCompleted makes the end sequence run at most once per load. Only
		// restartNielsenPlugin clears it.
		if (!_nielsenCompleted) {
			stopTracking();
			resetTimer();

			if (_nielsenAppSDK != null && !_nielsenContentCompleted) {
				if (completed) {
					// On a natural completion, the final content playhead is queued before 'end'
					// so Nielsen receives the last position.
					setNielsenPlayheadPosition(false);
				}

				// This is skipped if contentCompleteNielsenTracking already ended content for a
				// post-roll, which avoids a second 'end'.
				callNielsenCommand(NielsenCommand.END, null);
				_nielsenContentCompleted = true;
			}

			_nielsenStarted = false;
			_nielsenCompleted = true;
		}
	}


	/**
	 * Sets the playhead and tracks ad time if isInAd is true.
	 */
	private void setPlayhead(Double videoHead, Boolean isInAd, String streamType, Long timestamp)
	{
		long ts = (timestamp != null) ? timestamp : Calendar.getInstance().getTimeInMillis();

		if (isInAd) {
			// Ad playhead is wall-clock seconds since ad start minus time spent paused in the ad,
			// truncated by integer division. Example: ad started at 10000 ms, now 25500 ms, paused
			// 3000 ms gives (25500 - 10000 - 3000) / 1000 = 12.
			_playhead = ((ts - _adStartTS - _adPausedTime) / 1000);
		} else if (streamType != null && (streamType.equalsIgnoreCase("linear") || streamType.equalsIgnoreCase("live"))) {
			// Linear and live streams report the current wall-clock time in whole seconds rather
			// than the player playhead, so videoHead is ignored for them.
			_playhead = ts / 1000;
		} else {
			_playhead = videoHead.longValue();

			double videoLength = 0;
			if (_aaData != null && _aaData.get("videoLength") != null) {
				// videoLength was stored with toString() at video start, so it must parse as a
				// double. A non-numeric value throws NumberFormatException here.
				videoLength = Double.parseDouble(_aaData.get("videoLength"));
			}

			// The close-to-end check only runs for VOD content longer than 3 seconds. Example:
			// length 600 and playhead 598 gives |598 - 600| = 2, so the flag is set. Once set, the
			// flag is recomputed here and cleared by restartNielsenPlugin.
			if (videoLength > 3) {
				_playbackCloseToContentEnd = (Math.abs(_playhead - videoLength) <= 3);
			}
		}
	}

	/**
	 * Sets the Nielsen playhead position required by Nielsen tracking stream.
	 */
	private void setNielsenPlayheadPosition(boolean withAd)
	{
		if (_nielsenAppSDK != null) {
			_logger.debug(_logTag, "#setNielsenPlayheadPosition: " + _playhead);

			// Playhead updates are sent only after the player has played, and content playhead
			// updates stop once content has ended.
			if (_playbackStarted && (withAd || (!withAd && !_nielsenContentCompleted))) {
				callNielsenCommand(NielsenCommand.SET_PLAYHEAD, _playhead);
			}
		}
	}

	/**
	 * Gets the stream type of provided data.
	 */
	private String getStreamType(Object data)
	{
		if (data != null) {
			HashMap idf = (HashMap)data;

			// A missing stream type becomes "", which setPlayhead treats as VOD.
			if (idf.get("streamType") != null) {
				return (String)idf.get("streamType");
			}
		}

		return "";
	}

	/**
	 * Gets the isInAd status from provided data.
	 */
	private Boolean getIsInAd(Object data)
	{
		Boolean isInAd = false;

		if (data != null) {
			HashMap idf = (HashMap)data;

			if (idf.get("isInAd") != null) {
				isInAd = (Boolean)idf.get("isInAd");
			}
		}

		return isInAd;
	}

	/**
	 * Gets the video head from provided data.
	 */
	private double getVideoHead(Object data)
	{
		double videoHead = 0;

		if (data != null) {
			HashMap idf = (HashMap)data;

			if (idf.get("videoHead") != null) {
				// The player must supply videoHead as a Double. Any other numeric type throws
				// ClassCastException.
				videoHead = (Double)idf.get("videoHead");
			}
		}

		return videoHead;
	}

	/**
	 * Gets the isInAdBreak status from provided data.
	 */
	private Boolean getIsInAdBreak(Object data)
	{
		Boolean isInAdBreak = false;

		if (data != null) {
			HashMap idf = (HashMap)data;

			if (idf.get("isInAdBreak") != null) {
				isInAdBreak = (Boolean)idf.get("isInAdBreak");
			}
		}

		return isInAdBreak;
	}

	/**
	 * Queues Nielsen commands to be invoked asynchronously.
	 * Helper method for invoking Nielsen APIs.
	 */
	private void callNielsenCommand(NielsenCommand command, Object param)
	{
		_logger.debug(_logTag, "callNielsenCommand() > [" + command + ", " + param + "]");

		switch (command) {
			case PLAY:
				addNielsenCommand(_cmdNielsenPlay, param);
				break;

			case STOP:
				addNielsenCommand(_cmdNielsenStop, param);
				break;

			case END:
				addNielsenCommand(_cmdNielsenEnd, param);
				break;

			case DISABLE_API:
				addNielsenCommand(_cmdNielsenDisableApi, param);
				break;

			case SET_PLAYHEAD:
				addNielsenCommand(_cmdNielsenSetPlayhead, param);
				break;

			case SEND_ID3:
				addNielsenCommand(_cmdNielsenSendID3, param);
				break;

			case LOAD_METADATA:
				addNielsenCommand(_cmdNielsenLoadMetadata, param);
				break;

			case LOAD_OCR_METADATA:
				addNielsenCommand(_cmdNielsenLoadOCRMetadata, param);
				break;
		}
	}

	/**
	 * Nielsen AppSdk event callback. Events are ignored.
	 */
	@Override
	public void onAppSdkEvent (long nTimestampUTC, int nEventCode, String sEventName)
	{
	}

	/**
	 * Enum which represents all possible Nielsen commands.
	 */
	private enum NielsenCommand
	{
		PLAY,
		STOP,
		END,
		DISABLE_API,
		SET_PLAYHEAD,
		SEND_ID3,
		LOAD_METADATA,
		LOAD_OCR_METADATA
	}
}
