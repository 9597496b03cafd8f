/*
 * Holds five strings in a Serializable object; each is a public JVM field that defaults to empty
 * and also has a setter method that only assigns it.
 */
package app.billing

import java.io.Serializable

class Credentials2(@JvmField var privateName: String = "", @JvmField var privatePart: String = "", @JvmField var publicName: String = "",
                   @JvmField var publicPart: String = "", @JvmField var passPhrase: String = "") : Serializable{
    fun setPrivateName(value: String) { privateName = value }
    fun setPrivatePart(value: String) { privatePart = value }
    fun setPublicName(value: String) { publicName = value }
    fun setPublicPart(value: String) { publicPart = value }
    fun setPassPhrase(value: String) { passPhrase = value }
}
