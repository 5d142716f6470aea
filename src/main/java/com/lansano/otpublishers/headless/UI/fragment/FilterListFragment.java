/*
 * Shows a bottom-sheet dialog in which the user picks filters from a list and then either applies
 * the selection or cancels. A caller builds it with newInstance and must supply the SDK through
 * setSdk before the fragment is created, because onCreate dismisses it otherwise. onCreateView
 * reads the theme, builds the filter UI properties and the adapter through a MobileDataManager,
 * binds the views and styles them. The dialog's show listener then configures the bottom sheet,
 * using the context and dialog helper that onCreateView set. Pressing Apply passes the adapter's
 * selection to the registered FilterApplyListener and closes the dialog; Cancel and the Back key
 * only dismiss it.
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
import com.lansano.otpublishers.headless.UI.UIProperty.ButtonProperty;
import com.lansano.otpublishers.headless.UI.UIProperty.FilterUIProperty;
import com.lansano.otpublishers.headless.UI.UIProperty.FontProperty;
import com.lansano.otpublishers.headless.UI.UIProperty.TextProperty;
import com.lansano.otpublishers.headless.UI.Helper.TvTextStyler;
import com.lansano.otpublishers.headless.UI.adapter.FilterListAdapter;
import com.lansano.otpublishers.headless.UI.mobiledatautils.FilterDialogUtils;
import com.lansano.otpublishers.headless.UI.mobiledatautils.MobileDataManager;
import com.lansano.otpublishers.headless.Internal.OTCommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom sheet dialog for selecting filters in the SDK.
 */
public class FilterListFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Receives the filters selected in this dialog.
     */
    public interface FilterApplyListener {
        /**
         * Delivers the selected filters.
         *
         * @param filters       list of selected filters
         * @param isClearFilter true when no filter is selected
         */
        void onFilterApplied(@NonNull List<String> filters, boolean isClearFilter);
    }

    /**
     * Filters that are preselected when the dialog opens; it starts empty, so a caller that never
     * calls setFilters gets no preselection.
     */
    public @NonNull
    List<String> filters = new ArrayList<>();
    public RecyclerView filterList;
    public TextView cancelFilterText;
    public Button applyButton;
    /**
     * Overwritten in onCreateView by TvTextStyler.getThemeId before any use, so this initial value
     * only matters if it is read earlier.
     */
    public int themeId = 22;

    public @NonNull
    Context context;
    /**
     * Stays null until the dialog is first shown, since only the show listener assigns it.
     */
    public BottomSheetDialog bottomSheetDialog;

    /**
     * Must be set through setSdk before onCreate runs, or the fragment dismisses itself.
     */
    public OTPublishersHeadlessSDK sdk;
    public OTConfiguration otConfig;

    public RelativeLayout footerLayout;
    public FilterApplyListener listener;

    public FilterUIProperty uiProperty;

    public FilterListAdapter filterAdapter;
    public View divider;
    public FilterDialogUtils dialogUtils;
    public RelativeLayout filterLayout;

    /**
     * We use this when opening the dialog.
     * Sets the filters list and the fragment tag, which is useful in finding the
     * fragment when it is already added.
     *
     * @param filters list of current filters
     * @return new instance
     */
    @NonNull
    public static FilterListFragment newInstance(@NonNull String fragmentTag,
                                                 @NonNull List<String> filters, @Nullable OTConfiguration otConfig) {

        final FilterListFragment filterListFragment = new FilterListFragment();

        Bundle bundle = new Bundle();
        bundle.putString("FRAGMENT_TAG", fragmentTag);
        // The tag goes into the arguments Bundle so it is kept with the fragment, while filters
        // and configuration are held in fields that setRetainInstance keeps across configuration
        // changes.
        filterListFragment.setArguments(bundle);
        filterListFragment.setFilters(filters);
        filterListFragment.setOtConfiguration(otConfig);
        return filterListFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // To persist and restore the same data on configuration changes.
        setRetainInstance(true);

        // A null SDK would leave MobileDataManager.initialize in onCreateView without its source,
        // so the fragment closes at once instead.
        if (sdk == null) {
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog mDialog = super.onCreateDialog(savedInstanceState);
        // The bottom sheet can only be configured once the dialog is shown, so the work is
        // deferred to this listener; it relies on context and dialogUtils already being set by
        // onCreateView.
        mDialog.setOnShowListener(dialogInterface -> {
            bottomSheetDialog = (BottomSheetDialog) dialogInterface;

            dialogUtils.configureBottomSheet(context, bottomSheetDialog);

            // Touching outside the sheet or cancelling it is disabled, so only Apply, Cancel and
            // Back close it.
            bottomSheetDialog.setCancelable(false);
            bottomSheetDialog.setCanceledOnTouchOutside(false);

            // This listener is to disable dismissing the dialog
            // when BACK button pressed and just close the dialog at this level
            bottomSheetDialog.setOnKeyListener((dialog, keyCode, event) -> {
                if (FilterDialogUtils.isBackPressed(keyCode, event)) {
                    dismiss();
                }
                // Returning false leaves the key event unconsumed even after dismiss has been
                // called for Back.
                return false;
            });

        });

        return mDialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater dataBindingUtil, ViewGroup container, Bundle savedInstanceState) {
        // Cached for the show listener, onConfigurationChanged and applyButtonProperty, which run
        // later and read this field.
        context = getContext();
        dialogUtils = new FilterDialogUtils();
        // Inflate the layout for this fragment
        themeId = TvTextStyler.getThemeId(context, otConfig);
        final MobileDataManager mobileDataManager = new MobileDataManager();
        // The manager must be initialised with the resolved theme and SDK before
        // getFilterUIProperty and buildFilterList are called on it.
        mobileDataManager.initialize(context, themeId, sdk);
        uiProperty = mobileDataManager.getFilterUIProperty();
        View view = new TvTextStyler().inflateView(context, dataBindingUtil, container, R.layout.fragment_ot_sdk_list_filter);
        bindViews(view);

        // The adapter receives the full filter list and the current selection, so previously
        // chosen entries appear selected; Apply later reads the selection back from the adapter.
        filterAdapter = new FilterListAdapter(mobileDataManager.buildFilterList(mobileDataManager.getFilterSource()), filters, otConfig, mobileDataManager);

        filterList.setAdapter(filterAdapter);

        applyStyles();
        return view;
    }

    public final void applyStyles() {

        if (uiProperty != null) {
            String filterPrimaryColor = uiProperty.getBackgroundColor();
            // The background colour is parsed without an emptiness check, so a non-null uiProperty
            // must carry a colour string that Color.parseColor accepts; the divider colour below
            // is optional.
            filterLayout.setBackgroundColor(Color.parseColor(filterPrimaryColor));
            footerLayout.setBackgroundColor(Color.parseColor(filterPrimaryColor));

            // cancel text style
            TextProperty cancelTextProp = uiProperty.getCancelTextProperty();
            applyTextProperty(cancelFilterText, cancelTextProp);
            ButtonProperty buttonProperty = uiProperty.getApplyButtonProperty();
            applyButtonProperty(applyButton, buttonProperty);

            String dividerColor = uiProperty.getDividerColor();
            if (!OTCommonUtils.isNullOrEmpty(dividerColor)) {
                divider.setBackgroundColor(Color.parseColor(dividerColor));
            }
        }
    }

    public final void setFilters(@NonNull List<String> filters) {
        this.filters = filters;
    }

    /**
     * This will bind the views from XML.
     */
    public final void bindViews(@NonNull View view) {

        filterList = view.findViewById(R.id.filter_list);
        // Fixed size lets the RecyclerView skip re-measuring itself when adapter items change.
        filterList.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        filterList.setLayoutManager(layoutManager);

        cancelFilterText = view.findViewById(R.id.ot_cancel_filter);
        footerLayout = view.findViewById(R.id.footer_layout);
        applyButton = view.findViewById(R.id.btn_apply_filter);

        filterLayout = view.findViewById(R.id.filter_layout);
        divider = view.findViewById(R.id.view1);

        applyButton.setOnClickListener(this);
        cancelFilterText.setOnClickListener(this);
    }

    /**
     * This listener is to deliver the results.
     *
     * @param listener {@link FilterApplyListener}
     */
    public void setListener(@NonNull FilterApplyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_apply_filter) {
            // An empty selection is reported with isClearFilter true, so the caller can treat
            // Apply with nothing chosen as clearing all filters.
            final boolean isClearFilter = filterAdapter.getSelectedFilters().isEmpty();
            // The listener is called without a null check, so setListener has to be called before
            // the user can press Apply.
            listener.onFilterApplied(filterAdapter.getSelectedFilters(), isClearFilter);
            closeFilter();
        } else if (id == R.id.ot_cancel_filter) {
            dismiss();
        }
    }

    /**
     * Apply closes the dialog through this method, while Cancel and Back call dismiss directly.
     */
    public void closeFilter() {
        dismiss();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation or a resize can change the space available to the sheet, so it is configured
        // again with the cached context and dialog.
        dialogUtils.configureBottomSheet(context, bottomSheetDialog);
    }

    public void setOtConfiguration(@Nullable OTConfiguration otConfiguration) {
        this.otConfig = otConfiguration;
    }

    public void setSdk(@NonNull OTPublishersHeadlessSDK sdk) {
        this.sdk = sdk;
    }

    /**
     * Font, size, colour and alignment are each applied only when present, and the text is always
     * set. For example, a font size of "14" becomes 14f, which setTextSize treats as sp.
     */
    public final void applyTextProperty(@NonNull TextView textView, @NonNull TextProperty properties) {
        textView.setText(properties.getText());
        final FontProperty fontProperty = properties.getFontProperty();
        new TvTextStyler().applyFont(textView, fontProperty, otConfig);
        if (!OTCommonUtils.isNullOrEmpty(fontProperty.getFontSize())) {
            textView.setTextSize(Float.parseFloat(fontProperty.getFontSize()));
        }

        if (!OTCommonUtils.isNullOrEmpty(properties.getTextColor())) {
            textView.setTextColor(Color.parseColor(properties.getTextColor()));
        }

        if (!OTCommonUtils.isNullOrEmpty(properties.getTextAlignment())) {
            // The alignment string must hold one of View's TEXT_ALIGNMENT_ integer constants,
            // since it is parsed and passed on unchanged.
            textView.setTextAlignment(Integer.parseInt(properties.getTextAlignment()));
        }
    }

    /**
     * Mirrors applyTextProperty for the Apply button, minus alignment, then hands background and
     * border colours to TvTextStyler.styleButton.
     */
    public final void applyButtonProperty(@NonNull Button button, @NonNull ButtonProperty properties) {
        button.setText(properties.getText());
        final FontProperty buttonFontProperty = properties.getFontProperty();
        new TvTextStyler().applyFont(button, buttonFontProperty, otConfig);
        if (!OTCommonUtils.isNullOrEmpty(buttonFontProperty.getFontSize())) {
            button.setTextSize(Float.parseFloat(buttonFontProperty.getFontSize()));
        }

        if (!OTCommonUtils.isNullOrEmpty(properties.getTextColor())) {
            button.setTextColor(Color.parseColor(properties.getTextColor()));
        }
        // Runs last so the shared button styling is applied after the text, font, size and colour
        // set above.
        TvTextStyler.styleButton(context, button, properties, properties.getBackgroundColor(), properties.getBorderColor());
    }

}
