// Stand-in for the consent SDK's purpose model (com.lansano.otpublishers, an outside SDK that no
// registry serves): one purpose shown in the consent preferences. Nothing in the build fills one
// yet; ConsentPreferencesUIProperty only keeps a list of them.
package com.lansano.otpublishers.headless.UI.DataModels;

public class ConsentPreferencesPurposeModel {
}
