/*
 * Shows a directory listing in a RecyclerView. sortFiles puts the entries in order, and
 * onBindViewHolder fills one row for each entry. Clicks, long clicks and checkbox changes go
 * through listener objects built from this adapter and the entry being bound. The files list,
 * sortType and foldersFirst are shared state: the constructor and setFiles both sort straight
 * away, and setFiles reuses the last sort settings, so a new listing keeps the user's order.
 * viewMode sets how much detail a row shows; it starts at 1 and is read only during binding, so a
 * change appears once rows are rebound.
 */
package app.action.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.billing.DirectoryListing.FileEntry;
import app.billing.DirectoryListing.FileType;
import app.util2.Helpers;

import com.google.firebase.crashlytics.CustomKeysAndValues;
import com.google.firebase.crashlytics.FirebaseCrashlytics;


import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import com.alsarex.adminhands.R;
import me.syvavik.ftpbot.data.SshjFile;

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Entries in display order. sortFiles may replace this reference with a new list, so outside
     * code must read it again after sorting rather than hold on to the old list.
     */
    public List<FileEntry> files;
    public FileActionListener listener;
    /**
     * 1 shows permissions with size, owner:group and date; 2 shows permissions and size in
     * separate views with a larger font; any other value shows neither permissions, owner nor
     * date.
     */
    public int viewMode;
    public Context context;
    /**
     * These hold the last settings passed to sortFiles, and setFiles reuses them.
     */
    public int sortType = 4;
    public boolean foldersFirst = true;

    public FileListAdapter(
            Context context,
            List<FileEntry> files,
            FileActionListener listener
    ) {
        this.context = context;
        this.files = files;
        this.viewMode = 1;
        this.listener = listener;
        // Sorts with the same settings as the field defaults, so the first bind already sees
        // ordered rows; in folders-first mode the list passed in is left as given and a new list
        // is kept.
        sortFiles(4, true);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
        FileViewHolder holder = (FileViewHolder) holder1;
        FileEntry file = files.get(position);
        holder.nameView.setText(file.getName());
        holder.sizeView.setText(formatSize(file.getSize()));

        // Holders are recycled, so the optional views are hidden first and each mode turns on only
        // what it fills; otherwise a row could keep the owner or date of the entry it showed
        // before.
        holder.permissionsView.setVisibility(View.GONE);
        holder.userGroupView.setVisibility(View.GONE);
        holder.dateView.setVisibility(View.GONE);
        if (viewMode == 2) {
            holder.sizeView.setVisibility(View.VISIBLE);
            holder.permissionsView.setVisibility(View.VISIBLE);
            holder.permissionsView.setText(file.getPermissions());
            holder.permissionsView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimension(R.dimen.text_size_medium)
            );
        } else if (viewMode == 1) {
            holder.sizeView.setVisibility(View.GONE);
            holder.permissionsView.setVisibility(View.VISIBLE);
            holder.permissionsView.setText(file.getPermissions() + " " + formatSize(file.getSize()));
            holder.permissionsView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimension(R.dimen.text_size_smaller)
            );

            holder.userGroupView.setVisibility(View.VISIBLE);
            holder.userGroupView.setText(file.getUser() + ":" + file.getGroup());
            holder.dateView.setVisibility(View.VISIBLE);

            // The pattern takes the month abbreviation from the default locale, and getTimestamp
            // is passed to Date as milliseconds since the epoch.
            SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
            holder.dateView.setText(formatter.format(new Date(file.getTimestamp())));
        }

        // set icon
        if (file.getType() == FileType.FILE) {
            String fileName = file.getName();
            String fileExtension = null;
            // The extension is the text after the last dot, lower-cased: "Report.PDF" gives
            // dotIndex 6 and "pdf", and "archive.tar.gz" gives "gz".
            int dotIndex = fileName.lastIndexOf('.');
            // a leading dot does not start an extension
            if (dotIndex > 0) {
                fileExtension = fileName.substring(dotIndex + 1).toLowerCase();
            }
            int iconId;
            if (fileExtension != null) {
                // getIdentifier looks up a drawable by the name Helpers.concat2 builds from
                // "ic_file_" and the extension, and returns 0 when no such drawable exists; that
                // 0, like a missing extension, falls back to the blank icon.
                iconId = context.getResources().getIdentifier(Helpers.concat2("ic_file_",
                        fileExtension), "drawable", context.getPackageName());
            } else {
                iconId = 0;
            }
            if (iconId == 0) {
                iconId = R.drawable.ic_file__blank;
            }

            holder.iconView.setImageResource(iconId);
        } else if (file.getType() == FileType.UNKNOWN) {
            holder.iconView.setImageResource(R.drawable.ic_file__blank);
        } else if (file.getType() == FileType.DIR) {
            holder.iconView.setImageResource(R.drawable.ic_folder);
        } else if (file.getType() == FileType.SYMLINK) {
            holder.iconView.setImageResource(R.drawable.ic_folder_symlink);
        }

        // A new listener is made on each bind, so each event is tied to the entry now shown and
        // not to one the holder showed before.
        holder.infoView.setOnClickListener(new FileClickListener(this, file));

        holder.infoView.setOnLongClickListener(new FileLongClickListener(this, file));

        holder.checkBox.setOnCheckedChangeListener(new CheckChangeListener(this, file));
        // setChecked runs after the new listener is attached, so a change it triggers reaches this
        // entry's listener rather than the one left from the holder's previous entry.
        holder.checkBox.setChecked(file.isChecked());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the item_file layout; viewType is not consulted.
        View itemView = Helpers.inflateView(parent, R.layout.item_file, parent, false);
        return new FileViewHolder(itemView);
    }

    /**
     * Formats a byte count in binary units with two decimals and the default locale's decimal
     * separator: 512 gives "0.50 Kb", 1536 gives "1.50 Kb" and 5242880 gives "5.00 Mb". Sizes
     * below 1024 still show in Kb, and sizes of 1024 Gb or more return an empty string.
     */
    public static String formatSize(long size) {
        float sizeInKb = 1024;
        float sizeInMb = sizeInKb * sizeInKb;
        float sizeInGb = sizeInMb * sizeInKb;
        float sizeInTb = sizeInGb * sizeInKb;

        DecimalFormat dec = new DecimalFormat("0.00");

        if (size < sizeInMb) {
            return dec.format(size / sizeInKb) + " Kb";
        } else if (size < sizeInGb) {
            return dec.format(size / sizeInMb) + " Mb";
        } else if (size < sizeInTb) {
            return dec.format(size / sizeInGb) + " Gb";
        }
        return "";
    }

    /**
     * Takes a new listing and sorts it with the last settings. With folders-first off, the
     * caller's list is sorted in place; with it on, the list is left as given and a new one is
     * kept.
     */
    public void setFiles(List<FileEntry> files) {
        this.files = files;
        sortFiles(sortType, foldersFirst);
    }

    /**
     * Orders files and redraws every row. With foldersFirst, only DIR entries go first, sorted by
     * FileSortDirectionComparator; all other types, symlinks included, follow, sorted by
     * FileSortComparator. Without foldersFirst the whole list is sorted in place by
     * FileSortComparator.
     */
    public void sortFiles(int sortType, boolean foldersFirst) {
        this.sortType = sortType;
        this.foldersFirst = foldersFirst;
        if (foldersFirst) {
            // split dirs and regular files
            ArrayList<FileEntry> dirs = new ArrayList<>();
            ArrayList<FileEntry> regularFiles = new ArrayList<>();
            for (FileEntry file : files) {
                if (file.getType() == FileType.DIR) {
                    dirs.add(file);
                } else {
                    regularFiles.add(file);
                }
            }

            // sort dirs, then the remaining entries
            Collections.sort(dirs, new FileSortDirectionComparator(sortType));
            try {
                // Only this sort is guarded: a failure here is reported to Crashlytics and
                // swallowed so the listing still shows, while an exception from sorting dirs or
                // from the other branch reaches the caller.
                Collections.sort(regularFiles, new FileSortComparator(sortType));
            } catch (Exception e) {
                // report the failed sort together with its sort keys
                CustomKeysAndValues.Builder params = new CustomKeysAndValues.Builder();
                // The protocol key comes from the first entry and is left out for an empty list.
                if (!files.isEmpty()) {
                    params.putString("Protocol", files.get(0) instanceof SshjFile ? "SFTP" : "FTP");
                }

                params.putString("sort type", SortType.name(sortType));
                StringBuilder d = new StringBuilder();
                for (FileEntry f : files) {
                    if (f.getType() == FileType.DIR) continue;
                    // For each non-directory entry, the key chosen by SortType.ordinal is logged:
                    // 0 the name, 1 the timestamp, 2 the size, 3 the type name; any other value
                    // logs just the ", " separators.
                    switch (SortType.ordinal(sortType)) {
                        case 0:
                            d.append(f.getName());
                            break;
                        case 1:
                            d.append(f.getTimestamp());
                            break;
                        case 2:
                            d.append(f.getSize());
                            break;
                        case 3:
                            d.append(f.getType().name());
                            break;
                    }
                    d.append(", ");
                }
                params.putString("sort keys", d.toString());
                // The keys are set before recordException so that they are attached to this
                // report.
                FirebaseCrashlytics.getInstance().setCustomKeys(params.build());
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            // join into one list
            dirs.addAll(regularFiles);
            files = dirs;
        } else {
            Collections.sort(files, new FileSortComparator(sortType));
        }

        // The whole list is invalidated because any row may have moved.
        notifyDataSetChanged();
    }

    public interface FileActionListener {
        void onClick(FileEntry file);

        void onLongClick(FileEntry file);
    }

    /**
     * Holds the views of one item_file row, looked up once when the holder is created so each bind
     * reuses them; permissions_size carries permissions alone or permissions with size, depending
     * on viewMode.
     */
    public static class FileViewHolder extends RecyclerView.ViewHolder {

        public View infoView;
        public ImageView iconView;
        public TextView nameView;
        public TextView permissionsView;
        public TextView userGroupView;
        public TextView dateView;
        public TextView sizeView;
        public CheckBox checkBox;

        public FileViewHolder(View v) {
            super(v);
            infoView = v.findViewById(R.id.text_info);
            iconView = v.findViewById(R.id.icon);
            nameView = v.findViewById(R.id.name);
            permissionsView = v.findViewById(R.id.permissions_size);
            userGroupView = v.findViewById(R.id.user_group);
            dateView = v.findViewById(R.id.date);
            sizeView = v.findViewById(R.id.size);
            checkBox = v.findViewById(R.id.check);
        }
    }
}
