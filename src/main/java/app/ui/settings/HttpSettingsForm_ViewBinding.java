package app.ui.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alsarex.adminhands.R;

/**
 * Assigns the fields of HttpSettingsForm from the layout. Each lookup is required, so a missing
 * id or a view of the wrong type fails immediately.
 */
public class HttpSettingsForm_ViewBinding implements Unbinder {
    public HttpSettingsForm_ViewBinding(HttpSettingsForm target, View source) {
        target.mRoot = Utils.findRequiredViewAsType(source, R.id.group_http, "field 'mRoot'", ViewGroup.class);
        target.mPort = Utils.findRequiredViewAsType(source, R.id.edit_http_port, "field 'mPort'", EditText.class);
        target.mIsPost = Utils.findRequiredViewAsType(source, R.id.edit_http_is_post, "field 'mIsPost'", CheckBox.class);
        target.mIsAuth = Utils.findRequiredViewAsType(source, R.id.edit_http_is_auth, "field 'mIsAuth'", CheckBox.class);
        // The auth subgroup is bound as a plain View because only its visibility is changed.
        target.mHttpAuth = Utils.findRequiredView(source, R.id.subgroup_http_auth, "field 'mHttpAuth'");
        target.mLogin = Utils.findRequiredViewAsType(source, R.id.edit_http_login, "field 'mLogin'", EditText.class);
        target.mPassword = Utils.findRequiredViewAsType(source, R.id.edit_http_password, "field 'mPassword'", EditText.class);
        target.mSpinnerChooseProfile = Utils.findRequiredViewAsType(source, R.id.chooseProfileHttp, "field 'mSpinnerChooseProfile'", Spinner.class);
        target.mViewUsers = Utils.findRequiredViewAsType(source, R.id.host_edit_users, "field 'mViewUsers'", LinearLayout.class);
    }

    /**
     * Nothing is released; the bound fields keep their views after unbind.
     */
    @Override
    public void unbind() {

    }
}
