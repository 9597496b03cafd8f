/*
 * Holds the identities list in memory and moves it to and from an XML file in the app's files
 * directory. restore loads that file and installs the result before notifying its listener; the
 * result is replaced by an empty list when it is null or loading fails. Loading and saving each
 * run on a new thread and report back through a Handler created on the calling thread, so listener
 * callbacks arrive on that thread's looper. Ids come from a static counter that serialize writes
 * into the file as LastId. Saving writes a .tmp file first and renames it over the real file only
 * when it is non-empty.
 */
package com.alsarex.adminhands.identities;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.alsarex.adminhands.R;
import com.alsarex.adminhands.helpers.IdentitiesXmlParser;
import com.alsarex.adminhands.listeners.RestoreIdentitiesListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import me.syvavik.common.CryptoHelper;
import me.syvavik.common.helpers.PrefsHelper;
import me.syvavik.common.logger.Logger;

import org.xmlpull.v1.XmlSerializer;

public enum IdentitiesProvider {

    /**
     * Enum singleton: Instance is the only provider, and its in-memory list is shared by every
     * caller.
     */
    Instance;
    /**
     * serialize writes this value as LastId; setID sets it to a given value.
     */
    private static AtomicLong idCounter = new AtomicLong();
    /**
     * Null until setInMemoryModel is called; methods that walk the list need it set first.
     */
    private List<Identity> mIdentities;
    /**
     * The leading slash lets this be appended directly to the files directory's absolute path.
     */
    private static final String FILENAME = "/identities.xml";

    private IdentitiesProvider() {
    }

    public static final int HANDLER_SUCCESS = 1;
    public static final int HANDLER_FAILURE = 2;

    public synchronized static void setID(long newId) {
        idCounter.set(newId);
    }

    /**
     * Increments and then reads under the class lock, so a counter at 5 returns 6; the first id is
     * 1 unless setID ran before.
     */
    public synchronized static long createID() {
        idCounter.getAndIncrement();
        return idCounter.get();
    }

    public synchronized static long getId() {
        return idCounter.get();
    }

    /**
     * In both callback paths the model is non-null before restoredIdentities is called.
     */
    public void restore(final Activity activity, final RestoreIdentitiesListener listener) {

        Instance.loadDefaultFile(activity, new IdentitiesProviderListener() {

            @Override
            public void onSuccess(List<Identity> identities) {
                if (identities != null) {
                    Instance.setInMemoryModel(identities);
                } else {
                    Instance.setInMemoryModel(new ArrayList<Identity>());
                }

                listener.restoredIdentities();
            }

            @Override
            public void onFailure(Exception cause) {
                Instance.setInMemoryModel(new ArrayList<Identity>());
                listener.restoredIdentities();
            }
        });
    }

    /**
     * Position 0 holds the prompt string, so identity i of the model appears at position i + 1.
     */
    public List<String> getStringsFromIdentities(Activity activity) {
        List<String> identities = new ArrayList<>();

        // Add an empty option to select as the first one
        identities.add(activity.getString(R.string.edit_choose_identity));

        for (int i = 0; i < Instance.getInMemoryModel().size(); i++) {
            identities.add(Instance.getInMemoryModel().get(i).getLogin());
        }

        return identities;
    }

    /**
     * Reads the encrypted value from preferences and decrypts it; the result is the password
     * passed to parsing and serialization.
     */
    public String getPassword(Context context) {
        String encryptedString = PrefsHelper.getString(context, PrefsHelper.Data.PASSWORD);
        return CryptoHelper.decryptInternal(context, encryptedString);
    }

    public void setInMemoryModel(List<Identity> identities) {
        mIdentities = identities;
    }

    public List<Identity> getInMemoryModel() {
        return mIdentities;
    }

    /**
     * Linear search returning the first identity with a matching id, or null; -1 returns null
     * before the list is touched.
     */
    public Identity getById(long identityId) {
        if (identityId == -1) return null;

        for (int i = 0; i < mIdentities.size(); i++) {
            if (mIdentities.get(i).getId() == identityId) {
                return mIdentities.get(i);
            }
        }

        return null;
    }

    /**
     * The password is read on the caller's thread, before the loader thread starts.
     */
    public void loadDefaultFile(Context context, IdentitiesProviderListener listener) {
        String fullPath = context.getFilesDir().getAbsolutePath() + FILENAME;
        loadFile(fullPath, getPassword(context), listener);
    }

    public void loadFile(String filename, String password, final IdentitiesProviderListener listener) {
        // The no-argument Handler binds to the calling thread's looper, so that thread must have
        // one, and the listener runs there.
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    case HANDLER_SUCCESS:
                        if (listener != null) listener.onSuccess((List<Identity>) msg.obj);
                        break;

                    case HANDLER_FAILURE:
                        if (listener != null) listener.onFailure((Exception) msg.obj);
                        break;
                }
            }
        };

        // Each call starts its own thread; the result comes back only through the handler.
        Thread fileThread = new Thread(new LoadFile(filename, password, handler));
        fileThread.start();
    }

    public void saveToDefaultFile(Context context, IdentitiesProviderListener listener) {
        // Passes the in-memory list object itself, not a copy, to the save task.
        saveToDefaultFile(context, getInMemoryModel(), listener);
    }

    public void saveToDefaultFile(Context context, List<Identity> identities, IdentitiesProviderListener listener) {
        String fullPath = context.getFilesDir().getAbsolutePath() + FILENAME;
        saveToFile(context, fullPath, identities, listener);
    }

    public void saveToFile(Context context, String filename, List<Identity> identities, final IdentitiesProviderListener listener) {

        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    case HANDLER_SUCCESS:
                        if (listener != null) listener.onSuccess((List<Identity>) msg.obj);
                        break;

                    case HANDLER_FAILURE:
                        if (listener != null) listener.onFailure((Exception) msg.obj);
                        break;
                }
            }
        };

        // The password is resolved here on the caller's thread and given to the task along with
        // the list.
        Thread fileThread = new Thread(new SaveFile(filename, identities, getPassword(context), handler));
        fileThread.start();
    }

    /**
     * Copies the default identities file to dstFilePath, creating or truncating the destination;
     * an IOException, such as a missing source, reaches the caller.
     */
    public void copyFile(Context context, String dstFilePath) throws IOException {
        String srcFilePath = context.getFilesDir().getAbsolutePath() + FILENAME;
        File src = new File(srcFilePath);
        File dst = new File(dstFilePath);

        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            // Copies the whole source in one transferFrom call starting at offset 0.
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            // Both channels are closed even when the copy throws, the input first.
            if (inChannel != null) inChannel.close();
            if (outChannel != null) outChannel.close();
        }
    }

    /**
     * The boolean result of delete is not used, so a missing file does not raise an error.
     */
    public void removeFile(Context context) {
        String filePath = context.getFilesDir().getAbsolutePath() + FILENAME;
        File file = new File(filePath);
        file.delete();
    }

    public void serialize(XmlSerializer serializer, String password) throws Exception {
        serialize(serializer, password, mIdentities);
    }

    /**
     * Writes an Identities root with an xsi namespace attribute, then LastId holding the counter's
     * current value, then hands each identity to its own serialize; a null or empty list gives
     * only the root and LastId.
     */
    private void serialize(XmlSerializer serializer, String password, List<Identity> identities) throws Exception {
        serializer.startTag(null, "Identities").attribute(null, "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        serializer.startTag(null, "LastId").text(getId() + "").endTag(null, "LastId");
        if (identities != null && identities.size() > 0) {
            for (Identity identity : identities) {
                identity.serialize(serializer, password);
            }
        }
        serializer.endTag(null, "Identities");
    }

    public interface IdentitiesProviderListener {
        void onSuccess(List<Identity> identities);

        void onFailure(Exception cause);
    }

    /**
     * Parses the file with the password on a worker thread and posts either the parsed list as
     * HANDLER_SUCCESS or the exception as HANDLER_FAILURE.
     */
    public static class LoadFile implements Runnable {

        private String mFileName;
        private String mPassword;
        private Handler mHandler;

        public LoadFile(String mFileName, String mPassword, Handler mHandler) {
            this.mFileName = mFileName;
            this.mPassword = mPassword;
            this.mHandler = mHandler;
        }

        @Override
        public void run() {
            try {

                File file = new File(mFileName);

                List<Identity> identities = IdentitiesXmlParser.parseFile(file, mPassword);

                mHandler.sendMessage(mHandler.obtainMessage(HANDLER_SUCCESS, identities));

            } catch (Exception e) {
                Logger.warn("Unable to load file: " + e);
                mHandler.sendMessage(mHandler.obtainMessage(HANDLER_FAILURE, e));
            }
        }
    }

    /**
     * Inner class, because run uses the provider's serializer; it writes the list it was given.
     */
    public class SaveFile implements Runnable {

        private Handler mHandler;
        private String mFileName;
        private List<Identity> mIdentities;
        private String mPassword;

        public SaveFile(String filename, List<Identity> identities, String password, Handler handler) {
            mFileName = filename;
            mIdentities = identities;
            mPassword = password;
            mHandler = handler;
        }

        @Override
        public void run() {
            try {
                /**
                 * Copy files only when the operation was successful (write error otherwise one file
                 * gets corrupted).
                 */
                String name = mFileName + ".tmp";
                OutputStream fileOutputStream = new BufferedOutputStream(new FileOutputStream(name));
                XmlSerializer serializer = Xml.newSerializer();

                serializer.setOutput(fileOutputStream, "UTF-8");
                // The encoding is already set by setOutput; true marks the document as standalone.
                serializer.startDocument(null, Boolean.valueOf(true));
                // The XML is built from the list given to this task.
                IdentitiesProvider.this.serialize(serializer, mPassword, mIdentities);
                serializer.endDocument();
                serializer.flush();
                fileOutputStream.close();

                // prevent overwriting old file if something goes wrong
                File tmpFile = new File(name);

                // A zero-length tmp file never replaces the target file.
                if (tmpFile.length() > 0) {
                    tmpFile.renameTo(new File(this.mFileName));
                }

                // The success message carries the same list the task was given.
                mHandler.sendMessage(mHandler.obtainMessage(HANDLER_SUCCESS, mIdentities));

            } catch (Exception e) {
                // Any exception, including failure to open the tmp file, is logged and posted as
                // HANDLER_FAILURE.
                Logger.warn("Unable to save file: " + e);
                mHandler.sendMessage(mHandler.obtainMessage(HANDLER_FAILURE, e));
            }
        }
    }
}
