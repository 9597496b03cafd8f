/*
 * Shows a color wheel with an SVBar attached, in a dialog that only its two buttons close. The
 * wheel opens on selectedColor. ConfirmClickListener hands colorListener the wheel's current
 * color, and CancelClickListener hands it the old center color, which onCreateView set to
 * selectedColor.
 */
package app.colorpicker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsarex.adminhands.R;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;

import androidx.fragment.app.DialogFragment;

import me.syvavik.common.widgets.RichButton;

@SuppressLint("ValidFragment")
public class ColorPickerDialog extends DialogFragment {
    public ColorPicker colorPicker;
    /**
     * May stay null, in which case both buttons only dismiss.
     */
    public ColorSelectedListener colorListener;
    public RichButton negativeButton;
    public RichButton positiveButton;
    /**
     * Starting color, read only in onCreateView, so set it before the dialog is shown.
     */
    public int selectedColor;
    public SVBar svBar;
    public View rootView;

    public interface ColorSelectedListener {
        void onColorSelected(int color);
    }

    @Override
    public Dialog onCreateDialog(Bundle b) {
        Dialog d = super.onCreateDialog(b);
        // window without a title bar
        d.getWindow().requestFeature(1);
        // the dialog can't be cancelled
        setCancelable(false);
        if (getDialog() != null) {
            getDialog().setCancelable(false);
        }
        return d;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_color, null);

        colorPicker = (ColorPicker) rootView.findViewById(R.id.picker);
        svBar = (SVBar) rootView.findViewById(R.id.svbar);
        positiveButton = (RichButton) rootView.findViewById(R.id.button1);
        negativeButton = (RichButton) rootView.findViewById(R.id.button2);

        // attach the SV bar to the picker
        colorPicker.addSVBar(svBar);

        // The wheel and both center colors start at selectedColor, so cancelling reports the
        // starting color; the old-color half is not shown.
        colorPicker.setColor(this.selectedColor);
        colorPicker.setNewCenterColor(this.selectedColor);
        colorPicker.setOldCenterColor(this.selectedColor);
        colorPicker.setShowOldCenterColor(false);

        positiveButton.setOnClickListener(new ConfirmClickListener(this));
        negativeButton.setOnClickListener(new CancelClickListener(this));

        return rootView;
    }
}
