/*
 * Base for download listeners that extends FilesDownloadListener through its no-argument
 * constructor and carries a download dialog, fragment and activity, each null until assigned.
 */
package me.syvavik.ftpbot.vo

import app.core.files.ops.listeners.FilesDownloadListener

import android.app.Activity

import androidx.fragment.app.Fragment

import me.syvavik.ftpbot.dialogs.DownloadDialog

abstract class AbstractFilesDownloadListener : FilesDownloadListener() {
    var downloadDialog: DownloadDialog? = null
    var fragment: Fragment? = null
    var activity: Activity? = null
}
