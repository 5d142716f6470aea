/*
 * Extracts a PsshInfo from a base64-encoded PSSH box. The decoded bytes are parsed as an ISO box,
 * and the box payload is read as a schemaless protobuf. Field 4 of that protobuf is itself base64
 * text, and its decoded string holds semicolon-separated values. Any exception along the way is
 * logged and the method returns null.
 */
package com.solroria.main.drm

import android.util.Base64
import com.google.protobuf.ByteString
import com.google.protobuf.CodedInputStream
import com.google.protobuf.WireFormat
import com.solroria.main.model.PsshInfo
import java.io.ByteArrayInputStream
import java.nio.channels.Channels
import kotlin.text.Charsets
import org.mp4parser.IsoFile
import org.mp4parser.boxes.iso23001.part7.ProtectionSystemSpecificHeaderBox
import timber.log.Timber

class PsshParser {

    companion object {

        /**
         * The first length-delimited value of a field of a schemaless protobuf message (what
         * UnknownFieldSet gave; protobuf-javalite has no UnknownFieldSet). Throws when the field
         * is absent.
         */
        private fun lengthDelimitedField(bytes: ByteArray, field: Int): ByteString {
            val input = CodedInputStream.newInstance(bytes)
            while (true) {
                val tag = input.readTag()
                if (tag == 0) throw IndexOutOfBoundsException("No protobuf field $field")
                if (WireFormat.getTagFieldNumber(tag) == field && WireFormat.getTagWireType(tag) == WireFormat.WIRETYPE_LENGTH_DELIMITED) {
                    return input.readBytes()
                }
                input.skipField(tag)
            }
        }

        // ************************************
        // region STATIC METHODS
        // ************************************

        fun getWidevinePSSH(base64String: String): PsshInfo? {
            try {
                if (!base64String.startsWith("AA") && base64String.length > 100) {
                    Timber.e("This asset does not contain a proper base64Encoded PSSH Box! base64String passed in = %s",
                        base64String)
                    return null
                }
                val pssh = Base64.decode(base64String, Base64.DEFAULT)

                val ic = Channels.newChannel(ByteArrayInputStream(pssh))
                val parsedFile = IsoFile(ic)
                // Only the first top-level box is used; if it is not a PSSH box, the cast throws
                // and the method returns null.
                val psshBox = parsedFile.boxes[0] as ProtectionSystemSpecificHeaderBox
                val psshContentFromBuilder = lengthDelimitedField(psshBox.content, 4).toStringUtf8()
                val keyId: String = psshBox.keyIds[0].toString()
                val decodedPssh = String(Base64.decode(psshContentFromBuilder, Base64.DEFAULT), Charsets.UTF_8)
                val strings = decodedPssh.split(";")
                // The first two semicolon-separated parts become the leading fields, followed by
                // the last eight characters of the first key ID and the full key ID; if there are
                // fewer than two parts or the key ID is shorter than eight characters, the call
                // throws and null is returned.
                return PsshInfo(strings[0], strings[1], keyId.substring(keyId.length - 8, keyId.length), keyId)

            } catch (e: Exception) {
                Timber.e(e, "Caught exception \"$e\" while attempting to parse WidevinePSSH")
            }
            return null
        }

    }

}
