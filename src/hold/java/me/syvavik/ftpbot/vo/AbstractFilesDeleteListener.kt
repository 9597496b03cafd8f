/*
 * Base for file-delete listeners that implements the FilesDeleteListener interface and carries a
 * download dialog, fragment and activity, each null until assigned.
 */
package me.syvavik.ftpbot.vo

import app.core.files.ops.listeners.FilesDeleteListener

import android.app.Activity

import androidx.fragment.app.Fragment

import me.syvavik.ftpbot.dialogs.DownloadDialog

abstract class AbstractFilesDeleteListener : FilesDeleteListener {
    var downloadDialog: DownloadDialog? = null
    var fragment: Fragment? = null
    var activity: Activity? = null
}
