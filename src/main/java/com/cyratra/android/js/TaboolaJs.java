/*
 * Keeps one WebViewManager per registered WebView in a map and forwards per-view calls (fetching,
 * scrolling, height updates, listeners, tags, extra properties) to that manager after checking
 * that the view is registered. It also holds global click and rendering flags that are resolved
 * through the ConfigManager. Registration reloads those flags and pushes them to every non-widget
 * view, setExtraProperties updates them from a publisher map, and JS init data from the page
 * applies publisher and placement config. When an SDK monitor app is installed, init binds to it
 * and requests a feature set through a Messenger; the resulting feature entries then gate network
 * monitoring, suspension and widget size. registerWebView reads the std-init flag and monitor
 * state that init sets, so calling it before init leaves both at their defaults.
 */
package com.cyratra.android.js;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.SparseArray;
import android.webkit.WebView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyratra.android.MonitorManager;
import com.cyratra.android.Taboola;
import com.cyratra.android.TaboolaInterfaceComponent;
import com.cyratra.android.TaboolaWidget;
import com.cyratra.android.api.TaboolaOnClickListener;
import com.cyratra.android.global_components.advertisingid.AdvertisingIdInfo;
import com.cyratra.android.global_components.configuration.ConfigManager;
import com.cyratra.android.global_components.configuration.PropertyResolver;
import com.cyratra.android.global_components.network.NetworkManager;
import com.cyratra.android.listeners.TaboolaUpdateContentListener;
import com.cyratra.android.listeners.TaboolaUserActionListener;
import com.cyratra.android.monitor.TBNetworkMonitoring;
import com.cyratra.android.monitor.TBSdkFeature;
import com.cyratra.android.monitor.TBSdkFeatureType;
import com.cyratra.android.monitor.TBSimCodeChange;
import com.cyratra.android.monitor.TBSuspendMonitor;
import com.cyratra.android.monitor.TBWidgetLayoutParamsChange;
import com.cyratra.android.utils.ExtraProperty;
import com.cyratra.android.utils.Logger;
import com.cyratra.android.utils.MonitorUtils;
import com.cyratra.android.utils.OnClickHelper;
import com.cyratra.android.utils.SdkDetailsHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class TaboolaJs implements TaboolaInterfaceComponent {

    public static final String TAG = TaboolaJs.class.getSimpleName();
    public static final String INJECTED_OBJECT_NAME = "taboolaNative";
    public static final String KEY_CONFIGURATION_PARAMS_PUBLISHER = "config_publisher";
    public static final String KEY_CONFIGURATION_PARAMS_PLACEMENT = "config_placement";
    public static final String KEY_CONFIGURATION_PARAMS_PLACEMENTS_ARRAY = "placements";
    public static final String PLACEMENT_TAG_DIVIDER = "##";

    /**
     * Created eagerly at class load, together with the field initializers below that call
     * Taboola.getTaboolaImpl(), so loading this class depends on that call succeeding.
     */
    private static final TaboolaJs ourInstance = new TaboolaJs();
    /**
     * Starts false and is overwritten by stored config on registration, by placement config from
     * the page's init data, and by setExtraProperties.
     */
    private boolean mShouldAllowNonOrganicClickOverride = false;
    /**
     * Package name that clicked URLs are opened in; null or empty means openUrlInTabsOrBrowser
     * falls back to custom tabs or the browser.
     */
    private String mForceClickOnPackage;
    private boolean mDisableLocationInformation;
    private boolean mShouldMobileLoaderSendDetailedErrorCodes = false;
    private boolean mShouldAutoCollapseOnError = true;
    private boolean mCheckHiddenWidget = true;
    @Nullable private TaboolaOnClickListener mOnClickListener;
    private NetworkManager mNetworkManager = Taboola.getTaboolaImpl().getNetworkManager();
    private AdvertisingIdInfo mAdvertisingIdInfo = Taboola.getTaboolaImpl().getAdvertisingIdInfo();
    /**
     * Holds a strong reference to each registered view and its manager until unregisterWebView
     * removes the entry.
     */
    private Map<WebView, WebViewManager> mWebViewManagers = new HashMap<>();

    /**
     * Tri-state flag: null means monitor setup has not run or was undone by clear(). Only true or
     * null are ever assigned here, and the null check in initSdkMonitor uses it to bind only once.
     */
    private Boolean mIsSdkMonitorInstalled;
    private MonitorManager mSdkMonitorManager = null;

    /**
     * Set on every init call. When true, kill-switch failures are not reported to the render
     * listener and placement config from the page is not applied.
     */
    private boolean mIsCalledFromStdInit;

    //monitor vars
    private Messenger mMonitorMessenger;
    private Handler mHandler;
    /**
     * Feature entries keyed by integer type, filled by setSdkFeatures; while this is null or
     * empty, getFeature returns null for every type.
     */
    private SparseArray<TBSdkFeature> mSdkFeatures;
    private Context mApplicationContext;
    private ConfigManager mConfigManager = Taboola.getTaboolaImpl().loadAndGetConfigManager();
    private TaboolaUserActionListener mTaboolaUserActionListener;
    @Nullable private static String sAdvertisingId;

    private TaboolaJs() {
    }

    public static TaboolaJs getInstance() {
        return ourInstance;
    }

    public TaboolaJs init(@NonNull Context context) {
        return init(context, false);
    }

    /**
     * Stores only the application context, which initSdkMonitor keeps in mApplicationContext so
     * that clear() can later unbind the monitor service with it.
     */
    public TaboolaJs init(@NonNull Context context, boolean isInitFromStd) {
        Context appContext = context.getApplicationContext();
        mIsCalledFromStdInit = isInitFromStd;
        // Without the monitor app, mIsSdkMonitorInstalled stays null, so isSdkMonitorEnabled
        // returns false and every monitor send below is skipped.
        if (MonitorUtils.isSdkMonitorInstalled(appContext)) {
            initSdkMonitor(appContext);
        }
        return this;
    }

    void initSdkMonitor(Context context) {
        mApplicationContext = context;

        // The first call binds the service and creates the handler and messenger. Later calls skip
        // this block but still request the feature set again. After clear() resets the flag to
        // null, the next init binds anew.
        if (mIsSdkMonitorInstalled == null) { //make sure only one monitor init
            mIsSdkMonitorInstalled = true;
            mSdkMonitorManager = MonitorManager.getInstance(SdkDetailsHelper.getApplicationName(context));
            mSdkMonitorManager.bindService(context);
            Logger.setSdkMonitorManager(mSdkMonitorManager);
            if (mHandler == null) {
                // Main-looper handler used by sendUrlToMonitor and sendWebPlacementFetchContent to
                // run monitor calls on the main thread.
                mHandler = new Handler(Looper.getMainLooper());
            }
            if (mMonitorMessenger == null) {
                // Replies from the monitor service are delivered to SdkJSMonitorHandler through
                // this messenger.
                mMonitorMessenger = new Messenger(new SdkJSMonitorHandler());
            }
        }
        // Runs on every init, repeats included, so each call asks the monitor for a fresh feature
        // set with no extra data attached.
        if (mIsSdkMonitorInstalled) {
            mSdkMonitorManager.sendGetFeatureSet(mMonitorMessenger, null);
        }
    }

    public TaboolaJs registerWebView(@NonNull WebView webView) {
        registerWebView(webView, null);
        return this;
    }

    public TaboolaJs registerWebView(@NonNull WebView webView, @Nullable OnRenderListener onRenderListener) {
        // With the kill switch on, no manager is created and the view stays unregistered. A
        // supplied render listener is told the render failed right away, unless init came from the
        // std path.
        if(Taboola.getTaboolaImpl().isKillSwitchEnabled(null)) {
            if (onRenderListener != null && !mIsCalledFromStdInit) {
                onRenderListener.onRenderFailed(webView, "", "INTERNAL_1");
            }
            return this;
        }

        if(webView != null && webView.getContext() != null) {
            // A duplicate registration keeps the existing manager and its listener and ignores the
            // new listener, but the global-feature push and the placement observer below still run
            // again.
            if (mWebViewManagers.containsKey(webView)) {
                Logger.e(TAG, "registerWebView: WebView is already registered");
            } else {
                WebViewManager webViewManager = new WebViewManager(webView, mNetworkManager, mAdvertisingIdInfo);
                webViewManager.setOnRenderListener(onRenderListener);
                mWebViewManagers.put(webView, webViewManager);
                webViewManager.registerWebView();
            }
            // Reloads the stored global flags and pushes them to every registered non-widget view,
            // including the one just added.
            initializeGlobalFeatures();
            if (isSdkMonitorEnabled()) {
                if (isShouldMonitorNetwork()) {
                    // Replaces whatever WebViewClient the view had, so that network loads can be
                    // reported to the monitor.
                    webView.setWebViewClient(new MonitorWebViewClient());
                }
                // This setting is static and applies to every WebView in the process, not just
                // this one.
                WebView.setWebContentsDebuggingEnabled(true);
                Logger.d(TAG, "WebView.setWebContentsDebuggingEnabled(true)");
            }
            // Must come after the map put, because it looks up the manager to attach its observer.
            getPlacementFromWebView(webView);
        } else {
            Logger.e(TAG, "registerWebView, WebView is not attached ", new Exception());
        }
        return this;
    }

    /**
     * Reads the publisher and the first placement from the JS init data of the web view
     * and applies their configuration.
     */
    private void getPlacementFromWebView(WebView webView) {
        // Returns without doing anything if the view was rejected or is not registered.
        WebViewManager webViewManager = mWebViewManagers.get(webView);
        if(webViewManager == null) {
            return;
        }

        webViewManager.addJsInitDataObserver(new JsInitDataObserver() {
                   @Override
                   public void onData(String data) {
                       try {
                           // Example:
                           // {"config_publisher":"pub","placements":[{"config_placement":"p1"}]}
                           // leads to setPublisher("pub") and setPlacement("p1"). Only the first
                           // placement is used, and a missing key becomes "" via optString, which
                           // both setters skip as empty.
                           JSONObject dataJson = new JSONObject(data);
                           JSONArray placements = dataJson.optJSONArray(KEY_CONFIGURATION_PARAMS_PLACEMENTS_ARRAY);
                           String publisherName = dataJson.optString(KEY_CONFIGURATION_PARAMS_PUBLISHER);
                           setPublisher(publisherName);
                           if (placements != null && placements.length() > 0) {
                               JSONObject placement = placements.optJSONObject(0);
                               if (placement != null) {
                                   String placementName = placement.optString(KEY_CONFIGURATION_PARAMS_PLACEMENT);
                                   setPlacement(placementName);
                               }
                           }
                       } catch (JSONException e) {
                           // Malformed JSON is only logged. If parsing fails at the constructor,
                           // neither the publisher nor the placement is applied.
                           Logger.e(TAG, "TaboolaJs | getPlacementFromWebView | " + "JSONException = " + e.getLocalizedMessage());
                       }
                   }
               }
        );
    }

    /**
     * Skipped for std init. The current global field is the default for the placement-scoped
     * lookup, and the result is written back. Example: the field is false and config holds true
     * for "p1", so the field becomes true and "p1" stores true. The global field therefore ends up
     * holding the last placement's value.
     */
    private void setPlacement(String placement) {
        if(placement != null && !TextUtils.isEmpty(placement) && !mIsCalledFromStdInit) {
            String allowNonOrganicClickOverride = "allowNonOrganicClickOverride";
            mShouldAllowNonOrganicClickOverride = mConfigManager.getConfigValue(placement, allowNonOrganicClickOverride, mShouldAllowNonOrganicClickOverride);
            mConfigManager.set(placement, allowNonOrganicClickOverride, mShouldAllowNonOrganicClickOverride);
            String forceClickOnApp = PropertyResolver.resolve(ExtraProperty.FEATURE_FORCE_CLICK_ON_APP);
            String forceClickOnPackage = mConfigManager.getConfigValue(placement, forceClickOnApp, mForceClickOnPackage);
            mForceClickOnPackage = forceClickOnPackage;
            mConfigManager.set(placement, forceClickOnApp, mForceClickOnPackage);
        }
    }

    private void setPublisher(String publisherName) {
        if(publisherName != null && !TextUtils.isEmpty(publisherName)) {
            // Null or empty publisher names are skipped; otherwise the name is handed to the
            // ConfigManager.
            mConfigManager.setConfigDataFromRemoteWithPublisher(publisherName);
        }
    }

    /**
     * Unregisters the manager, drops its render listener and removes the map entry, so later
     * per-view calls for this view log "not registered".
     */
    public TaboolaJs unregisterWebView(@NonNull WebView webView) {
        Logger.d(TaboolaJs.TAG, "unregisterWebView() ");
        WebViewManager manager = mWebViewManagers.get(webView);
        if (manager == null) {
            Logger.e(TAG, "unregisterWebView: WebView is not registered");
        } else {
            manager.unregisterWebView();
            manager.setOnRenderListener(null);
            mWebViewManagers.remove(webView);
        }
        return this;
    }

    /**
     * Content is fetched only for a registered view with a context; otherwise the error is logged
     * with a stack trace and nothing is fetched.
     */
    public void fetchContent(@NonNull WebView webView) {
        if(webView != null && webView.getContext() != null) {
            WebViewManager manager = mWebViewManagers.get(webView);
            if (manager == null) {
                Logger.e(TAG, "fetchContent: WebView is not registered", new Exception());
            } else {
                manager.fetchContent();
            }
        } else {
            Logger.e(TAG, "fetchContent, WebView is not attached ", new Exception());
        }
    }

    public void showProgressBar(@NonNull WebView webView) {
        if(webView != null && webView.getContext() != null) {
            WebViewManager manager = mWebViewManagers.get(webView);
            if (manager != null) {
                manager.showProgressBar();
            } else {
                Logger.e(TAG, "showProgressBar: WebView is not registered", new Exception());
            }
        } else {
            Logger.e(TAG, "showProgressBar, WebView is not attached ", new Exception());
        }
    }

    public void scrollToTop(@NonNull WebView webView) {
        if(webView != null && webView.getContext() != null) {
            WebViewManager manager = mWebViewManagers.get(webView);
            if (manager == null) {
                Logger.e(TAG, "scrollToTop: WebView is not registered", new Exception());
            } else {
                // Scrolls the native view to its origin first, then asks the manager to scroll the
                // page content.
                webView.scrollTo(0, 0);
                manager.scrollToTop();
            }
        } else {
            Logger.e(TAG, "scrollToTop, WebView is not attached ", new Exception());
        }
    }

    public void notifyUpdateHeight(@NonNull WebView webView) {
        if(webView != null && webView.getContext() != null) {
            WebViewManager manager = mWebViewManagers.get(webView);
            if (manager == null) {
                Logger.e(TAG, "notifyUpdateHeight: WebView is not registered", new Exception());
            } else {
                manager.notifyUpdateHeight();
            }
        } else {
            Logger.e(TAG, "notifyUpdateHeight, WebView is not attached ", new Exception());
        }
    }

    public TaboolaJs setLogLevel(int logLevel) {
        // While the monitor is enabled, the level is fixed at 3 whatever the argument. The check
        // happens only at call time.
        Logger.setLogLevel(isSdkMonitorEnabled() ? 3 : logLevel);
        return this;
    }

    public TaboolaJs setOnRenderListener(@NonNull WebView webView, @Nullable OnRenderListener onRenderListener) {
        WebViewManager manager = mWebViewManagers.get(webView);
        if (manager != null) {
            manager.setOnRenderListener(onRenderListener);
        } else {
            Logger.e(TAG, "setOnRenderListener: WebView is not registered");
        }
        return this;
    }

    public TaboolaJs setTag(@NonNull WebView webView, String tag) {
        // TextUtils.isEmpty rejects both null and "" before the view lookup.
        if (TextUtils.isEmpty(tag)) {
            Logger.e(TAG, "setTag: was set with empty tag");
            return this;
        }
        WebViewManager manager = mWebViewManagers.get(webView);
        if (manager != null) {
            manager.setTag(tag);
        } else {
            Logger.e(TAG, "setTag: WebView is not registered", new Exception());
        }
        return this;
    }

    public TaboolaJs setOnResizeListener(@NonNull WebView webView, @Nullable OnResizeListener onResizeListener) {
        WebViewManager manager = mWebViewManagers.get(webView);
        if (manager != null) {
            manager.setOnResizeListener(onResizeListener);
        } else {
            Logger.e(TAG, "setOnResizeListener: WebView is not registered");
        }
        return this;
    }

    public TaboolaJs setOnClickListener(@NonNull WebView webView, @Nullable TaboolaOnClickListener onClickListener) {
        String message = onClickListener != null ? "setOnClickListener " : "TaboolaOnClickListener was removed";
        Logger.d(TAG, message);
        WebViewManager manager = mWebViewManagers.get(webView);
        if (manager != null) {
            manager.setOnClickListener(onClickListener);
        } else {
            Logger.e(TAG, "setOnClickListener: WebView is not registered");
        }
        return this;
    }

    @Deprecated
    public TaboolaJs setOnClickListener(@Nullable TaboolaOnClickListener onClickListener) {
       String message = onClickListener != null ? "setOnClickListener " : "TaboolaOnClickListener was removed";
        Logger.d(TAG, message);
        mOnClickListener = onClickListener;
        return this;
    }

    /**
     * Only recognized keys are acted on. For each, a stored config value takes precedence over the
     * passed value, and the result goes into the field, the config and the map pushed to views.
     * Example: a value of "TRUE" with no stored override parses to true. A null or any non-"true"
     * string parses to false.
     */
    public TaboolaJs setExtraProperties(@NonNull Map<String, String> properties) {

        //saving the recognized keys into the config manager and collecting them as global key values
        Map<String, String> globalExtraProperties = new HashMap<>();
        for (String key : properties.keySet()) {
            String value = properties.get(key);
            ExtraProperty extraProperty = ExtraProperty.getExtraProperty(key);
            // Recognized properties that have no case here are neither stored nor forwarded to any
            // view.
            switch (extraProperty) {
                case UNRECOGNIZABLE:
                    Logger.e(TAG, "setExtraProperties got unrecognized property. key = " + key);
                    break;
                case ALLOW_NON_ORGANIC_OVERRIDE_PROP:
                    mShouldAllowNonOrganicClickOverride = mConfigManager.getConfigValue(key, Boolean.parseBoolean(value));
                    setValueToConfigAndGlobalExtraProperty(globalExtraProperties, key, String.valueOf(mShouldAllowNonOrganicClickOverride));
                    break;
                case FEATURE_FORCE_CLICK_ON_APP:
                    // The string is taken as passed (possibly null) unless config holds a value
                    // for the key.
                    mForceClickOnPackage = mConfigManager.getConfigValue(key, value);
                    setValueToConfigAndGlobalExtraProperty(globalExtraProperties, key, mForceClickOnPackage);
                    break;
                case DISABLE_LOCATION_COLLECTION:
                    mDisableLocationInformation = mConfigManager.getConfigValue(key, Boolean.parseBoolean(value));
                    setValueToConfigAndGlobalExtraProperty(globalExtraProperties, key, String.valueOf(mDisableLocationInformation));
                    break;
                case DETAILED_ERROR_CODES:
                    mShouldMobileLoaderSendDetailedErrorCodes = mConfigManager.getConfigValue(key, Boolean.parseBoolean(value));
                    setValueToConfigAndGlobalExtraProperty(globalExtraProperties, key, String.valueOf(mShouldMobileLoaderSendDetailedErrorCodes));
                    break;
                case AUTO_COLLAPSE_ON_ERROR:
                    mShouldAutoCollapseOnError = mConfigManager.getConfigValue(key, Boolean.parseBoolean(value));
                    setValueToConfigAndGlobalExtraProperty(globalExtraProperties, key, String.valueOf(mShouldAutoCollapseOnError));
                    break;
                case VISIBLE_CHECK_HIDDEN_WIDGET:
                    mCheckHiddenWidget = mConfigManager.getConfigValue(key, Boolean.parseBoolean(value));
                    setValueToConfigAndGlobalExtraProperty(globalExtraProperties, key, String.valueOf(mCheckHiddenWidget));
            }
        }

        //setting the key values to every registered web view that is not a TaboolaWidget
        setGlobalExtraProperty(globalExtraProperties);

        return this;
    }

    /**
     * If the config write throws, the key is left out of the pushed map, although the matching
     * field was already updated by the caller.
     */
    private void setValueToConfigAndGlobalExtraProperty(Map<String, String> globalExtraProperties, String key, String value) {
        try {
            mConfigManager.set(key, value);
           globalExtraProperties.put(key, value);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Does nothing when no views are registered or the map is empty. Each view is handled by the
     * per-view setExtraProperties with a null placement, so values are resolved through config
     * once more. Exceptions are logged and stop the remaining views.
     */
    private void setGlobalExtraProperty(@NonNull Map<String, String> extraProperties) {
        try {
            if (mWebViewManagers != null && !mWebViewManagers.isEmpty() && !extraProperties.isEmpty()) {
                Set<WebView> webViews = mWebViewManagers.keySet();
                for (WebView webView : webViews) {
                    // TaboolaWidget instances are skipped, so global properties reach only plain
                    // WebViews.
                    if (!(webView instanceof TaboolaWidget)) {
                        setExtraProperties(webView, extraProperties);
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
        }
    }

    public TaboolaJs setExtraProperties(@NonNull WebView webView, @NonNull Map<String, String> properties) {
        // A null placement makes the config lookups and writes in the three-argument overload
        // unscoped.
        return setExtraProperties(webView, properties, null);
    }

    /**
     * Changes the caller's map in place through entry.setValue, so the map must allow setValue,
     * and the caller sees the resolved values afterwards. When called from setGlobalExtraProperty,
     * the same map is reused for each view in turn.
     */
    public TaboolaJs setExtraProperties(@NonNull WebView webView, @NonNull Map<String, String> properties, String placement) {
        WebViewManager manager = mWebViewManagers.get(webView);
        if (manager != null) {
            //resolving each value through the config manager for the placement and storing it back
            for (Map.Entry<String, String> entry : properties.entrySet()) {
                // A stored config value for the key wins over the passed value, and writing it
                // back leaves the config holding the final value.
                entry.setValue(mConfigManager.getConfigValue(placement, entry.getKey(), entry.getValue()));
                mConfigManager.set(placement, entry.getKey(), entry.getValue());
            }
            // Logged and ignored for unregistered views; the config is not touched in that case.
            manager.setExtraProperties(properties);
        } else {
            Logger.e(TAG, "setExtraProperties: WebView is not registered");
        }
        return this;
    }

    boolean shouldAllowNonOrganicClickOverride() {
        return mShouldAllowNonOrganicClickOverride;
    }

    void openUrlInTabsOrBrowser(Context context,String url) {
        // An empty or null package means the default opener is used; otherwise the URL is opened
        // in the forced package.
        if(TextUtils.isEmpty(mForceClickOnPackage)) {
            OnClickHelper.openUrlInTabsOrBrowser(context, url);
        }
        else {
            OnClickHelper.openUrlInApp(context, url, mForceClickOnPackage);
        }
    }

    @Nullable
    TaboolaOnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    public boolean isSdkMonitorEnabled() {
        // True only when the monitor was set up and is not suspended. With no features received
        // yet, it counts as not suspended and so is enabled.
        return mIsSdkMonitorInstalled != null && mIsSdkMonitorInstalled && !isSdkMonitorSuspended();
    }

    boolean isSdkMonitorSuspended() {
        // The MONITOR_SUSPEND entry is read as a TBSuspendMonitor; a missing entry means not suspended.
        TBSuspendMonitor feature = getFeature(TBSdkFeatureType.MONITOR_SUSPEND);
        return feature != null && feature.isShouldSuspend();
    }

    boolean isShouldMonitorNetwork() {
        TBNetworkMonitoring feature = getFeature(TBSdkFeatureType.NETWORK_MONITORING);
        // Unlike suspension, a missing NETWORK_MONITORING entry means network monitoring is on by default.
        return feature == null || feature.isShouldMonitor();
    }

    public MonitorManager getSdkMonitorManager() {
        return mSdkMonitorManager;
    }

    void setSdkFeatures(SparseArray<TBSdkFeature> features) {
        mSdkFeatures = features;
        // The SIM_CODE entry is cast to TBSimCodeChange and passed on even when it is null.
        SdkDetailsHelper.verifyIfNeededToChangeSimCode((TBSimCodeChange) getFeature(TBSdkFeatureType.SIM_CODE));
        if (isSdkMonitorEnabled()) {
            Logger.setSdkMonitorLevelActive();
        }
    }

    private boolean isMissingSdkFeatures() {
        return mSdkFeatures == null || mSdkFeatures.size() == 0;
    }

    public Point getWidgetMonitorSize() {
        // Returns null when the WIDGET_LAYOUT_PARAMS entry is missing, so callers must handle the absence of a
        // monitor-driven size.
        TBWidgetLayoutParamsChange feature = getInstance().getFeature(TBSdkFeatureType.WIDGET_LAYOUT_PARAMS);
        if (feature != null) {
            return new Point(feature.getWidth(), feature.getHeight());
        }
        return null;
    }

    @Nullable
    <T extends TBSdkFeature> T getFeature(Integer featureType) {
        if (isMissingSdkFeatures()) {
            return null;
        }

        return (T) mSdkFeatures.get(featureType);
    }

    void sendUrlToMonitor(final long startNetworkCallTime, final String urlString) {
        // Relies on the main-looper handler created in initSdkMonitor to run the send on the main
        // thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mSdkMonitorManager.sendNetworkCall(startNetworkCallTime, urlString);
            }
        });
    }

    /**
     * Removes pending handler posts so that queued monitor sends do not run after the manager is
     * dropped. Registered web views and the global flags stay as they were.
     */
    public void clear() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        mOnClickListener = null;
        mTaboolaUserActionListener = null;

        // Unbinds only when a monitor was actually bound. Resetting the flag to null lets the next
        // init bind again.
        if (mIsSdkMonitorInstalled != null && mIsSdkMonitorInstalled
                && mSdkMonitorManager != null) {
            mIsSdkMonitorInstalled = null;
            mSdkMonitorManager.unbindService(mApplicationContext);
            Logger.setSdkMonitorManager(null);
            mSdkMonitorManager = null;
            mMonitorMessenger = null;
            if (mSdkFeatures != null) {
                mSdkFeatures.clear();
            }
        }
        mApplicationContext = null;
    }

    /**
     * Hands the parameters to the view's manager for preparation; nothing is sent when the monitor
     * is disabled or the view is unregistered.
     */
    public void sendFetchContentParamsToMonitor(WebView webView, String placementType, HashMap<String, String> renderParams) {
        if (isSdkMonitorEnabled()) {
            WebViewManager webViewManager = mWebViewManagers.get(webView);
            if (webViewManager != null) {
                webViewManager.prepareAndSendParamsToMonitor(placementType, renderParams);
            }
        }
    }

    void sendWebPlacementFetchContent(final String placementId, final String placementType, final String placementName, final HashMap<String, String> parameters) {
        if (isSdkMonitorEnabled()) {
            // Posted to the main thread, with the monitor-enabled check made at call time rather
            // than when the post runs.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mSdkMonitorManager.sendWebPlacementFetchContent(placementId, placementType, placementName, parameters);
                }
            });
        }
    }

    void reportDeviceDataToMonitor(String webViewUserActionData) {
        if (isSdkMonitorEnabled()) {
            // Re-requests the feature set, this time attaching the web view's user-action data to
            // the request.
            mSdkMonitorManager.sendGetFeatureSet(mMonitorMessenger, webViewUserActionData);
        }
    }

    public void reportUserAction(int userActionId, String webViewUserActionData) {
        // Only forwards the action to the listener; with no listener set, the action is just
        // logged.
        if (mTaboolaUserActionListener != null) {
            mTaboolaUserActionListener.clickedOnAction(userActionId, webViewUserActionData);
            Logger.d(TAG, " mTaboolaUserActionListener.clickedOnAction()");
        } else {
            Logger.d(TAG, "mTaboolaUserActionListener == null");
        }
    }

    public TaboolaJs setTaboolaUserActionListener(@Nullable TaboolaUserActionListener taboolaUserActionListener) {
        String message = taboolaUserActionListener != null ? "setTaboolaUserActionListener " : "TaboolaUserActionListener was removed";
        Logger.d(TAG, message);
        mTaboolaUserActionListener = taboolaUserActionListener;
        return this;
    }

    /**
     * Passes the action result back to the specific view's manager; an unknown view is logged.
     */
    public void updatePassedAction(int userActionId, String webViewUserActionData, WebView webView) {
        WebViewManager manager = mWebViewManagers.get(webView);
        if (null != manager) {
            manager.updatePassedAction(userActionId, webViewUserActionData);
        } else {
            Logger.e(TaboolaJs.TAG, "updateAction : webView not found!");
        }
    }

    public TaboolaJs setUserId(WebView webView, String unifiedUserId) {
        // A null view or an empty id does nothing. Otherwise the id goes through the per-view
        // setExtraProperties with a null placement, so a stored "unified_id" config value would
        // take its place.
        if(webView != null && !TextUtils.isEmpty(unifiedUserId)) {
            Map<String, String> extraProperties = new HashMap<>(1);
            extraProperties.put("unified_id", unifiedUserId);
            setExtraProperties(webView, extraProperties);
        }
        return this;
    }

    public void updateContent(WebView webView, TaboolaUpdateContentListener updateContentListener) {
        String message = updateContentListener != null ? "updateContent " : "TaboolaUpdateContentListener was removed";
        WebViewManager manager = mWebViewManagers.get(webView);
        if (manager != null) {
            // A null listener clears the stored listener without starting an update. A non-null
            // one is stored first, so updateContentCompleted can reach it once the manager
            // finishes.
            manager.setOnUpdateContentListener(updateContentListener);
            if(updateContentListener != null) {
                manager.updateContent();
            }
            Logger.d(TAG, message);
        } else {
            Logger.e(TAG, "updateContent : webView not found!");
        }
    }

    /**
     * Invalidates the view to force a redraw before notifying the listener; nothing happens
     * without a manager or listener.
     */
    void updateContentCompleted(WebViewManager webViewManager) {
        if (webViewManager != null && webViewManager.getOnUpdateContentListener() != null) {
            WebView webView = webViewManager.getWebView();
            if (webView != null) {
                webView.invalidate();
                webViewManager.getOnUpdateContentListener().onUpdateContentCompleted();
                Logger.d(TAG, "UpdateContentCompletedListener.onUpdateContentCompleted()");
            } else {
                Logger.d(TAG, "UpdateContentCompletedListener == null");
            }
        }
    }

    /**
     * A null view and an unregistered view are both only logged.
     */
    public void refreshContent(WebView webView) {
        if (webView != null) {
            WebViewManager webViewManager = mWebViewManagers.get(webView);
            if (webViewManager != null) {
                webViewManager.refreshContent();
            } else {
                Logger.e(TaboolaJs.TAG, "refreshContent : webViewManager not found!");
            }
        } else {
            Logger.e(TaboolaJs.TAG, "refreshContent : webView is null!");
        }
    }

    /**
     * Each flag is resolved from config, with its current value as the default. The
     * non-organic-override and force-click values stay in fields only. The other four are pushed
     * as strings to every registered non-widget view.
     */
    private void initializeGlobalFeatures() {
        mShouldAllowNonOrganicClickOverride = mConfigManager.getConfigValue("allowNonOrganicClickOverride", mShouldAllowNonOrganicClickOverride);
        mForceClickOnPackage = mConfigManager.getConfigValue(PropertyResolver.resolve(ExtraProperty.FEATURE_FORCE_CLICK_ON_APP), mForceClickOnPackage);
        mDisableLocationInformation = mConfigManager.getConfigValue(PropertyResolver.resolve(ExtraProperty.DISABLE_LOCATION_COLLECTION), mDisableLocationInformation);
        mShouldAutoCollapseOnError = mConfigManager.getConfigValue((PropertyResolver.resolve(ExtraProperty.AUTO_COLLAPSE_ON_ERROR)), mShouldAutoCollapseOnError);
        mShouldMobileLoaderSendDetailedErrorCodes = mConfigManager.getConfigValue((PropertyResolver.resolve(ExtraProperty.DETAILED_ERROR_CODES)), mShouldMobileLoaderSendDetailedErrorCodes);
        mCheckHiddenWidget = mConfigManager.getConfigValue(PropertyResolver.resolve(ExtraProperty.VISIBLE_CHECK_HIDDEN_WIDGET), mCheckHiddenWidget);

        Map<String, String> globalExtraProperties = new HashMap<>();
        globalExtraProperties.put(PropertyResolver.resolve(ExtraProperty.DISABLE_LOCATION_COLLECTION), String.valueOf(mDisableLocationInformation));
        globalExtraProperties.put(PropertyResolver.resolve(ExtraProperty.AUTO_COLLAPSE_ON_ERROR), String.valueOf(mShouldAutoCollapseOnError));
        globalExtraProperties.put(PropertyResolver.resolve(ExtraProperty.DETAILED_ERROR_CODES), String.valueOf(mShouldMobileLoaderSendDetailedErrorCodes));
        globalExtraProperties.put(PropertyResolver.resolve(ExtraProperty.VISIBLE_CHECK_HIDDEN_WIDGET), String.valueOf(mCheckHiddenWidget));
        setGlobalExtraProperty(globalExtraProperties);
    }

}
