/*
 * Reads a consent summary theme JSON object from b0 using the stored Context and copies its
 * background colour, title, description and two button styles into a new m. Keys that are absent
 * are skipped, leaving those parts of m unset.
 */
package com.lansano.otpublishers.headless.UI.UIProperty;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class b {
    public Context a;

    public b(@NonNull Context context) {
        this.a = context;
    }

    @Nullable
    public m a() throws
            JSONException {
        // Stays null when b0 returns no theme, so callers must handle a null result rather than an
        // empty m.
        m summaryUIProperty = null;
        JSONObject consentSummaryTheme = new b0(a).d();

        //Check SUMMARY ui
        if (consentSummaryTheme != null) {
            //Start with summary section
            summaryUIProperty = new m();
            // Checking has before each getter skips missing keys, but a present key holding the
            // wrong type still throws JSONException.
            if (consentSummaryTheme.has("backgroundColor")) {
                summaryUIProperty.a(consentSummaryTheme.getString("backgroundColor"));
            }
            if (consentSummaryTheme.has("consentSummaryTheme")) {
                JSONObject iabDetailsThemeJSON = consentSummaryTheme.getJSONObject("consentSummaryTheme");

                if (iabDetailsThemeJSON.has("title")) {
                    JSONObject titleObj = iabDetailsThemeJSON.getJSONObject("title");
                    // Each lookup builds a fresh b0 from the same Context.
                    summaryUIProperty.b(new b0(a).f(titleObj));
                }

                if (iabDetailsThemeJSON.has("description")) {
                    JSONObject descObj = iabDetailsThemeJSON.getJSONObject("description");
                    summaryUIProperty.a(new b0(a).f(descObj));
                }
            }
            // Buttons are read from the top-level object, not from the nested consentSummaryTheme
            // object.
            if (consentSummaryTheme.has("buttons")) {
                JSONObject btnObject = consentSummaryTheme.getJSONObject("buttons");

                if (btnObject.has("giveConsent")) {
                    JSONObject giveConsentTheme = btnObject.getJSONObject("giveConsent");
                    summaryUIProperty.a(new b0(a).a(giveConsentTheme));
                }

                if (btnObject.has("cancelConsent")) {
                    JSONObject cancelTheme = btnObject.getJSONObject("cancelConsent");
                    summaryUIProperty.b(new b0(a).a(cancelTheme));
                }
            }
        }
        return summaryUIProperty;
    }
}
