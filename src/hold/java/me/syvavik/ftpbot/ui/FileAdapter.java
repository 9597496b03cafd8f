/*
 * Shows a directory's entries in a RecyclerView, with one inflated row per entry. The list is kept
 * sorted in place by a remembered sort type and folders-first flag, which the constructor,
 * setFiles and setFoldersPriority reapply through sortBy. Binding fills in the name, the size and
 * an icon picked by entry type, or by extension for plain files, then shows permissions, owner and
 * date according to the view type. Clicks and long clicks go to the supplied listener. The
 * checkbox writes straight into the entry's checked flag, so selection lives in the File objects
 * rather than in the adapter.
 */
package me.syvavik.ftpbot.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import com.alsarex.adminhands.R;
import me.syvavik.ftpbot.containers.IContainer;
import me.syvavik.ftpbot.containers.IContainer.File;
import me.syvavik.ftpbot.ui.FilesFragment.ViewType;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileHolder> {
    private List<File> mFiles;
    private ViewType mViewType;
    /**
     * Sort settings remembered for later re-sorts; they start as type order with folders first.
     */
    private SortType mDefaultSortType = SortType.TYPE;
    private boolean mIsFoldersPriority = true;
    private OnClickListener mListener;
    private Context mContext;

    public FileAdapter(Context context, List<File> files, OnClickListener listener) {
        mContext = context;
        mFiles = files;
        mViewType = ViewType.ALL;
        mListener = listener;
        // Collections.sort reorders the caller's list itself, so the list passed in is reordered
        // too.
        sortBy(mDefaultSortType, mIsFoldersPriority);
    }

    @NonNull
    @Override
    public FileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_file,
                parent, false);
        return new FileHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull FileHolder holder, final int position) {
        final File file = mFiles.get(position);
        holder.name.setText(file.getName());
        holder.size.setText(getStringSizeLengthFile(file.getSize()));
        // Runs before the icon is set and resets the optional rows, so a recycled holder does not
        // keep views from an earlier mode.
        drawViewTypes(holder, file);
        if (file.getType() == IContainer.FileType.FILE) {
            holder.icon.setImageResource(getFileImageByName(file.getName()));
        } else if (file.getType() == IContainer.FileType.UNKNOWN) {
            holder.icon.setImageResource(R.drawable.ic_file__blank);
        } else if (file.getType() == IContainer.FileType.DIR) {
            holder.icon.setImageResource(R.drawable.ic_folder);
        } else if (file.getType() == IContainer.FileType.SYMLINK) {
            holder.icon.setImageResource(R.drawable.ic_folder_symlink);
        }
        holder.text_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick(file);
            }
        });
        holder.text_info.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mListener.onLongClick(file);
                // Returning true consumes the long press, so a plain click does not also fire.
                return true;
            }
        });
        // The listener is replaced on every bind, so a recycled holder only updates the file now
        // bound to it, and then shows that file's own checked state.
        holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                file.setChecked(isChecked);
            }
        });
        // Setting the state after the new listener is attached makes that listener fire with the
        // file's own value, which writes the same value back.
        holder.check.setChecked(file.isChecked());
    }

    @Override
    public int getItemCount() {
        return mFiles.size();
    }

    public static class FileHolder extends RecyclerView.ViewHolder {
        View text_info;
        TextView name, permissions_size, user_group, date, size;
        CheckBox check;
        ImageView icon;

        public FileHolder (View root) {
            super(root);
            text_info = root.findViewById(R.id.text_info);
            icon = root.findViewById(R.id.icon);
            name = root.findViewById(R.id.name);
            permissions_size = root.findViewById(R.id.permissions_size);
            user_group = root.findViewById(R.id.user_group);
            date = root.findViewById(R.id.date);
            size = root.findViewById(R.id.size);
            check = root.findViewById(R.id.check);
        }
    }

    /**
     * Finds a drawable named after the lowercased text following the last dot. For example,
     * "Report.PDF" looks for ic_file_pdf and "a.tar.gz" looks for ic_file_gz.
     */
    private int getFileImageByName(String name) {
        String ext = null;
        int i = name.lastIndexOf('.');

        // Requiring i > 0 means a name with no dot, or with only a leading one such as ".profile",
        // gets the blank icon.
        if (i > 0)
            ext = name.substring(i + 1).toLowerCase();
        if (ext == null)
            return R.drawable.ic_file__blank;
        String resourceName = "ic_file_" + ext;
        int imgId = mContext.getResources().getIdentifier(resourceName, "drawable",
                mContext.getPackageName());
        // getIdentifier returns 0 when no drawable has that name, so unknown extensions fall back
        // to the blank icon.
        if (imgId == 0) {
            return R.drawable.ic_file__blank;
        }
        return imgId;
    }

    public File getItem(int position) {
        return mFiles.get(position);
    }

    public ViewType getViewType() {
        return mViewType;
    }

    public void setViewType(ViewType viewType) {
        mViewType = viewType;
    }

    public boolean getFoldersPriority() {
        return mIsFoldersPriority;
    }

    public void setFoldersPriority(boolean isFoldersPriority) {
        mIsFoldersPriority = isFoldersPriority;
        sortBy(mDefaultSortType, mIsFoldersPriority);
    }

    /**
     * The new list is sorted in place with the remembered settings, which also redraws the rows.
     */
    public void setFiles(List<File> files) {
        mFiles = files;
        sortBy(mDefaultSortType, mIsFoldersPriority);
    }
    /**
     * Stores the chosen settings so that later setFiles and setFoldersPriority calls sort the same
     * way.
     */
    public void sortBy(final SortType type, final boolean isFoldersPriority) {
        mDefaultSortType = type;
        mIsFoldersPriority = isFoldersPriority;
        Collections.sort(mFiles, new Comparator<File>() {
            public int compare(File p1, File p2) {
                // The folder rule applies only when types differ, and only DIR is lifted. A FILE
                // and a SYMLINK still fall through to the chosen order.
                if (isFoldersPriority && p1.getType() != p2.getType()) {
                    if (p1.getType() == IContainer.FileType.DIR)
                        return -1;
                    if (p2.getType() == IContainer.FileType.DIR)
                        return 1;
                }
                switch (type) {
                    case NAME:
                        // Uses String.compareTo, which is case-sensitive: "Zeta" sorts before
                        // "alpha".
                        return p1.getName().compareTo(p2.getName());
                    case TYPE:
                        // Reverses the enum order, giving UNKNOWN, SYMLINK, DIR, FILE. With
                        // folders first, DIR moves ahead, giving DIR, UNKNOWN, SYMLINK, FILE.
                        return p2.getType().compareTo(p1.getType());
                    case SIZE:
                        // Larger sizes come first. The date case below likewise puts the newest
                        // timestamp first.
                        return Long.compare(p2.getSize(), p1.getSize());
                    case DATE:
                        return Long.compare(p2.getTimestamp(), p1.getTimestamp());
                }
                return 0;
            }
        });
        // Redraws every row, since any position may have moved.
        notifyDataSetChanged();
    }

    /**
     * Scales by powers of 1024 and formats with two decimals. 512 gives "0.50 Kb", 1536 gives
     * "1.50 Kb" and 5242880 gives "5.00 Mb". Sizes of 1024 Gb or more return an empty string.
     */
    private String getStringSizeLengthFile(long size) {

        // DecimalFormat uses the default locale, so the decimal separator may be a comma.
        DecimalFormat df = new DecimalFormat("0.00");

        float sizeKb = 1024.0f;
        float sizeMb = sizeKb * sizeKb;
        float sizeGb = sizeMb * sizeKb;
        float sizeTerra = sizeGb * sizeKb;


        if(size < sizeMb)
            return df.format(size / sizeKb)+ " Kb";
        else if(size < sizeGb)
            return df.format(size / sizeMb) + " Mb";
        else if(size < sizeTerra)
            return df.format(size / sizeGb) + " Gb";

        return "";
    }

    /**
     * PERMISSIONS mode shows permissions alone above a separate size. ALL mode hides the separate
     * size, adds the size to the permissions line, and shows user:group and the date. In other
     * modes the three optional rows stay hidden.
     */
    private void drawViewTypes(FileHolder holder, File file) {
        holder.permissions_size.setVisibility(View.GONE);
        holder.user_group.setVisibility(View.GONE);
        holder.date.setVisibility(View.GONE);
        if (mViewType == ViewType.PERMISSIONS) {
            holder.size.setVisibility(View.VISIBLE);
            holder.permissions_size.setVisibility(View.VISIBLE);
            holder.permissions_size.setText(file.getPermissions());
            // getDimension already returns pixels, hence the pixel unit.
            holder.permissions_size.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_size_medium));
        } else if (mViewType == ViewType.ALL) {
            holder.size.setVisibility(View.GONE);
            holder.permissions_size.setVisibility(View.VISIBLE);
            holder.permissions_size.setText(file.getPermissions() + " " + getStringSizeLengthFile(file.getSize()));
            holder.permissions_size.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_size_smaller));
            holder.user_group.setVisibility(View.VISIBLE);
            holder.user_group.setText(file.getUser() + ":" + file.getGroup());
            holder.date.setVisibility(View.VISIBLE);
            String dateFormat = "dd MMM yyyy";
            // The timestamp is read as milliseconds since the epoch, and month names follow the
            // default locale.
            holder.date.setText(new SimpleDateFormat(dateFormat).format(new Date(file.getTimestamp())));
        }
    }

    public enum SortType {
        NAME,
        DATE,
        SIZE,
        TYPE
    }

    public interface OnClickListener {
        void onClick(File file);
        void onLongClick(File file);
    }
}
