/*
 * Turns a base64 Widevine PSSH box into PsshInfo. It decodes the box, reads protobuf field 4 of
 * its payload as another base64 string, and splits the decoded text at a semicolon. The first key
 * id supplies the key id and the counter. Any failure is logged and returns null.
 */
package com.solroria.adinsertion.exoplayer

import android.util.Base64
import com.google.protobuf.ByteString
import com.google.protobuf.UnknownFieldSet
import com.solroria.androidadinsertion.model.PsshInfo
import java.io.ByteArrayInputStream
import java.nio.channels.Channels
import java.util.UUID
import java.util.regex.Pattern
import org.mp4parser.IsoFile
import org.mp4parser.boxes.iso23001.part7.ProtectionSystemSpecificHeaderBox
import timber.log.Timber

internal class PsshParser {

    companion object {
        fun getWidevinePSSH(base64String: String): PsshInfo? {
            return try {
                // Rejection needs both conditions, so a string of 100 characters or fewer is
                // decoded even without the prefix.
                if (!base64String.startsWith("AA") && base64String.length > 100) {
                    Timber.e("This asset does not contain a proper base64Encoded PSSH Box! base64String passed in = %s", base64String)
                    return null
                }

                val packageDecoded = Base64.decode(base64String, Base64.DEFAULT)
                val psshBox = IsoFile(Channels.newChannel(ByteArrayInputStream(packageDecoded))).boxes[0] as ProtectionSystemSpecificHeaderBox
                val parser = UnknownFieldSet.Parser()
                val unknownFieldSet = parser.parseFrom(psshBox.content) as UnknownFieldSet
                val baseToParseField = unknownFieldSet.getField(4)
                val base64DataSet = (baseToParseField.lengthDelimitedList[0] as ByteString).toStringUtf8()
                val keyId: String = (psshBox.keyIds[0] as UUID).toString()

                // The decoded content id has the form "<first>;<second>"
                val pattern = Pattern.compile("(.*);(.*)", Pattern.DOTALL)
                // The first group is greedy, so the split falls at the last semicolon: "a;b;c"
                // gives "a;b" and "c".
                val matcher = pattern.matcher(String(Base64.decode(base64DataSet, Base64.DEFAULT), Charsets.UTF_8))
                // The result of find() is ignored; with no semicolon, group() throws and the catch
                // returns null.
                matcher.find()
                val companyId = matcher.group(1)
                val assetId = matcher.group(2)

                // A UUID string has 36 characters, so this keeps characters 28 to 35, the last 8
                // hex digits.
                val counter = keyId.substring(keyId.length - 8, keyId.length)

                PsshInfo(companyId, assetId, counter, keyId)
            } catch (ex: Exception) {
                Timber.e(ex, """Caught exception "$ex" while attempting to parse WidevinePSSH""")
                null
            }
        }
    }
}
