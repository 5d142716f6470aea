/*
 * Hosts the TV consent UI in a full-height bottom sheet dialog whose child fragment manager swaps
 * the banner, preference center and vendor list screens in one container. onCreate prepares the
 * shared data singletons, then commits the first screen chosen by uiMode. Each screen change
 * records a numeric currentScreen and pushes a back-stack entry. Child screens call back through
 * the listener methods, which either open another screen or save consent on a background thread
 * and dismiss. handleClose, reached from the back key or button 23, uses currentScreen and the
 * back-stack depth to step back one screen or dismiss, sending consent events to eventListener as
 * it goes.
 */
package com.lansano.otpublishers.headless.UI.TVUI.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lansano.otpublishers.headless.Internal.Event.ConsentEvent;
import com.lansano.otpublishers.headless.Internal.Event.ConsentEventListener;
import com.lansano.otpublishers.headless.Internal.Log.OTLogger;
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import com.lansano.otpublishers.headless.R;
import com.lansano.otpublishers.headless.UI.Helper.TvTextStyler;
import com.lansano.otpublishers.headless.UI.TVUI.datautils.TvBannerDataLoader;
import com.lansano.otpublishers.headless.UI.TVUI.datautils.TvDataManager;
import com.lansano.otpublishers.headless.UI.TVUI.datautils.TvUiDataLoader;
import com.lansano.otpublishers.headless.UI.TVUI.datautils.TvVendorDataStore;
import com.lansano.otpublishers.headless.UI.TVUI.datautils.TvVendorListDataStore;

import java.util.Map;
import java.util.Objects;

import org.json.JSONException;

/**
 * A fragment to show UI for TV .
 */
public class TvMainFragment extends BottomSheetDialogFragment implements PreferenceCenterFragment.PreferenceCenterListener, BannerFragment.BannerListener, VendorListFragment.VendorListListener {

    /**
     * Set from getActivity() in onCreate and reused for the data loaders, SDK creation and layout
     * inflation; it stays null when the fragment has no activity.
     */
    public Context context;
    public ConsentEventListener eventListener;
    /**
     * Can be assigned before onCreate; onCreate builds a new SDK only while this is still null,
     * and the same instance is handed to every child screen.
     */
    public OTPublishersHeadlessSDK sdk;
    /**
     * Sends every ConsentEvent to eventListener; it is created in onCreate, so no event can be
     * sent before that.
     */
    public TvTextStyler eventHelper;

    private static final String BANNER = "OT_BANNER";
    private static final String PREFERANCE_CENTER = "OT_PC";
    private static final String VENDOR_LIST = "OT_VENDOR_LIST";
    private static final String FRAGMENT_TAG = "FRAGMENT_TAG";

    // UI shown on start: 0 shows the banner, any other value the preference center.
    public int uiMode;
    /**
     * Screen codes used here: 0 banner, 1 preference center, 3 vendor list opened by button 15, 4
     * vendor list opened from the preference center. handleClose relies on them to pick the close
     * event and the screen to return to.
     */
    public int currentScreen;
    public FrameLayout bottomSheetLayout;
    public BottomSheetBehavior bottomSheetBehavior;
    /**
     * Kept so setFocusedButton can write into its arguments after creation.
     */
    public Fragment bannerFragment;

    public BottomSheetDialog bottomSheetDialog;

    /**
     * Creates a new instance of this fragment.
     *
     * @return new {@link TvMainFragment} instance
     */
    @NonNull
    public static TvMainFragment newInstance(@NonNull String fragmentTag, @NonNull final ConsentEventListener eventListener,
                                             final int uiMode) {
        // Only the tag goes into the arguments bundle; the listener and UI mode are set as fields
        // on the new instance.
        final TvMainFragment tvMainFragment = new TvMainFragment();

        final Bundle bundle = new Bundle();
        bundle.putString(FRAGMENT_TAG, fragmentTag);

        tvMainFragment.setArguments(bundle);
        tvMainFragment.setEventListener(eventListener);
        tvMainFragment.setUiMode(uiMode);
        return tvMainFragment;
    }

    public final int getDisplayHeight() {
        // Reads the display height in pixels through the activity's window manager; requireNonNull
        // throws if the fragment has no context, so call it only while attached.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) Objects.requireNonNull(getContext())).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        return height;
    }

    public final void setCurrentScreen(int screen) {
        currentScreen = screen;
    }

    public final void setUiMode(final int uiMode) {
        this.uiMode = uiMode;
    }

    public final void showPreferenceCenter() {
        // Marks the preference center as current so handleClose sends the matching close event.
        setCurrentScreen(1);
        final PreferenceCenterFragment preferenceCenterFragment =
                PreferenceCenterFragment.newInstance(PREFERANCE_CENTER, eventListener, this, sdk);

        final FragmentManager childFragmentManager = getChildFragmentManager();
        final FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();

        // Replacing into tv_main_lyt and adding a back-stack entry lets handleClose return to the
        // previous screen by popping one entry.
        fragmentTransaction
                .replace(R.id.tv_main_lyt, preferenceCenterFragment)
                .addToBackStack(PREFERANCE_CENTER)
                .commit();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();

        //Initializing dataloader which has the context data used for updating UI.
        TvUiDataLoader.getInstance().init(context);

        TvDataManager dataManager = TvDataManager.getInstance();
        dataManager.init(context);

        //Initialising banner UI data loader.
        TvBannerDataLoader.getInstance().init(context);

        eventHelper = new TvTextStyler();

        // A preset sdk is kept; without a context none is created and sdk stays null.
        if (context != null && sdk == null) {
            sdk = new OTPublishersHeadlessSDK(context);
        }

        // The same vendor data from the data manager goes to both the vendor store and the vendor
        // list store; a JSONException is only logged, and the first screen is still shown below.
        try {
            if (context!=null) {

                TvVendorDataStore.getInstance().setVendorData(dataManager.getVendorData(context));
                TvVendorDataStore.getInstance().load(context);
                TvVendorListDataStore.getInstance().setVendorListData(dataManager.getVendorData(context));
            }
        } catch (final JSONException jsonException) {
            OTLogger.error("OneTrust", "error while initializing VL data, err = " + jsonException.getMessage());
        }

        // Runs after the data setup so the stores are filled before the first screen is committed.
        if (uiMode == 0) {
            showBanner();
        } else {
            showPreferenceCenter();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The sheet setup runs each time the dialog is shown, when its bottom sheet view can be
        // looked up.
        dialog.setOnShowListener(dialogInterface -> {

            bottomSheetDialog = (BottomSheetDialog) dialogInterface;
            setupBottomSheet(bottomSheetDialog);

            bottomSheetLayout = bottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (bottomSheetLayout != null) {
                bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
            }

            // Back presses and outside touches do not cancel the dialog directly; back is routed
            // through handleClose instead.
            bottomSheetDialog.setCancelable(false);
            bottomSheetDialog.setCanceledOnTouchOutside(false);

            // Skipping the collapsed state, disabling hiding and peeking at the full display
            // height keep the sheet fully open, matching the height set in setupBottomSheet.
            bottomSheetBehavior.setSkipCollapsed(true);
            bottomSheetBehavior.setHideable(false);
            bottomSheetBehavior.setPeekHeight(getDisplayHeight());


            // Only ACTION_UP calls handleClose, so one back press closes one screen instead of
            // two; returning false leaves the key event unconsumed.
            bottomSheetDialog.setOnKeyListener((dialog1, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        handleClose();
                    }
                }
                return false;
            });
        });

        return dialog;
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {


        // Inflates through TvTextStyler with the activity context stored in onCreate; every screen
        // transaction replaces into tv_main_lyt inside this view.
        return new TvTextStyler().inflateLayout(context,
                inflater, container, R.layout.ot_pc_main_tvfragment);
    }


    //This function takes care of closing the SDK UI.
    public final void handleClose() {

        // Defaults to the preference center name; only screen 0 changes it, and that value also
        // skips the pop and dismiss below.
        String popUpName = "Preference Center - Close"; //Name of the UI being closed.
        if (currentScreen == 0) {
            eventHelper.sendEvent(new ConsentEvent(2), eventListener); //Banner - Close
            popUpName = "Banner - Close";
        }

        // The checks run in order, and screen 1 moves to 0 only after the screen-0 check has
        // passed, as 4 moves to 1 after the screen-1 check, so each call sends one close event.
        // Example: the vendor list opened from the preference center (4) sends event 13 and sets
        // 1.
        if (currentScreen == 1) {
            eventHelper.sendEvent(new ConsentEvent(6), eventListener);//Preference Center - Close
            setCurrentScreen(0);
        }

        if (currentScreen == 3) {
            eventHelper.sendEvent(new ConsentEvent(13), eventListener);//SP VendorList-Close
            setCurrentScreen(0);
        }

        if (currentScreen == 4) {
            eventHelper.sendEvent(new ConsentEvent(13), eventListener);//  VendorList-Close
            setCurrentScreen(1);
        }

        int backStackEntryCount;
        // On the banner nothing is popped or dismissed here; only the banner close event is sent.
        if (!popUpName.equals("Banner - Close")) {

            final FragmentManager childFragmentManager = getChildFragmentManager();
            childFragmentManager.popBackStack();//Used to close one intermediate UI screen.
        }

        // popBackStack is queued, so this count still includes the entry just popped. Example:
        // opened in preference center mode there is one entry, so closing dismisses; banner then
        // preference center gives two, so the pop returns to the banner and the dialog stays.
        backStackEntryCount = getChildFragmentManager().getBackStackEntryCount();
        if (backStackEntryCount <= 1 && !popUpName.equals("Banner - Close")) {

            sendPopupEvent(popUpName);//This will send popUpName as per the required format to the publisher.
            dismiss();//Used to finally dismiss the entire SDK.
        }
    }

    public final void showBanner() {
        setCurrentScreen(0);
        bannerFragment = BannerFragment.newInstance(BANNER, this);
        final FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // Runs after newInstance so the focus index 0 is written into the new banner's arguments.
        setFocusedButton(0);

        fragmentTransaction
                .replace(R.id.tv_main_lyt, bannerFragment)
                .addToBackStack(BANNER)
                .commit();

    }

    public final void setFocusedButton(int n) {

        // Writes the focus index into the banner's arguments only when that bundle exists; other
        // callers write 1 or 2 when leaving the banner.
        if (bannerFragment != null && bannerFragment.getArguments() != null)
            bannerFragment.getArguments().putInt("OT_TV_FOCUSED_BTN", n);
    }

    public final void setupBottomSheet(BottomSheetDialog bottomSheetDialog) {

        // Stretches the sheet to the full display height and expands it; if the sheet view is not
        // found nothing changes.
        bottomSheetLayout = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        if (bottomSheetLayout != null) {
            bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);

            final ViewGroup.LayoutParams layoutParams = bottomSheetLayout.getLayoutParams();

            int windowHeight = getDisplayHeight();
            if (layoutParams != null) {
                // Without layout params the height is left as it was.
                layoutParams.height = windowHeight;
            }
            bottomSheetLayout.setLayoutParams(layoutParams);

            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }


    public void setEventListener(@NonNull final ConsentEventListener eventListener) {
        this.eventListener = eventListener;
    }


//----------------------------------Integration part-----------------------------------

    @Override
    public void onButtonAction(int buttonId) {

        // Each id matches at most one branch; saving actions map to a popup name and a consent
        // event id passed to saveConsentAndClose.
        if (buttonId == 14) {
            saveConsentAndClose("Preference Center - Confirm", 10); //Preference Center - Confirm
        }

        if (buttonId == 11) {
            saveConsentAndClose("Banner - Allow All", 3);//Banner - Allow All
        }

        if (buttonId == 12) {
            saveConsentAndClose("Banner - Reject All", 4);//Banner - Reject All
        }

        if (buttonId == 21) {
            saveConsentAndClose("Preference Center - Allow All", 8);//Preference Center - Allow All
        }

        if (buttonId == 22) {
            saveConsentAndClose("Preference Center - Reject All", 9); //Preference Center - Reject All
        }

        if (buttonId == 13) {
            saveConsentAndClose("Banner - Close", 2); //Banner - Close
        }

        // Button 15 opens the vendor list as screen 3 with no filters and false for
        // selectLegIntTab, and sets banner focus index 2.
        if (buttonId == 15) {
            setCurrentScreen(3);
            setFocusedButton(2);
            showVendorListFragment(null, false);
        }

        if (buttonId == 32) {
            saveConsentAndClose("VendorList - Reject All", 20); //VendorList - Reject All
        }

        if (buttonId == 31) {
            saveConsentAndClose("VendorList - Allow All", 19); //VendorList - Allow All
        }

        if (buttonId == 33) {
            saveConsentAndClose("VendorList - Confirm", 14); //VendorList - Confirm
        }

        // Button 23 closes through handleClose instead of saving consent.
        if (buttonId == 23) {
            handleClose();
        }
    }

    public final void saveConsentAndClose(@NonNull final String popUpName, final int consentEventId) {
        // Consent is saved on a new thread; the event, popup event and dismiss follow at once
        // without waiting for the save to finish.
        final Runnable runnable = () -> {
            OTLogger.debug("OneTrust", "Saving Consent on BG thread");
            sdk.saveConsent(popUpName);
        };

        new Thread(runnable).start();
        eventHelper.sendEvent(new ConsentEvent(consentEventId), eventListener);
        sendPopupEvent(popUpName);
        dismiss();
    }

    public final void sendPopupEvent(@NonNull final String action) {
        // Event id 17 carries the popup name as event data, for example Banner - Allow All after
        // button 11.
        final ConsentEvent consentEvent = new ConsentEvent(17);
        consentEvent.setEventData(action);
        eventHelper.sendEvent(consentEvent, eventListener);
    }

    // -----------------------------------Listener implementation-----------------------------------

    @Override
    public void showVendorList(Map<String, String> vendorFilters) {
        // Screen 4 makes handleClose return to the preference center; the filters are passed on
        // with true for selectLegIntTab.
        setCurrentScreen(4);
        setFocusedButton(1);
        showVendorListFragment(vendorFilters, true);
    }

    public final void showVendorListFragment(@Nullable final Map<String, String> vendorsFilter, final boolean selectLegIntTab) {
        // Sends event 12 before the vendor list is committed; both callers set currentScreen
        // beforehand.
        eventHelper.sendEvent(new ConsentEvent(12), eventListener);
        final VendorListFragment vendorListFragmentTv = VendorListFragment.newInstance(VENDOR_LIST, eventListener, this, sdk, vendorsFilter, selectLegIntTab);
        final FragmentManager childFragmentManager = getChildFragmentManager();
        final FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();

        fragmentTransaction
                .replace(R.id.tv_main_lyt, vendorListFragmentTv)
                .addToBackStack(VENDOR_LIST)
                .commit();

    }

    @Override
    public void onPreferenceCenterRequested() {
        // Sends event 5, shows the preference center, then sets banner focus index 1.
        eventHelper.sendEvent(new ConsentEvent(5), eventListener);
        showPreferenceCenter();
        setFocusedButton(1);
    }
}
