/*
 * Shows a dialog that browses the file system from a starting directory and passes the chosen path
 * to a listener. Builder collects the context, start path, name filter, icons and folder mode, and
 * the FileDialog constructor inflates the layout and wires the row and back clicks. show() loads
 * the first listing into mFiles and attaches a FileAdapter over that same list, so it must run
 * before any click. Opening a directory or pressing back changes mPath, and rebuildFiles refills
 * the shared list in place. In folder mode the current directory is the first row, and tapping it
 * selects that folder.
 */
package me.syvavik.common.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.alsarex.adminhands.R;
import me.syvavik.common.logger.Logger;

@SuppressLint("ValidFragment")
public class FileDialog extends AlertDialog.Builder {
    /**
     * Set only in show(), so it is null before the dialog is shown.
     */
    private AlertDialog mDialog;
    private Context mContext;
    /**
     * Current directory; navigation changes it, and the breadcrumb text follows it.
     */
    private String mPath;
    private Builder mBuilder;

    /* @see R.layout.dialog_file */
    TextView mBreadcrumbs;
    ListView mList;
    View mBack;

    /**
     * The same list instance goes to FileAdapter, so rebuildFiles changes its contents rather than
     * replacing it.
     */
    private List<File> mFiles = new ArrayList<>();

    public FileDialog(final Builder builder) {
        super(builder.getContext());
        mContext = builder.getContext();
        mBuilder = builder;
        mPath = mBuilder.getPath();

        View content = LayoutInflater.from(mContext).inflate(R.layout.dialog_file, null);
        Point point = getScreenSize(mContext);
        // Makes the content at least as tall as the display height in pixels, whatever the number
        // of rows.
        content.setMinimumHeight(point.y);
        mBreadcrumbs = (TextView) content.findViewById(R.id.breadcrumbs);
        mList = (ListView) content.findViewById(R.id.list);
        mBack = content.findViewById(R.id.back);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, View view, final int position, long l) {
                FileAdapter adapter = (FileAdapter) adapterView.getAdapter();
                File file = (File) adapter.getItem(position);

                // && binds tighter than ||. In folder mode only row 0 (the directory itself)
                // selects, and in file mode any regular file selects. Otherwise a directory is
                // opened, and a file in folder mode does nothing. Example: in folder mode at
                // /sdcard/Music, tapping row 0 returns "/sdcard/Music".
                if (mBuilder.isSelectFolderMode() && position == 0 || !mBuilder.isSelectFolderMode() && file.isFile()) {
                    adapter.notifyDataSetChanged();
                    if (mBuilder.getFileDialogListener() != null) {
                        // Dismissing may fail if the dialog is not initialized or its window is gone;
                        // this must not crash the app.
                        try {
                            mDialog.dismiss();
                        } catch (NullPointerException | IllegalStateException e) {
                            Logger.debug("Unable to dismiss dialog: " + e);
                        }

                        // Runs after the dismiss attempt. Without a listener, the tap does not
                        // close the dialog.
                        mBuilder.getFileDialogListener().onSelected(file.getPath());
                    }
                } else if (file.isDirectory()) {
                    mPath = file.getPath();
                    rebuildFiles(adapter);
                }
            }
        });

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At the file system root getParentFile returns null, so back does nothing there.
                File file = new File(mPath).getParentFile();
                if (file != null) {
                    mPath = file.getPath();
                    rebuildFiles((FileAdapter) mList.getAdapter());
                }
            }
        });
        mList.setDivider(null);
        mBreadcrumbs.setText(mPath);

        setView(content);
    }

    @Override
    public AlertDialog show() {
        // The first listing is loaded here, not in the constructor.
        mFiles.addAll(getFiles(mPath));
        mList.setAdapter(new FileAdapter(getContext(), mFiles, mBuilder));

        mDialog = super.show();
        return mDialog;
    }

    private List<File> getFiles(String path) {
        File rootFile = new File(path);
        List<File> files = new ArrayList<>();

        // The directory itself joins the list before sorting. Its path is a prefix of every child
        // path, so it sorts first among directories and stays at row 0. For example, "/sdcard"
        // sorts before "/sdcard/Music".
        if (mBuilder.isSelectFolderMode()) {
            files.add(rootFile);
        }

        // listFiles returns null when the path is not a readable directory. The result is then not
        // sorted and holds only the directory itself in folder mode, or nothing otherwise. A null
        // filter lists every entry.
        File[] realFiles = rootFile.listFiles(mBuilder.getFileNameFilter());
        if (realFiles != null) {
            files.addAll(Arrays.asList(realFiles));
            // Directories come before files, and ties are ordered by full path using
            // case-sensitive String order, so "/x/B" precedes "/x/a".
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    if (o1.isDirectory() && o2.isFile()) {
                        return -1;
                    } else if (o1.isFile() && o2.isDirectory()) {
                        return 1;
                    }

                    return o1.getPath().compareTo(o2.getPath());
                }
            });
        }

        return files;
    }

    private void rebuildFiles(ArrayAdapter<File> adapter) {
        try { // a NullPointerException here is reported as denied access
            List<File> files = getFiles(mPath);
            // The list is cleared only after getFiles returns, so a failure keeps the old rows and
            // breadcrumb.
            mFiles.clear();
            mFiles.addAll(files);
            mBreadcrumbs.setText(mPath);
            adapter.notifyDataSetChanged();
        } catch (NullPointerException e) {
            Toast.makeText(getContext(), R.string.dialog_file_access_denied, Toast.LENGTH_SHORT).show();
        }
    }

    public interface FileDialogListener {
        void onSelected(String path);
    }

    /**
     * Defaults are the external storage root as path, no listener, no filter, icons 0 (none) and
     * file mode.
     */
    public static class Builder {
        private FileDialogListener mListener;
        private Context mContext;
        private String mPath;
        private FilenameFilter mFileNameFilter;
        private boolean mIsSelectFolderMode;
        private int mFolderIcon;
        private int mFileIcon;

        public Builder(Context context) {
            mContext = context;
            mPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        public Builder setPath(String path) {
            mPath = path;
            return this;
        }

        public Builder setFileDialogListener(FileDialogListener listener) {
            mListener = listener;
            return this;
        }

        public Builder setFolderIcon(@DrawableRes int icon) {
            mFolderIcon = icon;
            return this;
        }

        public Builder setFileIcon(@DrawableRes int icon) {
            mFileIcon = icon;
            return this;
        }

        /**
         * Sets the file name filter (regular expression) applied to file names; directories always pass.
         */
        public Builder setFileNameFilter(final String filter) {
            mFileNameFilter = new FilenameFilter() {
                @Override
                public boolean accept(File file, String s) {
                    // The child path is built by joining with '/'. Only regular files are tested,
                    // and String.matches needs the whole name to match. With ".*\\.txt",
                    // "notes.txt" passes and "notes.txt.bak" does not. Directories and entries
                    // that do not exist always pass.
                    File curFile = new File(String.format("%s/%s", file.getPath(), s));
                    if (curFile.isFile()) {
                        return curFile.getName().matches(filter);
                    }
                    return true;
                }
            };
            return this;
        }

        public Builder setSelectFolderMode(boolean flag) {
            mIsSelectFolderMode = flag;
            if (mIsSelectFolderMode) {
                // This replaces any earlier filter, so files are listed only if their names end in
                // ".folder". A later setFileNameFilter call overrides it, and passing false leaves
                // the filter in place.
                setFileNameFilter(".*\\.folder");
            }
            return this;
        }

        public FileDialog build() {
            // Each call creates a new dialog that shares this builder's settings.
            return new FileDialog(this);
        }

        public Context getContext() {
            return mContext;
        }

        public String getPath() {
            return mPath;
        }

        public FileDialogListener getFileDialogListener() {
            return mListener;
        }

        public int getFolderIcon() {
            return mFolderIcon;
        }

        public int getFileIcon() {
            return mFileIcon;
        }

        public FilenameFilter getFileNameFilter() {
            return mFileNameFilter;
        }

        public boolean isSelectFolderMode() {
            return mIsSelectFolderMode;
        }
    }

    static class FileAdapter extends ArrayAdapter<File> {
        private Context mContext;
        private List<File> mFiles;
        private Builder mBuilder;

        public FileAdapter(Context context, List<File> files, Builder builder) {
            super(context, R.layout.item_file_dialog, files);
            mContext = context;
            mFiles = files;
            mBuilder = builder;
        }

        /* @see R.layout.item_file_dialog */
        @Override
        public View getView(final int position, View view, final ViewGroup parent) {
            ViewHolder holder;

            // New rows are inflated once and keep their ViewHolder in the tag. Recycled rows reuse
            // it and skip findViewById.
            if (view == null) {
                LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                view = li.inflate(R.layout.item_file_dialog, parent, false);
                holder = new ViewHolder(view);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            File curFile = mFiles.get(position);

            // In folder mode, row 0 is the current directory and shows a fixed label instead of
            // its name.
            if (position == 0 && mBuilder.isSelectFolderMode()) {
                holder.mText.setText(R.string.dialog_file_this_directory);
            } else {
                // text colored with the theme's dialog foreground color
                holder.mText.setText(curFile.getName());
                TypedValue color = new TypedValue();
                int colorId;
                // Resolves the theme attribute to a color resource id, which ContextCompat then
                // turns into a color.
                mContext.getTheme().resolveAttribute(R.attr.dialogFileForegroundColor, color, true);
                colorId = color.resourceId;
                holder.mText.setTextColor(ContextCompat.getColor(mContext, colorId));
                holder.mText.setTextSize(14f);
            }

            // The icon depends on what the entry is on disk now, so row 0 in folder mode gets the
            // folder icon.
            if (curFile.isDirectory()) {
                setDrawable(holder.mText, mBuilder.getFolderIcon());
            } else { // icon of a file
                setDrawable(holder.mText, mBuilder.getFileIcon());
            }

            return view;
        }

        private void setDrawable(@NonNull TextView view, @DrawableRes int iconRes) {
            if (iconRes != 0) { // 0 means no icon

                // Resource id of the icons color from the theme
                TypedValue color = new TypedValue();
                int colorId;
                mContext.getTheme().resolveAttribute(R.attr.dialogFileIconsColor, color, true);
                colorId = color.resourceId;

                // Getting the icon drawable
                Drawable d = mContext.getResources().getDrawable(iconRes);

                // MULTIPLY tints the icon by multiplying its pixels with the theme's icon color.
                d.setColorFilter(ContextCompat.getColor(mContext, colorId), PorterDuff.Mode.MULTIPLY);

                // putting it into view
                view.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
            } else {
                // Clears any icon left over on a recycled row.
                view.setCompoundDrawables(null, null, null, null);
            }
        }

        static class ViewHolder {
            /**
             * Holds the views looked up once per inflated row.
             */
            View mView;

            View mRoot;
            TextView mText;

            private ViewHolder(View view) {
                mView = view;
                mRoot = view.findViewById(R.id.root);
                mText = (TextView) view.findViewById(R.id.text);
            }
        }
    }

    private Display getDefaultDisplay(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    private Point getScreenSize(Context context) {
        Point point = new Point();
        // API 13 and later fill the point with getSize, and older versions read the display width
        // and height directly.
        if (Build.VERSION.SDK_INT >= 13) {
            getDefaultDisplay(context).getSize(point);
        } else {
            Display d = getDefaultDisplay(mContext);
            point.x = d.getWidth();
            point.y = d.getHeight();
        }
        return point;
    }
}
