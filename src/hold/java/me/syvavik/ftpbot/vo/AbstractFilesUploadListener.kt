/*
 * Base for upload listeners that extends FilesUploadListener and carries an upload dialog,
 * fragment and activity, each null until assigned by its user.
 */
package me.syvavik.ftpbot.vo

import app.core.files.ops.listeners.FilesUploadListener

import android.app.Activity

import androidx.fragment.app.Fragment

import me.syvavik.ftpbot.dialogs.UploadDialog

abstract class AbstractFilesUploadListener : FilesUploadListener() {
    var uploadDialog: UploadDialog? = null
    var fragment: Fragment? = null
    var activity: Activity? = null
}
