/*
 * Builds an upload progress dialog with the same layout and theme choice, which cannot be closed
 * with back or an outside tap. Callers set the total with setSumSize, then per file call setTexts
 * and then setProgress repeatedly. The bar counts in units of 1000 bytes, while the label posted
 * to the main looper shows the raw byte values. The replace and skip group and its listeners work
 * as in the download dialog. getSaveInfo stores the bar maximum in 1000-byte units, so
 * setRestoredValues scales it back up by 1000 before calling setSumSize.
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

public class UploadDialog extends AlertDialog {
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
     * Raw byte total from setSumSize; only the label uses it, not the bar.
     */
    public long mMaxFilesSize;

    public UploadDialog(final Context context, final a_2 cancellableProgressListener) {
        super(context);
        mContext = context;
        // With cancelling off, only the cancel button closes the dialog.
        setCancelable(false);

        LayoutInflater factory = LayoutInflater.from(new ContextThemeWrapper(mContext, getStyleId()));
        final View dialogView = factory.inflate(R.layout.dialog_progress_editor, null);

        mText1 = (TextView) dialogView.findViewById(R.id.text1);
        mText2 = (TextView) dialogView.findViewById(R.id.text2);
        mButtonCancel = (Button) dialogView.findViewById(R.id.button_cancel);
        mButtonCancel.setOnClickListener(v -> {
            // A null listener is allowed; the dialog is dismissed regardless.
            if (cancellableProgressListener != null) {
                cancellableProgressListener.a();
            }
            dismiss();
        });
        mTextViewProgress = (TextView) dialogView.findViewById(R.id.textViewProgress);
        mProgress = (ProgressBar) dialogView.findViewById(R.id.progress);
        // The bar is determinate from the start, with no total until setSumSize runs.
        mProgress.setIndeterminate(false);

        mFileExistsTest = (TextView) dialogView.findViewById(R.id.fileExistsText);
        mReplaceButton = (Button) dialogView.findViewById(R.id.replaceButton);
        mSkipButton = (Button) dialogView.findViewById(R.id.skipButton);
        mAlwaysDoCheckBox = (CheckBox) dialogView.findViewById(R.id.alwaysDoCheckBox);

        setView(dialogView);
    }

    private int getStyleId() {
        // Any g0.c result other than "AppThemeLight", including null, falls back to AppTheme.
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
        // The progress bar counts in units of 1000 bytes
        int fsize = (int) Math.ceil(((float) size) / 1000);
        mProgress.setIndeterminate(false);
        mProgress.setMax(fsize);
        mProgress.setProgress(0);
    }

    public void setTexts(int number, String fileName, long size) {
        // The file number is shifted from 0-based to 1-based before formatting.
        mText1.setText(mContext.getString(R.string.ftp_uploading, number + 1, size));
        mText2.setText(fileName);
    }

    public void setProgress(final long size, final boolean toggle) {
        mProgress.setIndeterminate(false);
        // Integer division truncates, so with a 2500-byte total, 1999 bytes shows 1 of 3 and 2500
        // bytes shows 2 of 3.
        mProgress.setProgress((int) (size / 1000));

        final String cleanSize = b_2.a(size);
        final String cleanMaxSize = b_2.a(mMaxFilesSize);
        // Only the label is posted to the main looper; the bar calls above run on the caller's
        // thread.
        new Handler(Looper.getMainLooper()).post(() -> {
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
        // Scaling by 1000 undoes the division in setSumSize: a stored 3 becomes 3000, and
        // ceil(3.0) gives 3 again. mMaxFilesSize then holds 3000, so the label total shows the
        // rounded value.
        setSumSize(info.getMaxFileSizes() * 1000);
        setVisibilityReplaceSkipElements(info.getReplaceVisibility());
    }
}
