package app.billing

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile

class UriUploader(context: Context, keepAlive: Boolean) : BaseUploader(context, keepAlive) {
    lateinit var uris: List<Uri>
    lateinit var fileInfos: List<UploadFileInfo>

    /**
     * The flag comes from the tree document for index 0 and from the single document otherwise; a
     * failure on index 0 gives false.
     */
    override fun getFileInfo(idx: Int): TransferClient.NamedFlag = TransferClient.NamedFlag(fileInfos[idx].name,
        when (idx == 0) {
            true -> try {
                DocumentFile.fromTreeUri(context, uris[idx])!!.isDirectory
            }
            catch (e: Exception) { false }
            false -> !DocumentFile.fromSingleUri(context, uris[idx])!!.isFile
        })

    override fun getFileSize(index: Int): Long = fileInfos[index].size

    /**
     * Upload is needed when the k() check on the local document is false.
     */
    override fun needsUpload(index: Int): Boolean = !DocumentFile.fromSingleUri(context, uris[index])!!.isFile

    override fun uploadFile(index: Int) {
        connected = false
        val name = fileInfos[index].name
        val uri = uris[index]
        // indicate that the file is uploading right now
        callback.onProgress(0, false)
        setCurrentFile(index, name)
        // A missing remote file uploads directly with code 0; an existing one is compared by type
        // first; a failed check skips the file.
        transport.existsFile(name, object : TransferClient.ResultCallback<Boolean> {
            override fun onSuccess(result: Boolean?) {
                when (result == true) {
                    true -> {
                        existsCallback.index = index
                        transport.fileTypesAreTheSame(uri, name, existsCallback)
                    }
                    false -> handleResult(index, 0)
                }
            }

            override fun onFailure(errorMessage: String?) {
                handleResult(index, 2)
            }
        })

    }

    override fun handleResult(index: Int, resultCode: Int) {
        callback.fileIndex = index
        callback.resultCode = resultCode
        connected = true
        val uri = uris[index]
        val name = fileInfos[index].name
        // Code 2 skips the file but still counts its full size; code 1 uploads under a temporary
        // name unless keepAlive is set.
        when (resultCode) {
            2 -> {
                callback.onProgress(fileInfos[index].size, true)
                callback.onFinished()
            }
            0 -> transport.upload(uri, context, name, callback)
            1 -> transport.upload(uri, context, "$name${if (keepAlive) "" else ".tmpXx8"}", callback)
        }
    }
}
