/*
 * Builds a dialog for browsing the file system and picking a path. The constructor inflates the
 * layout and wires the row and back handlers. show() fills the shared files list from currentPath
 * and attaches a FileAdapter backed by that same list. Tapping a directory or back changes
 * currentPath, and refreshList refills the list in place. In file mode a tap on a file picks it;
 * in directory mode only the first row, the current directory, does, and the path goes to the
 * callback after the dialog is dismissed.
 */
package app.util.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import me.syvavik.common.logger.Logger;
import com.alsarex.adminhands.R;

@SuppressLint("ValidFragment")
public class FileChooserDialog extends AlertDialog.Builder {
    public static final int DEFAULT_MODE = 0;

    public final Context context;
    public final Options options;
    /**
     * Set only by show(), so it stays null if the dialog is shown through other builder methods.
     */
    public AlertDialog dialog;
    /**
     * The same list object is handed to FileAdapter, so clearing and refilling it and then
     * notifying the adapter changes the rows shown.
     */
    public final List<File> files = new ArrayList<>();
    /**
     * Directory being listed; it starts at options.initialPath, changes on each navigation and is
     * mirrored in the breadcrumbs text.
     */
    public String currentPath;

    public ListView listView;
    public TextView breadcrumbs;
    public View backButton;

    /**
     * Settings read by the dialog and its adapter: a null filter lists every entry, an icon
     * resource of 0 shows no icon, and selectDirectory switches from picking files to picking
     * directories.
     */
    public static class Options {
        public Context context;
        public String initialPath;
        public FileSelectionCallback callback;
        public boolean selectDirectory;
        public int fileIconRes;
        public int directoryIconRes;
        public FilenameFilter filter;

        public Options(Context context) {
            this.context = context;
            this.initialPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
    }

    public FileChooserDialog(Options options) {
        super(options.context);
        context = options.context;
        this.options = options;
        currentPath = options.initialPath;

        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_file, null);

        Point screenSize = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(screenSize);
        // Uses the full display height in pixels as the minimum height, so the list area stays
        // tall even for short listings.
        layout.setMinimumHeight(screenSize.y);

        breadcrumbs = (TextView) layout.findViewById(R.id.breadcrumbs);
        listView = (ListView) layout.findViewById(R.id.list);
        backButton = layout.findViewById(R.id.back);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                FileAdapter adapter = (FileAdapter) adapterView.getAdapter();
                File file = (File) adapter.getItem(index);
                // A row is picked when it is index 0 in directory mode or a regular file in file
                // mode. Otherwise a directory row is opened, and in directory mode a file row does
                // nothing.
                if ((options.selectDirectory && index == 0) || (!options.selectDirectory && file.isFile())) {
                    adapter.notifyDataSetChanged();
                    if (options.callback != null) {
                        try {
                            // Dismissing comes first, and a failure such as a NullPointerException
                            // when dialog was never set is only logged, so the callback still gets
                            // the path.
                            dialog.dismiss();
                        } catch (NullPointerException | IllegalStateException e) {
                            Logger.debug("Unable to dismiss dialog: " + e);
                        }
                        options.callback.onFileSelected(file.getPath());
                    }
                } else if (file.isDirectory()) {
                    currentPath = file.getPath();
                    refreshList(FileChooserDialog.this, adapter);
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getParentFile returns null at the file-system root, so back does nothing there.
                File file = (new File(currentPath)).getParentFile();
                if (file != null) {
                    currentPath = file.getPath();
                    refreshList(FileChooserDialog.this, (FileAdapter) listView.getAdapter());
                }
            }
        });
        listView.setDivider(null);
        breadcrumbs.setText(currentPath);
        setView(layout);
    }

    /**
     * The new listing is built before the old one is cleared. A NullPointerException anywhere
     * here, such as a null adapter before show() attached one, shows the access-denied toast
     * instead.
     */
    public static void refreshList(FileChooserDialog chooser, ArrayAdapter adapter) {
        try {
            List<File> list = chooser.listDirectory(chooser.currentPath);
            chooser.files.clear();
            chooser.files.addAll(list);
            chooser.breadcrumbs.setText(chooser.currentPath);
            adapter.notifyDataSetChanged();
        } catch (NullPointerException e) {
            Toast.makeText(chooser.getContext(), R.string.dialog_file_access_denied, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * In directory mode the folder itself is added before sorting and still ends at index 0,
     * because every child path starts with its path plus a separator: /a sorts before /a/b.
     */
    public final List<File> listDirectory(String path) {
        File home = new File(path);
        ArrayList<File> results = new ArrayList<>();
        if (options.selectDirectory)
            results.add(home);
        // listFiles returns null for a path that is not a readable directory; the result then
        // holds only the folder itself in directory mode, or nothing in file mode.
        File[] files = home.listFiles(options.filter);
        if (files != null) {
            results.addAll(Arrays.asList(files));
            Collections.sort(results, FileComparator.INSTANCE);
        }
        return results;
    }

    @Override
    public AlertDialog show() {
        files.addAll(listDirectory(currentPath));
        listView.setAdapter(new FileAdapter(getContext(), files, options));
        dialog = super.show();
        return dialog;
    }

    /**
     * Renders File entries from the chooser's shared list and labels row 0 as the current
     * directory in directory mode.
     */
    public static class FileAdapter extends ArrayAdapter<File> {
        public Context context;
        public List<File> files;
        public Options options;

        public FileAdapter(Context context, List<File> files, Options options) {
            super(context, R.layout.item_file_dialog, files);
            this.context = context;
            this.files = files;
            this.options = options;
        }

        /**
         * Tints the icon using the color resource behind the theme's dialogFileIconsColor
         * attribute with MULTIPLY and places it left of the text; resource 0 removes any icon.
         */
        public final void applyIcon(TextView view, int resource) {
            if (resource != 0) {
                TypedValue themeColor = new TypedValue();
                context.getTheme().resolveAttribute(R.attr.dialogFileIconsColor, themeColor, true);
                int iconsColor = themeColor.resourceId;
                Drawable drawable = context.getResources().getDrawable(resource);
                drawable.setColorFilter(ContextCompat.getColor(context, iconsColor), PorterDuff.Mode.MULTIPLY);
                view.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } else {
                view.setCompoundDrawables(null, null, null, null);
            }
        }

        /**
         * Reuses a recycled row's ViewHolder from its tag, and inflates and tags a new row only
         * when none is passed in.
         */
        @Override
        public View getView(int index, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            if (view == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.item_file_dialog, parent, false);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            File file = files.get(index);
            if (index == 0 && options.selectDirectory) {
                viewHolder.nameView.setText(R.string.dialog_file_this_directory);
            } else {
                viewHolder.nameView.setText(file.getName());
                TypedValue themeColor = new TypedValue();
                context.getTheme().resolveAttribute(R.attr.dialogFileForegroundColor, themeColor, true);
                int foregroundColor = themeColor.resourceId;
                viewHolder.nameView.setTextColor(ContextCompat.getColor(context, foregroundColor));
                viewHolder.nameView.setTextSize(14);
            }
            if (file.isDirectory())
                applyIcon(viewHolder.nameView, options.directoryIconRes);
            else
                applyIcon(viewHolder.nameView, options.fileIconRes);
            return view;
        }

        /**
         * Caches the row's TextView so recycled rows skip the lookup.
         */
        public static class ViewHolder {
            public TextView nameView;

            public ViewHolder(View view) {
                view.findViewById(R.id.root);
                nameView = (TextView) view.findViewById(R.id.text);
            }
        }
    }

    public interface FileSelectionCallback {
        void onFileSelected(String path);
    }
}
