/*
 * Holds a list of VAST ads with their ad-break kind and derives Open Measurement verification
 * parameters from them on demand. The omParams getter walks each ad's inline extensions, takes the
 * first one typed AdVerifications, and turns every verification inside it into an OMParams of
 * script URL, vendor and parameters. Nothing is cached, so each read of omParams rescans the ads
 * and logs its warnings again.
 */
package com.solroria.adinsertion.events

import com.solroria.androidadinsertion.model.AdBreakKind
import com.solroria.androidadinsertion.model.vast.Ad
import com.solroria.androidadinsertion.model.vast.Extension
import com.solroria.androidadinsertion.model.vast.OMParams
import timber.log.Timber

class InitializeAdSessionManagerEvent(private val ads: List<Ad>, val adKind: AdBreakKind) {

    val omParams: List<OMParams>
        get() {
            // Declared outside the loops and reset for each verification, so a null field
            // stays empty.
            var adVendor = ""
            var verificationParameters = ""
            var javaScriptResourceUrl = ""
            val omParams = ArrayList<OMParams>()
            // Worked case: two ads, the first with an AdVerifications extension holding two
            // verifications and the second with none, yield two entries, both from the first ad.
            for (i in ads.indices) {
                if (ads[i].getInLine().extensions.extensionsList.size > 0) {
                    for (y in ads[i].getInLine().extensions.extensionsList.indices) {
                        // Types are matched by exact, case-sensitive string; other extensions are
                        // skipped.
                        if ((ads[i].getInLine().extensions.extensionsList[y] as Extension).type == "AdVerifications") {
                            val adVerifications = (ads[i].getInLine().extensions.extensionsList[y] as Extension).adVerifications
                            // A matching extension must carry a non-null adVerifications value, or
                            // the !! throws and the getter fails.
                            val verifications = adVerifications!!.adVerifications
                            for (verification in verifications) {
                                adVendor = ""
                                verificationParameters = ""
                                javaScriptResourceUrl = ""
                                if (verification.vendor == null) {
                                    Timber.w("Vendor field returned null from xml parse")
                                } else {
                                    adVendor = verification.vendor
                                }
                                if (verification.verificationParameters.cdata == null) {
                                    Timber.w("Cdata for Verification Parameters returned null from xml parse")
                                } else {
                                    verificationParameters = verification.verificationParameters.cdata
                                }
                                if (verification.javaScriptResource.cdata == null) {
                                    Timber.w("Cdata for JavaScript Resource returned null from xml parse ")
                                } else {
                                    javaScriptResourceUrl = verification.javaScriptResource.cdata
                                }

                                // Added even when fields were null, using empty values.
                                omParams.add(OMParams(javaScriptResourceUrl, adVendor, verificationParameters))
                            }
                            // Only the first AdVerifications extension of each ad is read; later
                            // ones in the same ad are ignored.
                            break
                        }
                    }
                }
            }
            // An empty result is only logged; callers still receive the empty list.
            if (omParams.isEmpty()) {
                Timber.w("AdBreak from Vast did not contain AdVerifications info for Open Measurement")
            }
            return omParams
        }
}
