package app.ui.settings;

import app.model2.Host;
import app.model2.ServiceEntry;
import app.model.service.ServiceSettings;
import app.model.service.TelnetService;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alsarex.adminhands.R;

/**
 * Edit form for a Telnet host: only a port and a prompt, with no profile picker.
 */
public class TelnetSettingsForm extends ProtocolSettingsForm {

    @BindView(R.id.edit_telnet_port)
    public EditText mPort;

    @BindView(R.id.edit_telnet_prompt)
    public EditText mPrompt;

    @BindView(R.id.group_telnet)
    public ViewGroup mRoot;

    public TelnetSettingsForm(View view, Host editContext) {
        super(editContext);
        ButterKnife.bind(this, view);
    }

    @Override
    public void populate(ArrayAdapter adapter) {
        if (host != null) {
            // The cast assumes host.settings is a TelnetService; another settings type throws
            // here.
            TelnetService settings = (TelnetService) host.settings;
            mPrompt.setText(settings.prompt);
            String port = host.port;
            // A null or empty stored port shows 23, matching the buildHost default.
            if (port == null || port.isEmpty()) {
                mPort.setText(String.valueOf(23));
            } else {
                mPort.setText(port);
            }
        } else {
            mPort.setText(String.valueOf(23));
        }
    }

    @Override
    public ViewGroup getRoot() {
        return mRoot;
    }

    @Override
    public Class<? extends ServiceSettings> getSettingsClass() {
        return TelnetService.class;
    }

    @Override
    public ServiceEntry buildHost() {
        TelnetService settings = new TelnetService();
        settings.prompt = mPrompt.getText().toString();
        String port = mPort.getText().toString();
        // Only an empty port falls back to 23; other text is stored as typed.
        if (port.isEmpty()) {
            port = String.valueOf(23);
        }

        ServiceEntry host = new ServiceEntry();
        host.selectedServiceName = "TELNET";
        host.port = port;
        host.settings = settings;

        return host;
    }
}
