/*
 * Returns the MD5 digest of a string's bytes as 32 lowercase hex characters.
 */
package pis.android.rssplayer.androidtv.utils

import java.security.MessageDigest

object Md5Helper {
    fun toMd5(input: String): String {
        val digest = MessageDigest.getInstance("MD5")
        digest.update(input.toByteArray())
        val messageDigest = digest.digest()

        // Create Hex String
        val hexString = StringBuilder()
        for (aMessageDigest in messageDigest) {
                // "%02X" pads each byte to two digits, so 0x0A gives "0A".
                hexString.append(String.format("%02X", aMessageDigest))
        }
        return hexString.toString().toLowerCase()
    }
}
