package me.syvavik.ftpbot.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alsarex.adminhands.R;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import app.bus.BusProvider;
import app.util.dialog.SimpleDialog;
import app.util3.DialogHelper;
import me.syvavik.common.messages.MessageUpload;
import me.syvavik.common.messages.MessageUploadResponse;
import me.syvavik.common.ui.ProtectedFragmentActivity;
import me.syvavik.common.widgets.HeaderBar;

/**
 * The built-in text editor for a downloaded remote file. Save writes the local copy and asks the
 * file browser, through the bus, to upload it back to serverFilePath; the browser reports the
 * upload with MessageUploadResponse (progress in KB, then 100 done or 0 failed).
 */
public class FileEditorActivity extends ProtectedFragmentActivity {
    public String fileName;
    public String filePath;
    public String serverFilePath;
    public EditText textView;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DialogHelper.getStringPreference(this, "AppTheme") == null) {
            setTheme(R.style.AppTheme);
        } else {
            setTheme(getResources().getIdentifier(DialogHelper.getStringPreference(this, "AppTheme"), "style", getPackageName()));
        }
        setContentView(R.layout.activity_file_editor);
        fileName = getIntent().getStringExtra("fileName");
        filePath = getIntent().getStringExtra("filePath");
        serverFilePath = getIntent().getStringExtra("serverFilePath");
        HeaderBar header = findViewById(R.id.header);
        textView = findViewById(R.id.text);
        progressBar = findViewById(R.id.progress);
        header.setTitle(fileName);
        header.setOnBackClickListener(v -> finish());
        header.setActionButton(R.drawable.ic_save_black_24dp, v -> save());
        if (savedInstanceState == null) {
            try {
                textView.setText(readText(new File(filePath)));
            } catch (IOException e) {
                SimpleDialog.showMessage(this, e.toString());
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onStop() {
        BusProvider.getInstance().unregister(this);
        super.onStop();
    }

    public void save() {
        try (OutputStream out = new FileOutputStream(filePath)) {
            out.write(textView.getText().toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            SimpleDialog.showMessage(this, e.toString());
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        BusProvider.getInstance().post(new MessageUpload(filePath, serverFilePath));
    }

    @Subscribe
    public void onUploadResponse(MessageUploadResponse response) {
        if (!response.isTotal) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        if (response.progress == 100) {
            Toast.makeText(this, R.string.editor_saved, Toast.LENGTH_SHORT).show();
        } else {
            SimpleDialog.showMessageResource(this, R.string.error_text);
        }
    }

    public static String readText(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        }
    }
}
