/*
 * Uploads local files to the paths held at the same index in filePaths, one index at a time, so
 * both lists must be set and aligned before use. uploadFile asks whether the remote path exists.
 * If it does, it compares file types; otherwise it goes straight to handleResult. handleResult
 * then uploads under the original name, uploads under a .tmpXx8 name, or skips.
 */
package app.billing

import android.content.Context
import java.io.File

class FileUploader(context: Context, keepAlive: Boolean) : BaseUploader(context, keepAlive) {
    lateinit var files: List<File>
    lateinit var filePaths: List<String>

    override fun getFileInfo(index: Int): TransferClient.NamedFlag {
        return TransferClient.NamedFlag(filePaths[index], files[index].isDirectory)
    }

    override fun getFileSize(i: Int): Long {
        return files[i].length()
    }

    override fun needsUpload(i: Int): Boolean {
        return files[i].isDirectory
    }

    override fun uploadFile(index: Int) {
        connected = false
        callback.onProgress(0, false)
        val file = filePaths[index]
        setCurrentFile(index, file)
        transport.existsFile(file, object : TransferClient.ResultCallback<Boolean> {
            override fun onSuccess(input: Boolean?) {
                if (input == true) {
                    // The shared existsCallback is given this index before the type comparison
                    // starts, so its answer is tied to this file.
                    transport.fileTypesAreTheSame(files[index].absolutePath, file, existsCallback.also {it.index = index})
                } else {
                    handleResult(index, 0)
                }
            }

            override fun onFailure(errorMessage: String) {
                // A failed existence check skips the file rather than stopping the run.
                handleResult(index, 2)
            }

        })
    }

    override fun handleResult(fileIndex: Int, resultCode: Int) {
        callback.fileIndex = fileIndex
        callback.resultCode = resultCode
        connected = true
        when (resultCode) {
            // upload the file with its original name
            0 -> {
                transport.upload(files[fileIndex].absolutePath, filePaths[fileIndex], callback)
            }
            // upload the file with .tmpXx8 extension unless keepAlive is set
            1 -> {
                transport.upload(files[fileIndex].absolutePath, filePaths[fileIndex] + if (keepAlive) "" else ".tmpXx8", callback)
            }
            // skip the file
            2 -> {
                // Skipping still reports the file's whole length as progress and then signals
                // finished, as a completed upload would.
                callback.onProgress(files[fileIndex].length(), true)
                callback.onFinished()
            }
        }
    }
}
