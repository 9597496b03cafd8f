/*
 * A non-cancelable transfer progress dialog, inflated from a layout and themed by the AppTheme
 * preference. Callers give the total byte count to setSumSize, then report bytes through
 * setProgress and the current file through setTexts. The bar counts in thousands of bytes so that
 * large totals fit in an Int. showReplaceSkipElements reveals replace and skip controls, whose
 * clicks (wired by initButtonsClickListeners) hide them again and report through a
 * ConnectionCallback. The cancel button sets the terminal manager's loading state to 5 and
 * dismisses the dialog.
 */
package me.syvavik.ftpbot.dialogs

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView

import app.transfer.listener.ConnectionCallback
import app.transfer.listener.Marker
import app.ui.hosts.FtpHolderCallback

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper

import app.util3.DialogHelper

import app.action.ui.FileListAdapter

import kotlin.math.ceil

import me.syvavik.common.logger.Logger
import com.alsarex.adminhands.R

import org.talrelix.service.TerminalManager

/**
 * mTextRes must be a format string that takes the 1-based current index and the total.
 * cancelListener must be an FtpHolderCallback, or the cancel click throws ClassCastException.
 */
class LoadDialog(context: Context, private var mTextRes: Int, cancelListener: Marker) :
    AlertDialog(context) {
    /**
     * The total byte count from setSumSize, shown as the denominator of the progress text; it
     * stays 0 until set.
     */
    private var mMaxFilesSize: Long = 0
    private val mLoadingCountText: TextView
    private val mCurrentFileNameText: TextView
    private val mTextViewProgress: TextView
    private val mProgress: ProgressBar
    private val mFileExistsTest: TextView
    private val mReplaceButton: Button
    private val mSkipButton: Button
    private val mAlwaysDoCheckBox: CheckBox

    init {
        // Back presses and outside taps cannot close the dialog; only the cancel button or a
        // dismiss call can.
        setCancelable(false)
        val view = LayoutInflater.from(ContextThemeWrapper(context, styleId))
            .inflate(R.layout.dialog_progress_editor, null)
        mLoadingCountText = view.findViewById(R.id.loadingCount)
        mCurrentFileNameText = view.findViewById(R.id.currentFileName)
        mTextViewProgress = view.findViewById(R.id.textViewProgress)
        mProgress = view.findViewById(R.id.progress)
        // The bar stays indeterminate until setSumSize or setProgress supplies real numbers.
        mProgress.setIndeterminate(true)
        mFileExistsTest = view.findViewById(R.id.fileExistsText)
        mReplaceButton = view.findViewById(R.id.replaceButton)
        mSkipButton = view.findViewById(R.id.skipButton)
        mAlwaysDoCheckBox = view.findViewById(R.id.alwaysDoCheckBox)
        val cancelButton = view.findViewById<Button>(R.id.button_cancel)
        cancelButton.setOnClickListener {
            // A null terminalManager only skips the state change, and the dialog is still
            // dismissed.
            val terminalManager: TerminalManager? =
                (cancelListener as FtpHolderCallback).fragment.terminalManager
            if (terminalManager != null) {
                terminalManager.loadingStateInfo.setState(5)
            }
            dismiss()
        }
        setView(view)
    }

    private val styleId: Int
        get() {
            // styleId has no backing field and is computed on each read, so init can use it even
            // though it is declared later. A missing preference or any unknown value falls back to
            // AppTheme; only "AppThemeLight" selects the light style.
            return if (DialogHelper.getStringPreference(context, "AppTheme") == null) {
                R.style.AppTheme
            } else {
                when (DialogHelper.getStringPreference(context, "AppTheme")) {
                    "AppTheme" -> R.style.AppTheme
                    "AppThemeLight" -> R.style.LightAlertDialogStyle
                    else -> R.style.AppTheme
                }
            }
        }

    private fun setOnAlwaysDoToggledListener(listener: View.OnClickListener) {
        mAlwaysDoCheckBox.setOnClickListener(listener)
    }

    private fun setOnReplaceClickListener(listener: View.OnClickListener) {
        mReplaceButton.setOnClickListener(listener)
    }

    private fun setOnSkipClickListener(listener: View.OnClickListener) {
        mSkipButton.setOnClickListener(listener)
    }

    private fun setVisibilityReplaceSkipElements(visible: Boolean) {
        val v = if (visible) View.VISIBLE else View.GONE
        mFileExistsTest.visibility = v
        mReplaceButton.visibility = v
        mSkipButton.visibility = v
        mAlwaysDoCheckBox.visibility = v
    }

    /**
     * Catches the exceptions super.dismiss can throw, such as when the window is already gone. A
     * second or late call then only logs.
     */
    override fun dismiss() {
        try {
            super.dismiss()
        } catch (e: IllegalArgumentException) {
            Logger.debug("Already dismissed: $e")
        } catch (e: NullPointerException) {
            Logger.debug("Already dismissed: $e")
        } catch (e: IllegalStateException) {
            Logger.debug("Already dismissed: $e")
        }
    }

    fun hideReplaceSkipElements() {
        setVisibilityReplaceSkipElements(false)
    }

    /**
     * A null callback leaves any earlier listeners in place. Replace calls onFinished and skip
     * calls onError, each after hiding the controls. Every checkbox click calls onStarted without
     * reading whether the box is checked.
     */
    fun initButtonsClickListeners(callback: ConnectionCallback?) {
        callback ?: return
        setOnReplaceClickListener {
            hideReplaceSkipElements()
            callback.onFinished()
        }
        setOnSkipClickListener {
            hideReplaceSkipElements()
            callback.onError()
        }
        setOnAlwaysDoToggledListener {
            callback.onStarted()
        }
    }

    fun setProgress(transferred: Long, isPreparation: Boolean) {
        mProgress.setIndeterminate(false)
        // Works in units of 1000 bytes to match the max set by setSumSize, so 2500000 bytes gives
        // 2500.
        mProgress.progress = (transferred / 1000).toInt()
        val transferredStr = FileListAdapter.formatSize(transferred)
        val sumStr = FileListAdapter.formatSize(mMaxFilesSize)
        // TextView changes must happen on the main thread, so only the text update is posted
        // through the main Looper.
        Handler(Looper.getMainLooper()).post {
            if (isPreparation) {
                mTextViewProgress.setText(R.string.please_wait)
            } else {
                mTextViewProgress.text = "$transferredStr/$sumStr"
            }
        }
    }

    fun setSumSize(size: Long) {
        mMaxFilesSize = size
        // Rounds up so any remainder still counts: 2500 bytes gives ceil(2.5) = 3, while
        // setProgress would show 2500 bytes as 2.
        val sumSize = ceil(size.toFloat() / 1000).toInt()
        mProgress.setIndeterminate(false)
        mProgress.max = sumSize
        // Resets the bar so that a new total starts from empty.
        mProgress.progress = 0
    }

    fun setTexts(currentCount: Int, currentFileName: String?, total: Long) {
        // currentCount is 0-based, so the +1 shows the first file as 1 of total rather than 0.
        mLoadingCountText.text = context.getString(mTextRes, currentCount + 1, total)
        mCurrentFileNameText.text = currentFileName
    }

    fun showReplaceSkipElements() {
        setVisibilityReplaceSkipElements(true)
    }
}
