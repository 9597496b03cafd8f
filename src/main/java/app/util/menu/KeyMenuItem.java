package app.util.menu;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * One menu entry with an icon id, a title and one action. The activity-class constructor leaves
 * the listener null, and the listener constructors leave the class null.
 */
public final class KeyMenuItem {
    private Class<? extends Activity> mClass;
    /**
     * 0 means no icon; KeyMenuAdapter hides the icon for it.
     */
    private int mIcon;
    private int mTitle;
    public View.OnClickListener listener;
    private String mTitleString;
    private String mSubtitle;

    public KeyMenuItem(int icon, int title, @NonNull Class<? extends Activity> activityClass) {
        mTitle = title;
        mIcon = icon;
        mClass = activityClass;
    }

    public KeyMenuItem(int icon, int title, @NonNull View.OnClickListener listener) {
        mTitle = title;
        mIcon = icon;
        this.listener = listener;
    }

    /**
     * Only this constructor sets mTitleString, and it leaves mTitle at 0.
     */
    public KeyMenuItem(int icon, String title, @NonNull View.OnClickListener listener) {
        mTitleString = title;
        mIcon = icon;
        this.listener = listener;
    }

    /**
     * The subtitle may be null, in which case the adapter hides the subtitle row.
     */
    public KeyMenuItem(int icon, int title, String subtitle, @NonNull View.OnClickListener listener) {
        this(icon, title, listener);
        mSubtitle = subtitle;
    }

    public KeyMenuItem(int icon, String title, String subtitle, @NonNull View.OnClickListener listener) {
        this(icon, title, listener);
        mSubtitle = subtitle;
    }

    public int getIcon() {
        return mIcon;
    }

    public int getTitle() {
        return mTitle;
    }

    public String getTitleString() {
        return mTitleString;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public Class<? extends Activity> getActivityClass() {
        return mClass;
    }

    public View.OnClickListener getOnClickListener() {
        return listener;
    }
}
