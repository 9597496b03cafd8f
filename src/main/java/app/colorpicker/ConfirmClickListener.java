/*
 * Confirm button handler for ColorPickerDialog: it closes the dialog and gives any listener the
 * color currently chosen on the wheel.
 */
package app.colorpicker;

import android.view.View;

public final class ConfirmClickListener implements View.OnClickListener {
    public final ColorPickerDialog dialog;

    public ConfirmClickListener(ColorPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        if (this.dialog.colorListener != null) {
            this.dialog.colorListener.onColorSelected(this.dialog.colorPicker.getColor());
        }
    }
}
