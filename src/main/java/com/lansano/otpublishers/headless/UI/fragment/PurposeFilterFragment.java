/*
 * Shows a bottom sheet that lists purposes as filter choices and reports the chosen filters back
 * to a caller. A caller builds it with newInstance, then supplies the SDK through setSdk and a
 * FilterAppliedListener through setListener before showing it. onCreateView inflates the layout,
 * loads styling from the SDK for the current theme mode, hands the filter map to the list adapter
 * and styles the cancel text, divider and apply button. Pressing apply, or the adapter calling
 * a(1), passes the adapter's map to the listener and closes the sheet.
 */
package com.lansano.otpublishers.headless.UI.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration;
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import com.lansano.otpublishers.headless.R;
import com.lansano.otpublishers.headless.UI.UIProperty.x;
import com.lansano.otpublishers.headless.UI.UIProperty.z;

import java.util.Map;

/**
 * Bottom sheet that shows the purpose list used as a filter.
 */
public class PurposeFilterFragment extends BottomSheetDialogFragment implements com.lansano.otpublishers.headless.UI.adapter.e.a, View.OnClickListener, com.lansano.otpublishers.headless.UI.a{

    /**
     * Set only through setSdk and never read from the arguments bundle, so it must be assigned
     * before onCreate runs, or the sheet dismisses itself.
     */
    public OTPublishersHeadlessSDK sdk;

    public TextView cancelText;
    public View cancelDivider;
    public Button applyButton;

    public com.lansano.otpublishers.headless.UI.adapter.e filterAdapter;

    public RelativeLayout filterLayout, footerLayout;

    public RecyclerView  filterList;
    public Context context;
    /**
     * Handed to the adapter when it is built in onCreateView, so a later setFilterMap call does
     * not reach an adapter that already exists.
     */
    public Map<String, String> filterMap;
    public x uiProperties;
    /**
     * Must be set before apply is pressed, because applyFilter calls it without a check.
     */
    public FilterAppliedListener listener;

    public com.lansano.otpublishers.headless.UI.mobiledatautils.c dialogUtils;
    /**
     * Stays null until the dialog's show listener assigns it, so onConfigurationChanged relies on
     * the sheet having been shown.
     */
    public BottomSheetDialog bottomSheetDialog;
    public int themeMode;
    public OTConfiguration otConfiguration;

    public interface FilterAppliedListener {
        void onFilterApplied(@NonNull Map<String, String> map);
    }

    @NonNull
    public static PurposeFilterFragment newInstance(@NonNull String fragmentTag,
                                             @NonNull Map<String,String> filterMap, @Nullable OTConfiguration otConfiguration) {
        PurposeFilterFragment mFragment = new PurposeFilterFragment();
        Bundle mBundle = new Bundle();
        // Only the tag goes into the arguments bundle. The filter map and configuration are plain
        // fields that outlive a configuration change only because onCreate calls
        // setRetainInstance(true).
        mBundle.putString("FRAGMENT_TAG", fragmentTag);
        mFragment.setArguments(mBundle);
        mFragment.setFilterMap(filterMap);
        mFragment.setOtConfiguration(otConfiguration);
        return mFragment;
    }

    public final void setFilterMap(@NonNull Map<String, String> filterMap) {
        this.filterMap = filterMap;
    }

    public final void applyUiProperties() {
        if (uiProperties == null) return;
        applyBackgroundColors();

        z txtProp = uiProperties.g();
        applyTextProperties(cancelText, txtProp);

        com.lansano.otpublishers.headless.UI.UIProperty.c btnProp = uiProperties.b();
        // The divider colour is parsed and applied only when d.d returns false for k(); otherwise
        // the layout's own colour stays.
        if (!com.lansano.otpublishers.headless.Internal.d.d(uiProperties.k())) {
            cancelDivider.setBackgroundColor(Color.parseColor(uiProperties.k()));
        }

        applyButtonProperties(applyButton, btnProp);

    }

    public final void applyBackgroundColors() {
        // d() is parsed without a guard, so it must be a string Color.parseColor accepts, such as
        // "#FFFFFF", or this throws IllegalArgumentException.
        filterLayout.setBackgroundColor(Color.parseColor(uiProperties.d()));
        footerLayout.setBackgroundColor(Color.parseColor(uiProperties.d()));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both views share this listener through setClickListeners, so the view id decides which
        // action runs.
        if (id == R.id.btn_apply_filter) {
            applyFilter();
        } else if (id == R.id.ot_cancel_filter) {
            dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        dialogUtils.a(context, bottomSheetDialog);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeping the instance across configuration changes is what preserves sdk, filterMap,
        // listener and otConfiguration, since none of them is saved in the bundle.
        setRetainInstance(true);

        // Close when no SDK instance was set
        if (null == sdk) {
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.setOnShowListener(shownDialog -> {
            // BottomSheetDialogFragment builds a BottomSheetDialog, so the cast holds; the
            // reference is kept for onConfigurationChanged.
            bottomSheetDialog = (BottomSheetDialog) shownDialog;
            // dialogUtils is created in onCreateView, which has run by the time the dialog is
            // shown, so it is not null here.
            dialogUtils.a(context, bottomSheetDialog);

            // With cancelling turned off, back presses and outside touches do not close the sheet
            // on their own; only the key listener below, cancel or apply do.
            bottomSheetDialog.setCancelable(false);
            bottomSheetDialog.setCanceledOnTouchOutside(false);

            bottomSheetDialog.setOnKeyListener((keyDialog, keyCode, event) -> {

                if(com.lansano.otpublishers.headless.UI.mobiledatautils.c.a(keyCode, event)) {
                    dismiss();
                }

                // Returning false leaves the key event to the dialog's normal handling even after
                // dismiss is called.
                return false;
            });

        });
        return dialog;
    }

    /**
     * This method returns view
     * @param inflater setting up the layout to the fragment
     * @param container ViewGroup
     * @param savedInstanceState Bundle
     * @return view
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        dialogUtils = new com.lansano.otpublishers.headless.UI.mobiledatautils.c();

        View view = new com.lansano.otpublishers.headless.UI.Helper.c().a(context, inflater, container, R.layout.fragment_ot_purpose_list);
        
        // The theme mode must be known before the SDK styling is loaded, because
        // vlListUIProperty.a receives it.
        themeMode = com.lansano.otpublishers.headless.UI.Helper.c.a(context, otConfiguration);

        com.lansano.otpublishers.headless.UI.mobiledatautils.i vlListUIProperty = new com.lansano.otpublishers.headless.UI.mobiledatautils.i();
        vlListUIProperty.a(context, themeMode, sdk);

        // Views must be bound before the adapter is attached and before applyUiProperties, which
        // both use these fields.
        bindViews(view);
        setClickListeners();

        uiProperties = vlListUIProperty.b();

        // Passing this registers the fragment for the adapter's callbacks a(int) and a(Map).
        filterAdapter = new com.lansano.otpublishers.headless.UI.adapter.e(
                new com.lansano.otpublishers.headless.UI.Helper.c().a(vlListUIProperty.a()), filterMap,
                uiProperties,
                otConfiguration,
                this);
        filterList.setAdapter(filterAdapter);
        applyUiProperties();

        return view;
    }

    public final void setClickListeners() {
        applyButton.setOnClickListener(this);
        cancelText.setOnClickListener(this);
    }

    /**
     * This method is to bindViews the view.
     * @param view View
     */
    public final void bindViews(@NonNull final View view) {

        filterList = view.findViewById(R.id.filter_list);
        // Tells the RecyclerView its size does not depend on the adapter's contents, so item
        // changes do not trigger a full relayout.
        filterList.setHasFixedSize(true);
        LinearLayoutManager llmFilterList = new LinearLayoutManager(getActivity());
        filterList.setLayoutManager(llmFilterList);

        cancelText = view.findViewById(R.id.ot_cancel_filter);
        footerLayout = view.findViewById(R.id.footer_layout);
        applyButton = view.findViewById(R.id.btn_apply_filter);

        footerLayout = view.findViewById(R.id.footer_layout);
        filterLayout = view.findViewById(R.id.filter_layout);
        cancelDivider = view.findViewById(R.id.cancel_divider);

    }

    public final void applyTextProperties(@NonNull TextView textView, @NonNull z textProperties) {

        textView.setText(textProperties.c());

        // Apply common text properties
        com.lansano.otpublishers.headless.UI.UIProperty.h fontProperty = textProperties.a();
        new com.lansano.otpublishers.headless.UI.Helper.c().a(textView, fontProperty, otConfiguration);

        // Apply text size
        if (!com.lansano.otpublishers.headless.Internal.d.d(fontProperty.b())) {
            // setTextSize(float) reads the value in scaled pixels, so "14" gives 14sp.
            textView.setTextSize(Float.parseFloat(fontProperty.b()));
        }

        // Apply color if present
        if (!com.lansano.otpublishers.headless.Internal.d.d(textProperties.e())) {
            textView.setTextColor(Color.parseColor(textProperties.e()));
        }

        // Apply text alignment if present
        if (!com.lansano.otpublishers.headless.Internal.d.d(textProperties.d())) {
            // The string must be an integer View text-alignment constant; for example, "4" becomes
            // TEXT_ALIGNMENT_CENTER.
            textView.setTextAlignment(Integer.parseInt(textProperties.d()));
        }
    }

    public final void applyButtonProperties(@NonNull Button button, @NonNull com.lansano.otpublishers.headless.UI.UIProperty.c btnProp) {
        button.setText(btnProp.i());

        com.lansano.otpublishers.headless.UI.UIProperty.h fontProperty = btnProp.g();
        new com.lansano.otpublishers.headless.UI.Helper.c().a(button, fontProperty, otConfiguration);

        if (!com.lansano.otpublishers.headless.Internal.d.d(fontProperty.b())) {
            button.setTextSize(Float.parseFloat(fontProperty.b()));
        }
        if (!com.lansano.otpublishers.headless.Internal.d.d(btnProp.j())) {
            button.setTextColor(Color.parseColor(btnProp.j()));
        }

        com.lansano.otpublishers.headless.UI.Helper.c.a(context, button, btnProp, btnProp.a(),
                btnProp.b());
    }

    public void applyFilter() {
        // The adapter's map, not filterMap, is sent, so the listener gets the adapter's current
        // selections.
        listener.onFilterApplied(filterAdapter.a());
        dismiss();
    }

    @Override
    public void a(int actionType) {
        // Only action type 1 does anything; any other value is ignored.
        switch (actionType) {
            case 1:
                applyFilter();
                break;
        }
    }

    public void setOtConfiguration(@Nullable OTConfiguration otConfiguration) {
        this.otConfiguration = otConfiguration;
    }

    public void setSdk(@NonNull OTPublishersHeadlessSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public void a(@NonNull Map<String, String> filters) {
        // This replaces the field only. The adapter built in onCreateView keeps the map it was
        // given then.
        setFilterMap(filters);
    }

    public void setListener(FilterAppliedListener listener) {
        this.listener = listener;
    }
}
