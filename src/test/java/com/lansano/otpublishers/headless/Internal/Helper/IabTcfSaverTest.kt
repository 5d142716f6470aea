/*
 * Tests IabTcfSaver. saveTcString takes a decoded consent record and writes its fields to default
 * shared preferences under IABTCF_ keys. It also builds per-purpose JSON maps in
 * saver.userPreferences. getDigitAt reads a digit at a one-based position and gives 0 past the end
 * or for a null string.
 */
package com.lansano.otpublishers.headless.Internal.Helper

import android.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IabTcfSaverTest {

    @Test
    fun savesDecodedRecordAsIabKeysAndPurposeMaps() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val saver = IabTcfSaver(context)
        saver.saveTcString(JSONObject("""{"cmpId":7,"gdprApplies":true,"tcString":"CPx",
            "purpose":{"consents":"11010","legitimateInterests":"01"},
            "publisher":{"restrictions":{"3":"012"}}}"""))

        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        assertEquals(7, prefs.getInt("IABTCF_CmpSdkID", -1))
        // The boolean gdprApplies is stored as the integer 1.
        assertEquals(1, prefs.getInt("IABTCF_gdprApplies", -1))
        assertEquals("11010", prefs.getString("IABTCF_PurposeConsents", null))
        // Each publisher restriction is stored under a key ending with its purpose number, here 3.
        assertEquals("012", prefs.getString("IABTCF_PublisherRestrictions3", null))

        val consentable = JSONObject(saver.userPreferences.b().getString("OTT_IAB_CONSENTABLE_PURPOSES", "{}")!!)
        val purposes = consentable.getJSONObject("purposes")
        // Positions 1 to 5 of "11010" give 1, 1, 0, 1, 0. Purpose 6 is past the string's end and
        // gets 0.
        assertEquals(listOf(1, 1, 0, 1, 0, 0), (1..6).map { purposes.getInt(it.toString()) })
        // Legitimate interests are read from position 2: "01" gives 2 -> 1, and no key "1".
        val legInt = consentable.getJSONObject("purposeLegitimateInterests")
        assertEquals(1, legInt.getInt("2"))
        assertEquals(false, legInt.has("1"))
    }

    @Test
    fun readsDigitsOneBasedAndZeroOutsideTheString() {
        val saver = IabTcfSaver(ApplicationProvider.getApplicationContext())
        // Position 3 of "1011" is its third character, '1'.
        assertEquals(1, saver.getDigitAt("1011", 3, 4))
        // Position 5 is past the four-character string, so the result is 0.
        assertEquals(0, saver.getDigitAt("1011", 5, 4))
        // A null string also gives 0 rather than failing.
        assertEquals(0, saver.getDigitAt(null, 1, 4))
    }
}
