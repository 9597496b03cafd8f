package org.talrelix.util

import java.security.KeyFactory
import java.security.PrivateKey
import java.security.spec.PKCS8EncodedKeySpec

object PubkeyUtils {
    /** A PKCS#8-encoded private key of the given algorithm ("RSA", "DSA", "EC" ...). */
    @JvmStatic
    fun decodePrivate(encoded: ByteArray?, keyType: String): PrivateKey {
        return KeyFactory.getInstance(keyType).generatePrivate(PKCS8EncodedKeySpec(encoded))
    }
}
