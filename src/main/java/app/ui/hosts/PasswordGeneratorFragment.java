/*
 * Generates random passwords from a fixed character set, with the length chosen on a seek bar and
 * an option to use only letters and digits. The length and the letters-and-digits choice are kept
 * in shared preferences, so the seek bar, the button and the checkbox each regenerate from the
 * stored values. Each new password fills the text field with the cursor at the end and updates the
 * length title.
 */
package app.ui.hosts;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alsarex.adminhands.R;

import java.security.SecureRandom;
import java.util.Random;

import me.syvavik.common.widgets.HeaderBar;
import com.alsarex.adminhands.preferences.PreferencesHelper;

public class PasswordGeneratorFragment extends Fragment {
    /**
     * Letters and digits come first (62 characters), then symbols. The alphanumeric mode relies on
     * this order because it uses only the prefix.
     */
    private static final String CHARSET =
        "1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ!@#$%^&*(){}[]:;<>,.";

    public TextView lengthTitle;
    public EditText passwordField;
    public HeaderBar headerBar;

    public static final int BASE_LENGTH = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_password_generator, container, false);

        headerBar = rootView.findViewById(com.alsarex.adminhands.R.id.header);
        lengthTitle = rootView.findViewById(R.id.seekbar_title);
        passwordField = rootView.findViewById(R.id.password);
        SeekBar seekBar = rootView.findViewById(com.alsarex.adminhands.R.id.seekbar);
        CheckBox checkBoxAlphaNumeric = rootView.findViewById(R.id.checkBoxAlphaNumericGenerate);
        Button generateButton = rootView.findViewById(R.id.buttonGeneratePassword);
        ImageView copyButton = rootView.findViewById(R.id.copy);

        copyButton.setOnClickListener(new CopyPasswordListener(this));

        // the seek bar starts at the minimum length of 6
        int baseLength = PreferencesHelper.getGeneratorLengthString(getActivity());
        // A stored length below 6 is rewritten as 6, so the seek progress, which is length minus
        // 6, is never negative.
        if (baseLength < 6) {
            PreferenceManager.getDefaultSharedPreferences(getActivity())
                .edit()
                .putInt("generator_length_string", 6)
                .commit();
            baseLength = 6;
        }

        headerBar.setOnBackClickListener(new FinishClickListener(this));

        seekBar.setProgress(baseLength - 6);
        generatePassword(baseLength);
        // The checkbox is set before its listener is attached, so restoring it neither regenerates
        // the password nor writes the preference.
        checkBoxAlphaNumeric.setChecked(PreferenceManager.getDefaultSharedPreferences(getActivity())
            .getBoolean("is_only_alpha_numeric", false));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 maps to length 6; for example, progress 10 gives a 16-character
                // password. That length is also stored for the button and the checkbox.
                int length = progress + 6;
                generatePassword(length);
                PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .edit()
                    .putInt("generator_length_string", length)
                    .commit();
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Regenerates at the stored length instead of reading the seek bar.
                int length = PreferencesHelper.getGeneratorLengthString(getActivity());
                generatePassword(length);
            }
        });
        checkBoxAlphaNumeric.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                editor.putBoolean("is_only_alpha_numeric", b).commit();
                int length = PreferencesHelper.getGeneratorLengthString(getActivity());
                generatePassword(length);
            }
        });
        return rootView;
    }

    /**
     * Counts the leading characters of CHARSET up to the first one that is not a letter or digit,
     * which gives 62 for this set.
     */
    public final int getAlphaNumericLength() {
        int i = 0;
        for (; i < CHARSET.length(); i++) {
            if (!Character.isLetterOrDigit(CHARSET.charAt(i))) {
                break;
            }
        }
        return i;
    }

    /**
     * Each character is drawn by SecureRandom from indexes 0 to charset minus one, so alphanumeric
     * mode draws from indexes 0 to 61. A length of 0 gives an empty password.
     */
    public final void generatePassword(int length) {
        Random random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        int charset = CHARSET.length();
        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("is_only_alpha_numeric", false)) {
            charset = getAlphaNumericLength();
        }
        for (int i = 0; i < length; i++) {
            sb.append(CHARSET.charAt(random.nextInt(charset)));
        }
        String password = sb.toString();
        passwordField.setText(password);
        passwordField.setSelection(password.length());
        lengthTitle.setText(getString(R.string.password_length, password.length()));
    }
}
