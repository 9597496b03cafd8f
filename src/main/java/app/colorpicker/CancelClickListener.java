/*
 * Cancel button handler for ColorPickerDialog: it closes the dialog and gives any listener the
 * picker's old center color, which the dialog set to its starting color.
 */
package app.colorpicker;

import android.view.View;

public final class CancelClickListener implements View.OnClickListener {
    public final ColorPickerDialog dialog;

    public CancelClickListener(ColorPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        if (this.dialog.colorListener != null) {
            this.dialog.colorListener.onColorSelected(this.dialog.colorPicker.getOldCenterColor());
        }
    }
}
