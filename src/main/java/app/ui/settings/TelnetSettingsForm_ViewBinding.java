package app.ui.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alsarex.adminhands.R;

/**
 * Assigns the fields of TelnetSettingsForm from the layout. Each lookup is required, so a missing
 * id or wrong type fails at bind time.
 */
public class TelnetSettingsForm_ViewBinding implements Unbinder {
    public TelnetSettingsForm_ViewBinding(TelnetSettingsForm target, View source) {
        target.mRoot = Utils.findRequiredViewAsType(source, R.id.group_telnet, "field 'mRoot'", ViewGroup.class);
        target.mPort = Utils.findRequiredViewAsType(source, R.id.edit_telnet_port, "field 'mPort'", EditText.class);
        target.mPrompt = Utils.findRequiredViewAsType(source, R.id.edit_telnet_prompt, "field 'mPrompt'", EditText.class);
    }

    /**
     * Nothing is released; the bound fields keep their views after unbind.
     */
    @Override
    public void unbind() {

    }
}
