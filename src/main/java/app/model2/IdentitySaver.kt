package app.model2

import android.content.Context
import app.identity.Identity
import app.identity.IdentityStore

/**
 * Keeps a parsed identity list as the process-wide list of IdentityStore. A list already in memory
 * is replaced only when overwrite is set.
 */
class IdentitySaver {
    @JvmOverloads
    fun saveIdentities(context: Context, identities: MutableList<Identity>?, overwrite: Boolean = false) {
        if (identities == null) {
            return
        }
        synchronized(IdentityStore.Instance) {
            if (overwrite || IdentityStore.Instance.identities == null) {
                IdentityStore.Instance.identities = identities
            }
        }
    }
}
