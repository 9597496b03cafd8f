/*
 * Builds a progress dialog for a batch of file downloads that cannot be closed with back or an
 * outside tap, inflated from dialog_progress_editor with a theme chosen from the "AppTheme" value.
 * Callers set the byte total with setSumSize, then per file call setTexts and then setProgress
 * repeatedly. setProgress moves the bar in bytes and posts a label of two b_2.a strings joined by
 * a slash to the main looper. The file-exists text, the replace and skip buttons and the always-do
 * checkbox are shown or hidden as one group, and the caller supplies their click listeners.
 * getSaveInfo and setRestoredValues carry the texts, bar maximum and group visibility into a
 * LoadSaveInfo and back.
 */
package me.syvavik.ftpbot.dialogs;

import a.c.a.e.r.a_2;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import c.w.g0;

import k.a.a.o.b_2;

import me.syvavik.common.logger.Logger;
import com.alsarex.adminhands.R;
import me.syvavik.ftpbot.vo.LoadSaveInfo;

public class DownloadDialog extends AlertDialog {
    public Context mContext;
    public TextView mText1;
    public TextView mText2;
    public ProgressBar mProgress;
    public Button mButtonCancel;
    public TextView mTextViewProgress;
    public TextView mFileExistsTest;
    public Button mReplaceButton;
    public Button mSkipButton;
    public CheckBox mAlwaysDoCheckBox;

    /**
     * Byte total last given to setSumSize; setProgress formats it as the right side of the label.
     */
    public long mMaxFilesSize;
    /**
     * Format resource used by setTexts, filled with the 1-based file number and the size.
     */
    public int mTextRes;

    public DownloadDialog(final Context context, int textRes, final a_2 cancellableProgressListener) {
        super(context);
        mContext = context;
        // With cancelling off, the cancel button is the only control here that closes the dialog.
        setCancelable(false);

        LayoutInflater factory = LayoutInflater.from(new ContextThemeWrapper(mContext, getStyleId()));
        final View dialogView = factory.inflate(R.layout.dialog_progress_editor, null);

        mText1 = (TextView) dialogView.findViewById(R.id.text1);
        mText2 = (TextView) dialogView.findViewById(R.id.text2);
        mButtonCancel = (Button) dialogView.findViewById(R.id.button_cancel);
        mButtonCancel.setOnClickListener(v -> {
            // The listener may be null; the dialog is dismissed either way.
            if (cancellableProgressListener != null) {
                cancellableProgressListener.a();
            }
            dismiss();
        });
        mTextViewProgress = (TextView) dialogView.findViewById(R.id.textViewProgress);
        mProgress = (ProgressBar) dialogView.findViewById(R.id.progress);
        // The bar stays indeterminate until setSumSize or setProgress sets it determinate.
        mProgress.setIndeterminate(true);

        mFileExistsTest = (TextView) dialogView.findViewById(R.id.fileExistsText);
        mReplaceButton = (Button) dialogView.findViewById(R.id.replaceButton);
        mSkipButton = (Button) dialogView.findViewById(R.id.skipButton);
        mAlwaysDoCheckBox = (CheckBox) dialogView.findViewById(R.id.alwaysDoCheckBox);

        mTextRes = textRes;
        setView(dialogView);
    }

    private int getStyleId() {
        // g0.c is called twice with the same arguments; a null result here or any value other than
        // "AppThemeLight" below gives AppTheme.
        if (g0.c(mContext, "AppTheme") == null) {
            return R.style.AppTheme;
        }

        String theme = g0.c(mContext, "AppTheme");
        if (theme != null && theme.equals("AppThemeLight")) {
            return R.style.LightAlertDialogStyle;
        }
        return R.style.AppTheme;
    }

    private void setVisibilityReplaceSkipElements(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        mFileExistsTest.setVisibility(visibility);
        mReplaceButton.setVisibility(visibility);
        mSkipButton.setVisibility(visibility);
        mAlwaysDoCheckBox.setVisibility(visibility);
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (IllegalArgumentException | NullPointerException | IllegalStateException e) {
            Logger.debug("Already dismissed: " + e);
        }
    }

    public void setSumSize(long size) {
        mMaxFilesSize = size;
        // The bar counts single bytes, so the maximum equals the total: 2500 bytes gives a maximum
        // of 2500, matching the plain int cast in setProgress.
        int fsize = (int) Math.ceil(((float) size));
        mProgress.setIndeterminate(false);
        mProgress.setMax(fsize);
        mProgress.setProgress(0);
    }

    public void setTexts(int number, String fileName, long size) {
        // number is treated as 0-based: passing 0 shows file 1.
        mText1.setText(mContext.getString(mTextRes, number + 1, size));
        mText2.setText(fileName);
    }

    public void setProgress(final long size, final boolean toggle) {
        mProgress.setIndeterminate(false);
        // The bar is updated on the calling thread; only the label below is posted to the main
        // looper.
        mProgress.setProgress((int) size);

        final String cleanSize = b_2.a(size);
        final String cleanMaxSize = b_2.a(mMaxFilesSize);
        new Handler(Looper.getMainLooper()).post(() -> {
            // toggle replaces the byte label with the please_wait string.
            if (toggle) {
                mTextViewProgress.setText(R.string.please_wait);
            } else {
                mTextViewProgress.setText(cleanSize + "/" + cleanMaxSize);
            }
        });
    }

    public void setOnReplaceClickListener(View.OnClickListener l) {
        mReplaceButton.setOnClickListener(l);
    }

    public void setOnSkipClickListener(View.OnClickListener l) {
        mSkipButton.setOnClickListener(l);
    }

    public void setOnAlwaysDoToggledListener(View.OnClickListener l) {
        mAlwaysDoCheckBox.setOnClickListener(l);
    }

    public void showReplaceSkipElements() {
        setVisibilityReplaceSkipElements(true);
    }

    public void hideReplaceSkipElements() {
        setVisibilityReplaceSkipElements(false);
    }

    public LoadSaveInfo getSaveInfo() {
        return new LoadSaveInfo(
                mText1.getText().toString(),
                mText2.getText().toString(),
                mProgress.getMax(),
                mFileExistsTest.getVisibility() == View.VISIBLE
        );
    }

    public void setRestoredValues(LoadSaveInfo info) {
        mText1.setText(info.getText1());
        mText2.setText(info.getText2());
        // The stored maximum is already in bytes here, so it goes back into setSumSize unchanged.
        setSumSize(info.getMaxFileSizes());
        setVisibilityReplaceSkipElements(info.getReplaceVisibility());
    }
}
