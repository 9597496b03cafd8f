/*
 * Opens an SSH console at the FTP session's current directory, reusing the fragment's stored
 * connection details. Without premium features, only a toast with the upgrade text appears.
 * Otherwise, the port, login, password, host and optional key identity are read from the
 * fragment's extras, and the host is formatted into a URL for the intent data.
 */
package app.ui.hosts;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.alsarex.adminhands.App;

import com.alsarex.adminhands.R;

import org.talrelix.ConsoleActivity;
import org.talrelix.transport.SSH;

import app.billing.Credentials2;
import app.billing2.PurchaseRouter;

public final class QuickSshClickListener implements View.OnClickListener {
    public final FtpFragment fragment;

    public QuickSshClickListener(FtpFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Without an activity the upgrade hint is shown as well
        boolean canShowDialog = true;

        if (fragment.getActivity() != null) {
            // With an activity present, the upgrade hint is shown only when premium features are
            // absent.
            canShowDialog = !PurchaseRouter.hasPremiumFeatures(fragment.getActivity());
        }
        if (canShowDialog) {
            // The upgrade string's placeholder is filled with the feature name, and App.app serves
            // as the toast context, since the activity may be null on this path.
            String message = String.format(fragment.getString(R.string.purchases_upgrade_text), "Quick SSH");
            Toast.makeText(App.app, message, Toast.LENGTH_SHORT).show();
        }
        else {
            int port = fragment.extras.getInt("port");
            String user = fragment.extras.getString("login");
            String password = fragment.extras.getString("password");
            String remoteHost = fragment.extras.getString("host");
            Credentials2 identity = (Credentials2) fragment.extras.getSerializable("keyIdentity");
            Intent intent = new Intent(fragment.getContext(), ConsoleActivity.class);
            Uri host = SSH.formatUrl(user, remoteHost, port);
            intent.setData(host);
            intent.putExtra("password", password);
            intent.putExtra("hide_back_button", true);
            // The path is wrapped in double quotes so that spaces survive, and it ends with a
            // newline, as if Enter were pressed. For example, /var/www gives cd "/var/www"
            // followed by a newline.
            intent.putExtra("command", String.format("cd \"%s\"\n", fragment.transport.pwd()));
            // key_info is added only when a key identity was stored; a password-only login omits
            // it.
            if (identity != null) {
                intent.putExtra("key_info", identity);
            }
            // This branch needs an attached fragment, because getActivity() supplies the title
            // string and starts the console.
            intent.putExtra("title", fragment.getActivity().getString(R.string.connection_at, "SSH", remoteHost));
            fragment.getActivity().startActivity(intent);
        }
    }
}
