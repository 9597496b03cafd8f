package app.model2

import android.content.Context
import app.common.HostsRepository

/**
 * Keeps a parsed host list as the process-wide model. A model already in memory is replaced only
 * when overwrite is set, so an imported file does not take the place of the loaded hosts.
 */
class IdentityModelSaver {
    @JvmOverloads
    fun saveModels(context: Context, model: GroupList, overwrite: Boolean = false) {
        synchronized(HostsRepository) {
            if (overwrite || HostsRepository.cachedModel == null) {
                HostsRepository.cachedModel = model
            }
        }
    }
}
