package app.billing

import java.io.Serializable

/**
 * All fields default to empty strings, so an instance can be built with no arguments.
 */
class Credentials2(var privateName: String = "", var privatePart: String = "",var publicName: String = "",
                   var publicPart: String = "",var passPhrase: String = "") : Serializable{
}
