/*
 * A non-cancelable password prompt, shown through the static helper only when the boolean
 * preference "askPasswordBg" is set. The OK button dismisses it only when the entry matches the
 * stored "password" preference decrypted with decryptWithAndroidId. An empty entry or a mismatch
 * shows a message and keeps it open. A lock view switches the field between masked and plain
 * input, and the field's tag records which state it is in. show() sets the dialog non-cancelable
 * before displaying it, so back presses and outside taps cannot close it.
 */
package me.syvavik.common.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.util.dialog.SimpleDialog;
import app.util3.Crypto;
import app.util3.DialogHelper;

import com.alsarex.adminhands.R;

public class ReloginDialog extends AlertDialog {
    TextView mPasswordText;
    EditText mPasswordEdit;
    View mPasswordEditLock;
    Button mButtonOk;

    /**
     * Returns null when the askPasswordBg preference is off and no dialog is shown, so callers must
     * handle null.
     */
    public static ReloginDialog show(Context context) {
        ReloginDialog dialog = null;
        if (DialogHelper.getBooleanPreference(context, "askPasswordBg")) {
            dialog = new ReloginDialog(context);
            dialog.show();
        }
        return dialog;
    }

    /**
     * Inflates the layout with no parent and sets it as the dialog view. The click listeners below
     * refer to the fields found here, so the view lookups must come first.
     */
    public ReloginDialog(Context context) {
        super(context);

        View view = LayoutInflater.from(context).inflate(R.layout.fragment_relogin, null);
        mPasswordText = (TextView) view.findViewById(R.id.password_text);
        mPasswordEdit = (EditText) view.findViewById(R.id.password_edit);
        mPasswordEditLock = view.findViewById(R.id.password_edit_lock);
        mButtonOk = (Button) view.findViewById(R.id.button_ok);

        setView(view);

        // the tag tells whether the password is currently hidden
        mPasswordEdit.setTag(true);
        mPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPasswordEditLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tag of true means the text is masked. Each click flips both the tag and the
                // input type, so the two stay in step.
                if (!(boolean) mPasswordEdit.getTag()) {
                    mPasswordEdit.setTag(true);
                    mPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    mPasswordEdit.setTag(false);
                    mPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Puts the cursor at the end of the text after the input type changes.
                mPasswordEdit.setSelection(mPasswordEdit.length());
            }
        });

        mButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = mPasswordEdit.getText().toString();
                // An empty entry is rejected before the stored password is decrypted and compared.
                if (password.length() == 0) {
                    SimpleDialog.showMessageResource(getContext(), R.string.relogin_password_empty);
                    return;
                }
                // The entry is compared with the stored password after decryptWithAndroidId. On a
                // mismatch the field is cleared and the dialog stays open.
                if (!password.equals(Crypto.decryptWithAndroidId(getContext(), DialogHelper.getStringPreference(getContext(), "password")))) {
                    SimpleDialog.showMessageResource(getContext(), R.string.relogin_incorrect_password);
                    mPasswordEdit.setText("");
                    return;
                }
                // The only place in this class that closes the dialog, reached only after a
                // matching password.
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // Applied on every show, including the call from the static helper, so this dialog can
        // never be opened as cancelable.
        setCancelable(false);
        super.show();
    }
}
