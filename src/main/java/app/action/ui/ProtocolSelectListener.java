/*
 * Reacts to selections on either the protocol spinner or the operation spinner of the form, as
 * picked by the flag given at construction. A real change resets the command text and the file
 * selection, stores the new position as the spinner's tag, and recomputes the operation.
 */
package app.action.ui;

import android.view.View;
import android.widget.AdapterView;

import com.alsarex.adminhands.R;

public class ProtocolSelectListener implements AdapterView.OnItemSelectedListener {
    public final ActionsAdapter.ActionFormHolder formHolder;
    public final boolean isProtocolSpinner;

    public ProtocolSelectListener(ActionsAdapter.ActionFormHolder formHolder, boolean protocol) {
        this.formHolder = formHolder;
        this.isProtocolSpinner = protocol;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        View spinner = isProtocolSpinner ? formHolder.protocolSpinner : formHolder.operationSpinner;
        if (spinner == null)
            return;

        // Skips a selection equal to the position stored by the restore in onBindViewHolder, so
        // the restored command and file survive the event that setSelection fires.
        if (spinner.getTag(R.id.pos) == Integer.valueOf(position))
            return;

        // The operation list depends on the protocol, so a protocol change reloads it before
        // refreshOperation reads the positions.
        if (isProtocolSpinner) formHolder.operationSpinner.setAdapter(formHolder.createOperationAdapter(position));

        formHolder.commandEdit.setText("");
        ActionsAdapter.ActionFormHolder.clearSelection(formHolder);
        spinner.setTag(R.id.pos, position);

        formHolder.refreshOperation();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
