/*
 * An AlertDialog subclass that only keeps its context and adds nothing.
 */
package me.syvavik.ftpbot.dialogs

import android.app.AlertDialog
import android.content.Context

class OpenDialog(private val mContext: Context) : AlertDialog(mContext)
