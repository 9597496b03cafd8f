/*
 * Static helpers for an Android app. One group reads and writes single values in a private
 * SharedPreferences file named after the package. Another checks fingerprint permission, hardware
 * and enrollment, and one applies a font from a styled attribute to a TextView. The rest build
 * AlertDialog and menu dialogs, and each dialog builder catches any exception and logs it through
 * Helpers.logDebugException rather than throwing. In the permissions dialog, nine checkboxes and
 * an octal text field stay in step through three shared boolean arrays, converted by
 * packPermissionBits, unpackPermissionBits and formatPermissionString.
 */
package app.util3;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;

import app.util.dialog.ChoiceClickListener;
import app.util.dialog.ConfirmListener;
import app.util.dialog.DialogCancelListener;
import app.util.dialog.DialogListener;
import app.util.dialog.MenuDialog;
import app.util.dialog.RadioFocusMirrorListener;
import app.util.dialog.RadioFocusSyncListener;
import app.util.dialog.SignedInputConfirmListener;
import app.util.dialog.SignedSelectionConfirmListener;
import app.util.dialog.SpinnerRadioResetListener;
import app.util.dialog.TextRadioResetListener;

import app.util2.Helpers;

import me.syvavik.common.helpers.typeface.CachedTypefaceFactory;
import me.syvavik.common.helpers.typeface.TypefaceFactory;

import java.util.List;

import app.util.menu.KeyMenuAdapter;
import app.util.menu.KeyMenuItem;
import me.syvavik.common.ui.CustomSpinner;
import com.alsarex.adminhands.R;


/**
 * Has no instance state; every member is static, and the only state shared between calls lives in
 * SharedPreferences or in the views and arrays captured by a single dialog.
 */
final public class DialogHelper {

	/**
	 * Index 0, 1, 2 pick the read, write and execute flag within a three-element permission array;
	 * H1_IDX is also the attribute index read from the typed array in applyCustomFont.
	 */
	private static final int H1_IDX = 0;
	private static final int H2_IDX = 1;
	private static final int H3_IDX = 2;

	/**
	 * Uses apply, which updates memory at once and writes to disk in the background, whereas the
	 * put methods below use commit, which writes synchronously on the calling thread.
	 */
	public static void removePreference(Context context, String name) {
		final String packageName = context.getPackageName();
		final SharedPreferences prefs = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.remove(name);
		editor.apply();
	}

	/**
	 * A missing key reads as false; use getBooleanPreferenceOrDefault when absence must be told
	 * apart from a stored false.
	 */
	public static boolean getBooleanPreference(Context context, String name) {
		final String packageName = context.getPackageName();
		final SharedPreferences prefs = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
		return prefs.getBoolean(name, false);
	}

	public static boolean getBooleanPreferenceOrDefault(Context context, String name, boolean defaultValue) {
		final String packageName = context.getPackageName();
		final SharedPreferences prefs = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
		return prefs.getBoolean(name, defaultValue);
	}

	public static int getIntPreference(Context context, String name, int defValue) {
		final String packageName = context.getPackageName();
		final SharedPreferences prefs = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
		return prefs.getInt(name, defValue);
	}

	/**
	 * Stores the value saveLastPassword under the key passed as password; commit blocks until the
	 * write finishes and its boolean result is ignored.
	 */
	public static void putBooleanPreference(Context context, String password, boolean saveLastPassword) {
		final String packageName = context.getPackageName();
		final SharedPreferences prefs = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(password, saveLastPassword).commit();
	}

	/**
	 * Stores spinner as an int under the key passed as password, in the same package-named file
	 * the getters read.
	 */
	public static void putIntPreference(Context context, String password, int spinner) {
		final String packageName = context.getPackageName();
		final SharedPreferences prefs = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(password, spinner).commit();
	}

	/**
	 * Returns null when the key was never stored, so callers must handle null rather than an empty
	 * string.
	 */
	public static String getStringPreference(Context context, String name) {
		final String packageName = context.getPackageName();
		final SharedPreferences prefs = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
		return prefs.getString(name, null);
	}

	public static void putStringPreference(Context context, String name, String value) {
		final String packageName = context.getPackageName();
		final SharedPreferences prefs = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putString(name, value).commit();
	}

	/**
	 * Checks only the USE_FINGERPRINT permission grant; it says nothing about whether hardware
	 * exists or a finger is enrolled.
	 */
	public static boolean hasFingerprintPermission(Context context)
	{
		return ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) ==
				PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * FingerprintManager exists only from API 23, so older devices report false before the service
	 * lookup; a null service also yields false.
	 */
	public static boolean hasFingerprintHardware(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return false;
		}
		FingerprintManager fm = context.getSystemService(FingerprintManager.class);
		return fm != null && fm.isHardwareDetected();
	}

	/**
	 * Same version and null guards as hasFingerprintHardware, so on API below 23 this is false
	 * even if a sensor is present.
	 */
	public static boolean hasEnrolledFingerprints(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return false;
		}
		FingerprintManager fm = context.getSystemService(FingerprintManager.class);
		return fm != null && fm.hasEnrolledFingerprints();
	}

	/**
	 * In the layout editor preview the method returns at once, leaving the view's font unchanged.
	 */
	public static void applyCustomFont(TextView customFontTextView, AttributeSet attributeSet) {
		if (customFontTextView.isInEditMode()) {
			return;
		}
		Typeface oldTypeface = customFontTextView.getTypeface();
		Context context = customFontTextView.getContext();
		// Only index H1_IDX of FileDialogAttrs.themeAttrs is read below, as a font file name
		// string.
		TypedArray typedArray = context.obtainStyledAttributes(attributeSet, FileDialogAttrs.themeAttrs, 0, 0);
		TypefaceFactory fontCache = CachedTypefaceFactory.getInstance(customFontTextView.getContext());

		Typeface typeface;
		String customFontFileName = typedArray.getString(H1_IDX);

		// A null or empty name falls back to Typeface.DEFAULT; a non-empty name is resolved
		// through the shared cached factory, so repeated views reuse one loaded typeface.
		if (!(customFontFileName == null || customFontFileName.isEmpty())) {
			typeface = fontCache.getTypefaceByFontName(customFontFileName);
		} else {
			typeface = Typeface.DEFAULT;
		}
		// Reapplies the previous style (bold or italic) over the new typeface, using 0 (normal)
		// when the view had no typeface; the typed array is recycled only after the string has
		// been read.
		customFontTextView.setTypeface(typeface, oldTypeface != null ? oldTypeface.getStyle() : 0);
		typedArray.recycle();
	}

	/**
	 * Shows a two-button dialog wired straight to the caller's callbacks; if building or showing
	 * throws, the failure is only logged and the caller gets no signal that nothing appeared.
	 */
	public static void showQuestionDialog(final Context context,
										  String text,
										  String posBtn,
										  String negBtn,
										  DialogInterface.OnClickListener posCallback,
										  DialogInterface.OnClickListener negCallback)
	{
		try {
			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AppTheme_MaterialDialog);
			alertDialogBuilder.setMessage(text);
			alertDialogBuilder.setPositiveButton(posBtn, posCallback);
			alertDialogBuilder.setNegativeButton(negBtn, negCallback);

			alertDialogBuilder.show();
		} catch (Exception e) {
			Helpers.logDebugException("Unable to show question: ", e);
		}
	}

	/**
	 * Like showQuestionDialog but adds a neutral button; the three callbacks map one-to-one to
	 * positive, negative and neutral.
	 */
	public static void showThreeButtonDialog(final Context context,
										  String text,
										  String positiveButtonText,
										  String negativeButtonText,
										  String neutralButtonText,
										  DialogInterface.OnClickListener onPositive,
										  DialogInterface.OnClickListener onNegative,
										  DialogInterface.OnClickListener onNeutral)
	{
		try {
			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AppTheme_MaterialDialog);
			alertDialogBuilder.setMessage(text);
			alertDialogBuilder.setPositiveButton(positiveButtonText, onPositive);
			alertDialogBuilder.setNegativeButton(negativeButtonText, onNegative);
			alertDialogBuilder.setNeutralButton(neutralButtonText, onNeutral);

			alertDialogBuilder.show();
		} catch (Exception e) {
			Helpers.logDebugException("Unable to show question: ", e);
		}
	}

	/**
	 * The single button only dismisses the dialog, so the caller cannot react to the press.
	 */
	public static void showMessageDialog(final Context context,
			String text,
			String okBtn)
	{
		try {
			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AppTheme_MaterialDialog);
			alertDialogBuilder.setMessage(text);
			alertDialogBuilder.setPositiveButton(okBtn, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});

			alertDialogBuilder.show();
		} catch (Exception e) {
			Helpers.logDebugException("Unable to show question: ", e);
		}
	}

	/**
	 * Builds one menu entry per string in R.array.menu_key_select, in array order; each
	 * ChoiceClickListener is given that entry's index i together with the shared listener, so
	 * index 0 is the first string.
	 */
	public static void showPrivateKeyMenu(Context context, ConfirmListener listener) {
		final KeyMenuAdapter adapter = new KeyMenuAdapter(context);

		String[] menuStrings = context.getResources().getStringArray(R.array.menu_key_select);
		for (int i = 0; i < menuStrings.length; ++i) {
			KeyMenuItem keyMenuItem = new KeyMenuItem(0, menuStrings[i], new ChoiceClickListener(i, listener));
			adapter.add(keyMenuItem);
		}

		MenuDialog.Params params = new MenuDialog.Params(context);
		params.title = context.getString(R.string.title_menu_private_key);
		params.items = adapter;
		new MenuDialog(params).show();
	}

	/**
	 * The spinner layout is inflated whenever ownerList is non-null, but spinner wiring happens
	 * only when the list also has entries; an empty list takes the text-only branch below with
	 * that layout.
	 */
	public static void showOwnerDialog(final Context context,
							  final Boolean isRecursionAllowed,
							  String title,
							  String ownerString,
							  int ownerNumeric,
							  List<String> ownerList,
							  boolean listError,
							  boolean isUid,
							  String posBtn,
							  String negBtn,
							  DialogListener listener)
	{
		try {
			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AppTheme_MaterialDialog);

			final View view = LayoutInflater.from(context).inflate(ownerList == null
							? R.layout.dialog_file_owner
							: R.layout.dialog_file_owner_with_spinner, null);
			alertDialogBuilder.setView(view);
			// isUid selects between the UID and GID hint strings for the text field; the same flag
			// later picks the spinner hint.
			int hintId = isUid
					? R.string.owner_uid_text
					: R.string.owner_gid_text;
			String hintText = context.getString(hintId);
			alertDialogBuilder.setTitle(title);
			final EditText editText = (EditText) view.findViewById(R.id.ownerTextView);
			final TextInputLayout hintLayout = (TextInputLayout) view.findViewById(R.id.ownerTextInput);
			hintLayout.setHint(hintText);
			// The numeric owner is shown as a decimal string, for example 1000 becomes "1000", and
			// stays in the field in both modes.
			editText.setText(String.valueOf(ownerNumeric));
			final CheckBox checkBox = (CheckBox) view.findViewById(R.id.recursiveCheckBox);
			// When recursion is not allowed the checkbox is hidden; the flag is still passed to
			// the confirm listeners below.
			if (!isRecursionAllowed) {
				checkBox.setVisibility(View.GONE);
			}

			if (ownerList != null && !ownerList.isEmpty()) {
				final RadioButton textRadioButton = (RadioButton) view.findViewById(R.id.textRadioButton);
				final RadioButton spinnerRadioButton = (RadioButton) view.findViewById(R.id.spinnerRadioButton);
				final CustomSpinner spinner = (CustomSpinner) view.findViewById(R.id.ownerSpinner);
				final AppCompatTextView hintView = (AppCompatTextView) view.findViewById(R.id.spinnerHintView);

				int hintValue = isUid
						? R.string.owner_text_hint
						: R.string.group_text_hint;
				hintView.setText(hintValue);

				spinner.setSpinnerEventsListener(new CustomSpinner.SpinnerEventsListener() {
				});

				ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
						context,
						android.R.layout.simple_list_item_1,
						ownerList
				);
				spinner.setAdapter(arrayAdapter);
				// indexOf gives -1 when ownerString is not in the list, and that value goes
				// straight to setSelection.
				final int position = ownerList.indexOf(ownerString);
				spinner.setSelection(position);

				// In list mode this listener is the positive-button handler; it gets the checkbox,
				// the text radio button, the text field, the adapter and the spinner along with
				// the caller's listener.
				final SignedSelectionConfirmListener spinnerClickListener = new SignedSelectionConfirmListener(
						isRecursionAllowed,
						checkBox,
						textRadioButton,
						editText,
						arrayAdapter,
						spinner,
						listener
				);

				alertDialogBuilder.setPositiveButton(posBtn, spinnerClickListener);

				// radio buttons follow the focused field
				editText.setOnFocusChangeListener(new RadioFocusMirrorListener(textRadioButton, spinnerRadioButton));
				spinner.setOnFocusChangeListener(new RadioFocusSyncListener(spinnerRadioButton, textRadioButton));

				// simulate field focus
				textRadioButton.setChecked(true);
				textRadioButton.setOnClickListener(new SpinnerRadioResetListener(spinnerRadioButton, spinner, editText));
				spinnerRadioButton.setOnClickListener(new TextRadioResetListener(textRadioButton, editText, spinner));
			} else {
				TextView textView = (TextView) view.findViewById(R.id.warningTextView);

				// listError matters only in the text-only branch: true shows a fixed English
				// warning, false hides the warning view.
				if (listError) {
					textView.setText("Some errors occurred while getting the list of users or groups");
				} else {
					textView.setVisibility(View.GONE);
				}

				// In text-only mode the positive button gets the checkbox, the caller's listener
				// and the text field.
				final SignedInputConfirmListener okListener = new SignedInputConfirmListener(
						isRecursionAllowed,
						checkBox,
						listener,
						editText
				);

				alertDialogBuilder.setPositiveButton(posBtn, okListener);
			}

			// Both branches share one negative handler that wraps the same caller listener.
			final DialogCancelListener cancelListener = new DialogCancelListener(listener);

			alertDialogBuilder.setNegativeButton(negBtn, cancelListener);

			alertDialogBuilder.create().show();
		} catch (Exception e) {
			Helpers.logDebugException("Unable to show question: ", e);
		}
	}

	/**
	 * The caller gets the final text of the octal field through listener.onPositive and a cancel
	 * through listener.onNegative.
	 */
	public static void showPermissionsDialog(final Context context,
										String title,
										String filePermissionString,
										String posBtn,
										String negBtn,
										DialogListener listener)
	{
		try {
			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AppTheme_MaterialDialog);

			// These three arrays are the single shared state of this dialog: the checkbox
			// listeners and the text watcher below all read and write them in place.
			boolean[] userPerms = new boolean[3];
			boolean[] groupPerms = new boolean[3];
			boolean[] otherPerms = new boolean[3];
			if (!TextUtils.isEmpty(filePermissionString)) {
				// Only a 10-character string such as "-rwxr-x---" is parsed; any other non-empty
				// length leaves all flags false.
				if (!TextUtils.isEmpty(filePermissionString) && filePermissionString.length() == 10) {
					// skip the file type character, e.g. "-rwxr-xr-x"
					char[] chars = filePermissionString.substring(1).toCharArray();
					// Offsets 0, 3 and 6 after the type character select the user, group and other
					// triplets; any character other than '-' counts as set, so "-rwxr-x---" gives
					// user {t,t,t}, group {t,f,t}, other {f,f,f}.
					for (int i = 0; i < 3; ++i) {
						userPerms[i] = chars[i + 0] != '-';
						groupPerms[i] = chars[i + 3] != '-';
						otherPerms[i] = chars[i + 6] != '-';
					}
				}
			}
			final View view = LayoutInflater.from(context).inflate(R.layout.dialog_file_permissions_layout, null);
			alertDialogBuilder.setView(view);
			alertDialogBuilder.setTitle(title);
			final EditText editText = (EditText) view.findViewById(R.id.inputDialogFilePermission);
			final CheckBox userR = (CheckBox) view.findViewById(R.id.checkBoxUserR);
			final CheckBox userW = (CheckBox) view.findViewById(R.id.checkBoxUserW);
			final CheckBox userX = (CheckBox) view.findViewById(R.id.checkBoxUserX);
			final CheckBox groupR = (CheckBox) view.findViewById(R.id.checkBoxGroupR);
			final CheckBox groupW = (CheckBox) view.findViewById(R.id.checkBoxGroupW);
			final CheckBox groupX = (CheckBox) view.findViewById(R.id.checkBoxGroupX);
			final CheckBox otherR = (CheckBox) view.findViewById(R.id.checkBoxOtherR);
			final CheckBox otherW = (CheckBox) view.findViewById(R.id.checkBoxOtherW);
			final CheckBox otherX = (CheckBox) view.findViewById(R.id.checkBoxOtherX);

			// A non-empty input gets its octal form, for example "750" for the string above, or
			// "000" when its length was not 10; an empty input leaves the field blank.
			if (!TextUtils.isEmpty(filePermissionString)) {
				editText.setText(formatPermissionString(userPerms, groupPerms, otherPerms));
			} else {
				editText.setText("");
			}

			userR.setChecked(userPerms[H1_IDX]);
			userW.setChecked(userPerms[H2_IDX]);
			userX.setChecked(userPerms[H3_IDX]);
			groupR.setChecked(groupPerms[H1_IDX]);
			groupW.setChecked(groupPerms[H2_IDX]);
			groupX.setChecked(groupPerms[H3_IDX]);
			otherR.setChecked(otherPerms[H1_IDX]);
			otherW.setChecked(otherPerms[H2_IDX]);
			otherX.setChecked(otherPerms[H3_IDX]);

			// Each of the nine listeners flips one flag in the shared arrays and rewrites the
			// field; for example, from "640", checking user execute makes user {t,t,t} and the
			// field "740". That setText fires the text watcher, which parses the digits back into
			// the same arrays.
			final CompoundButton.OnCheckedChangeListener userRListener = new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					userPerms[H1_IDX] = isChecked;
					String perms = formatPermissionString(userPerms, groupPerms, otherPerms);
					editText.setText(perms);
				}
			};
			final CompoundButton.OnCheckedChangeListener userWListener = new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					userPerms[H2_IDX] = isChecked;
					String perms = formatPermissionString(userPerms, groupPerms, otherPerms);
					editText.setText(perms);
				}
			};
			final CompoundButton.OnCheckedChangeListener userXListener = new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					userPerms[H3_IDX] = isChecked;
					String perms = formatPermissionString(userPerms, groupPerms, otherPerms);
					editText.setText(perms);
				}
			};
			final CompoundButton.OnCheckedChangeListener groupRListener = new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					groupPerms[H1_IDX] = isChecked;
					String perms = formatPermissionString(userPerms, groupPerms, otherPerms);
					editText.setText(perms);
				}
			};
			final CompoundButton.OnCheckedChangeListener groupWListener = new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					groupPerms[H2_IDX] = isChecked;
					String perms = formatPermissionString(userPerms, groupPerms, otherPerms);
					editText.setText(perms);
				}
			};
			final CompoundButton.OnCheckedChangeListener groupXListener = new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					groupPerms[H3_IDX] = isChecked;
					String perms = formatPermissionString(userPerms, groupPerms, otherPerms);
					editText.setText(perms);
				}
			};
			final CompoundButton.OnCheckedChangeListener otherRListener = new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					otherPerms[H1_IDX] = isChecked;
					String perms = formatPermissionString(userPerms, groupPerms, otherPerms);
					editText.setText(perms);
				}
			};
			final CompoundButton.OnCheckedChangeListener otherWListener = new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					otherPerms[H2_IDX] = isChecked;
					String perms = formatPermissionString(userPerms, groupPerms, otherPerms);
					editText.setText(perms);
				}
			};
			final CompoundButton.OnCheckedChangeListener otherXListener = new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					otherPerms[H3_IDX] = isChecked;
					String perms = formatPermissionString(userPerms, groupPerms, otherPerms);
					editText.setText(perms);
				}
			};

			userR.setOnCheckedChangeListener(userRListener);
			userW.setOnCheckedChangeListener(userWListener);
			userX.setOnCheckedChangeListener(userXListener);
			groupR.setOnCheckedChangeListener(groupRListener);
			groupW.setOnCheckedChangeListener(groupWListener);
			groupX.setOnCheckedChangeListener(groupXListener);
			otherR.setOnCheckedChangeListener(otherRListener);
			otherW.setOnCheckedChangeListener(otherWListener);
			otherX.setOnCheckedChangeListener(otherXListener);

			// Keeps the checkboxes in step with typed text; it runs on every edit, including the
			// programmatic setText calls from the checkbox listeners.
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String inputString = editText.getText().toString().trim();
					inputString = TextUtils.isEmpty(inputString) ? "" : inputString;

					// These are the same array objects, not copies, so unpacking writes straight
					// into the state the checkbox listeners use.
					boolean[] tempUserPerms = userPerms;
					boolean[] tempGroupPerms = groupPerms;
					boolean[] tempOtherPerms = otherPerms;

					// Each of the first three characters is parsed as one decimal digit, and
					// missing digits count as 0. For example, "75" gives user 7 (rwx), group 5
					// (r-x) and other 0; extra characters beyond three are ignored.
					if (inputString.length() > 0) {
						String seq = String.valueOf(inputString.charAt(0));
						int b = Integer.parseInt(seq);
						unpackPermissionBits(b, tempUserPerms);
						if (inputString.length() > 1) {
							seq = String.valueOf(inputString.charAt(1));
							b = Integer.parseInt(seq);
							unpackPermissionBits(b, tempGroupPerms);
							if (inputString.length() > 2) {
								seq = String.valueOf(inputString.charAt(2));
								b = Integer.parseInt(seq);
								unpackPermissionBits(b, tempOtherPerms);
							} else {
								unpackPermissionBits(0, tempOtherPerms);
							}
						} else {
							unpackPermissionBits(0, tempGroupPerms);
							unpackPermissionBits(0, tempOtherPerms);
						}
					} else {
						unpackPermissionBits(0, tempUserPerms);
						unpackPermissionBits(0, tempGroupPerms);
						unpackPermissionBits(0, tempOtherPerms);
					}

					// passing null listeners
					userR.setOnCheckedChangeListener(null);
					userW.setOnCheckedChangeListener(null);
					userX.setOnCheckedChangeListener(null);
					groupR.setOnCheckedChangeListener(null);
					groupW.setOnCheckedChangeListener(null);
					groupX.setOnCheckedChangeListener(null);
					otherR.setOnCheckedChangeListener(null);
					otherW.setOnCheckedChangeListener(null);
					otherX.setOnCheckedChangeListener(null);

					// Detaching the listeners first stops setChecked from firing them, which would
					// call formatPermissionString and setText again and re-enter this watcher
					// while it is still running.
					userR.setChecked(tempUserPerms[H1_IDX]);
					userW.setChecked(tempUserPerms[H2_IDX]);
					userX.setChecked(tempUserPerms[H3_IDX]);
					groupR.setChecked(tempGroupPerms[H1_IDX]);
					groupW.setChecked(tempGroupPerms[H2_IDX]);
					groupX.setChecked(tempGroupPerms[H3_IDX]);
					otherR.setChecked(tempOtherPerms[H1_IDX]);
					otherW.setChecked(tempOtherPerms[H2_IDX]);
					otherX.setChecked(tempOtherPerms[H3_IDX]);

					// setting back the listeners
					userR.setOnCheckedChangeListener(userRListener);
					userW.setOnCheckedChangeListener(userWListener);
					userX.setOnCheckedChangeListener(userXListener);
					groupR.setOnCheckedChangeListener(groupRListener);
					groupW.setOnCheckedChangeListener(groupWListener);
					groupX.setOnCheckedChangeListener(groupXListener);
					otherR.setOnCheckedChangeListener(otherRListener);
					otherW.setOnCheckedChangeListener(otherWListener);
					otherX.setOnCheckedChangeListener(otherXListener);
				}

				@Override
				public void afterTextChanged(Editable s) {}
			});

			DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int id) {
					// Passes the raw field text, untrimmed and unvalidated, rather than the
					// boolean arrays.
					final String inputString = editText.getText().toString();
					listener.onPositive(dialog, inputString);
				}
			};

			alertDialogBuilder.setPositiveButton(posBtn, okListener);

			DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onNegative(dialog);
				}
			};

			alertDialogBuilder.setNegativeButton(negBtn, cancelListener);

			alertDialogBuilder.show();
		} catch (Exception e) {
			Helpers.logDebugException("Unable to show question: ", e);
		}
	}

	// turns read/write/execute flags into one octal digit
	public static int packPermissionBits(final boolean[] bits) {
		// Weights 4, 2 and 1 for indices 0, 1 and 2; for example {true,false,true} gives 5, and
		// the result always lies from 0 to 7.
		int b = 0;
		if (bits[H1_IDX]) {
			b += 4;
		}
		if (bits[H2_IDX]) {
			b += 2;
		}
		if (bits[H3_IDX]) {
			b += 1;
		}
		return b;
	}

	// splits one octal digit into read/write/execute flags
	public static void unpackPermissionBits(final int bits, final boolean[] arr) {
		// Only the low three bits are tested, so 6 gives {true,true,false} and digits 8 or 9 act
		// as 0 or 1.
		arr[H1_IDX] = (bits & (byte)0x04) != 0;
		arr[H2_IDX] = (bits & (byte)0x02) != 0;
		arr[H3_IDX] = (bits & (byte)0x01) != 0;
	}

	/**
	 * Concatenates three digits in user, group, other order, always three characters long;
	 * {t,t,t}, {t,f,t}, {f,f,f} gives "750".
	 */
	public static String formatPermissionString(final boolean[] user, final boolean[] group, final boolean[] other) {
		return String.valueOf(packPermissionBits(user)) +
				String.valueOf(packPermissionBits(group)) +
				String.valueOf(packPermissionBits(other));
	}

	/**
	 * Uses a fixed English title and a negative button text, which PromptInfo.Builder requires
	 * here because device credentials are not enabled. The authentication result goes to whatever
	 * callback the caller gave the BiometricPrompt when it was built.
	 */
	@TargetApi(Build.VERSION_CODES.P)
	public static void showBiometricPrompt(BiometricPrompt biometricPrompt)
	{
		final CharSequence title = "Please authenticate";
		final CharSequence negativeButtonText = "Cancel";

		final BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
				.setTitle(title)
				.setNegativeButtonText(negativeButtonText)
				.build();
		biometricPrompt.authenticate(promptInfo);
	}
}
