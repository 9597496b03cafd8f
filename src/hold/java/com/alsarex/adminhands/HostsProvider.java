/*
 * Keeps one shared in-memory model of host groups and moves it to and from an XML hosts file in
 * the app's files directory. Loading and saving each run on a new thread, and the result comes
 * back through a Handler to a listener on the thread that called them. The stored password is
 * encrypted in preferences, decrypted on demand and handed to the parser and the serializer. Host
 * ids come from a static counter shared by all callers. restore() always leaves a model installed,
 * empty when the file is missing or unreadable, before it notifies its listener.
 */
package com.alsarex.adminhands;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.alsarex.adminhands.helpers.HostsXmlParser;
import com.alsarex.adminhands.listeners.RestoreHostsListener;
import com.alsarex.adminhands.models.ArrayOfGroupViewModel;
import com.alsarex.adminhands.models.GroupViewModel;
import com.alsarex.adminhands.models.HostViewModel;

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

public enum HostsProvider {

    INSTANCE;

    /**
     * Static counter behind every host id: setID overwrites it and createID advances it, all under
     * the class lock.
     */
    private static AtomicLong mId = new AtomicLong();

    public static synchronized void setID(long id) {
        mId.set(id);
    }

    private ArrayOfGroupViewModel mArrayOfGroupViewModel;

    /**
     * Increments and then reads, so after setID(5) the next id handed out is 6; both steps run
     * under the same lock as setID and getId.
     */
    public static synchronized long createID() {
        mId.getAndIncrement();
        return mId.get();
    }

    public static synchronized long getId() {
        return mId.get();
    }


    /**
     * Scans groups in order, then each group's hosts, and returns the first host whose id matches;
     * groups with a null or empty host list are skipped, and null is returned when there is no
     * model, no group list or no match.
     */
    public static HostViewModel getHostViewModelById(Long id){
        ArrayOfGroupViewModel mModel = INSTANCE.getInMemoryModel();

        if (mModel == null || mModel.getGroupViewModels() ==  null){
            return null;
        }

        List<GroupViewModel> viewGroupList = mModel.getGroupViewModels();
        for(GroupViewModel viewGroup : viewGroupList) {
            List<HostViewModel> viewHostList = viewGroup.getHosts();
            if (viewHostList != null && viewHostList.size() != 0){
                for(HostViewModel viewHost : viewHostList) {
                    if (id == viewHost.getId()) {
                        return viewHost;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Loads the default file asynchronously and in every outcome installs a model, so
     * getInMemoryModel is non-null once restoredHosts() fires; the listener is not told whether
     * loading failed.
     */
    public void restore(final Context context, final RestoreHostsListener listener) {
        INSTANCE.loadDefaultFile(context, new HostsProviderListener() {

            @Override
            public void onSuccess(ArrayOfGroupViewModel arrayOfGroupViewModel) {

                if (arrayOfGroupViewModel != null) {
                    HostsProvider.INSTANCE.setInMemoryModel(arrayOfGroupViewModel);
                } else {
                    HostsProvider.INSTANCE.setInMemoryModel(new ArrayOfGroupViewModel(new ArrayList<GroupViewModel>()));
                }

                listener.restoredHosts();
            }

            @Override
            public void onFailure(Exception e) {

                // A load failure is treated the same as an empty hosts file.
                HostsProvider.INSTANCE.setInMemoryModel(new ArrayOfGroupViewModel(new ArrayList<GroupViewModel>()));

                listener.restoredHosts();
            }
        });
    }

    public void savePassword(final Context context, String password) {
        // The password is stored only in encrypted form; getPassword decrypts it, and that value
        // is what loadDefaultFile and saveToFile pass on to the parser and serializer.
        PrefsHelper.putString(context, PrefsHelper.Data.PASSWORD, CryptoHelper.encryptInternal(context, password));
    }

    public String getPassword(final Context context) {
        return CryptoHelper.decryptInternal(context, PrefsHelper.getString(context, PrefsHelper.Data.PASSWORD));
    }

    /**
     * Message codes put in Message.what by LoadFile and SaveFile and switched on by the Handlers
     * built in loadFile and saveToFile.
     */
    public static final int HANDLER_SUCCESS = 1;
    public static final int HANDLER_FAILURE = 2;

    /**
     * Builds a starter model of one expanded "Default" group holding one host "Example" with an
     * undefined ping status. It uses up one id from createID and does not install the result as
     * the in-memory model.
     */
    public ArrayOfGroupViewModel createModel(Context context) {
        ArrayOfGroupViewModel mArrayOfGroupViewModel;

        HostViewModel h = new HostViewModel();
        long id = HostsProvider.createID();
        h.setId(id);
        h.setHostName("Example");
        h.setPingStatus(HostViewModel.PingStatus.UNDEF);

        List<HostViewModel> hosts = new ArrayList<>();
        hosts.add(h);

        GroupViewModel g = new GroupViewModel();
        g.setGroupName("Default");
        g.setExpanded(true);
        g.setHosts(hosts);

        List<GroupViewModel> groupViewModelList = new ArrayList<>();
        groupViewModelList.add(g);

        mArrayOfGroupViewModel = new ArrayOfGroupViewModel();
        mArrayOfGroupViewModel.setGroupViewModels(groupViewModelList);
        return mArrayOfGroupViewModel;
    }

    public interface HostsProviderListener {

        void onSuccess(ArrayOfGroupViewModel arrayOfGroupViewModel);

        void onFailure(Exception e);
    }

    public void setInMemoryModel(ArrayOfGroupViewModel model) {
        mArrayOfGroupViewModel = model;
    }

    public ArrayOfGroupViewModel getInMemoryModel() {
        return mArrayOfGroupViewModel;
    }

    public void loadDefaultFile(final Context context, final HostsProviderListener listener) {
        // The files-dir path "hosts.xml" is the same default file that saveToDefaultFile, copyFile
        // and removeFile use.
        INSTANCE.loadFile(context.getFilesDir().getAbsolutePath() + "/hosts.xml", INSTANCE.getPassword(context), listener);
    }

    public void loadFile(final String path, final String password, final HostsProviderListener listener) {
        // A Handler built without a Looper binds to the calling thread's Looper, so this must be
        // called from a thread that has one, and listener callbacks run on that thread; the
        // listener must be non-null here.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case HANDLER_SUCCESS:
                        listener.onSuccess((ArrayOfGroupViewModel) message.obj);
                        break;

                    case HANDLER_FAILURE:
                        listener.onFailure((Exception) message.obj);
                        break;
                }
            }
        };
        // Each call starts its own thread, and nothing stops two loads from running at once.
        new Thread(new LoadFile(path, password, handler)).start();
    }

    public void saveToDefaultFile(final Context context, final ArrayOfGroupViewModel arrayOfGroupViewModel, final HostsProviderListener listener) {
        saveToFile(context, context.getFilesDir().getAbsolutePath() + "/hosts.xml", arrayOfGroupViewModel, listener);
    }

    public void saveToFile(final Context context, final String path,
                           final ArrayOfGroupViewModel arrayOfGroupViewModel, final HostsProviderListener listener) {
        // Unlike loadFile, a null listener is allowed here, and the result is then dropped.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {

                switch (message.what) {
                    case HANDLER_SUCCESS:
                        if (listener != null)
                            listener.onSuccess((ArrayOfGroupViewModel) message.obj);
                        break;

                    case HANDLER_FAILURE:
                        if (listener != null)
                            listener.onFailure((Exception) message.obj);
                        break;
                    default:
                        break;
                }
            }
        };
        // The password is read on the calling thread before the worker starts, so the worker never
        // touches Context or preferences.
        new Thread(new SaveFile(path, arrayOfGroupViewModel, getPassword(context), handler)).start();
    }

    /**
     * Parses the file with the given password and posts either the parsed model or the exception.
     * Every exception is caught, so the Handler always gets exactly one message.
     */
    public static class LoadFile implements Runnable {
        private String mFileName;
        private String mPassword;
        private Handler mHandler;

        public LoadFile(String fileName, String password, Handler handler) {
            mFileName = fileName;
            mPassword = password;
            mHandler = handler;
        }

        public void run() {
            try {
                ArrayOfGroupViewModel arrayOfGroupViewModel = HostsXmlParser.parseFile(new File(mFileName), mPassword);
                mHandler.sendMessage(mHandler.obtainMessage(HANDLER_SUCCESS, arrayOfGroupViewModel));
            } catch (Exception e) {
                Logger.warn("Unable to load file: " + e);
                mHandler.sendMessage(mHandler.obtainMessage(HANDLER_FAILURE, e));

            }
        }
    }

    /**
     * Serializes the model as UTF-8 XML and posts either the same model object back or the
     * exception that stopped it.
     */
    public static class SaveFile implements Runnable {
        private ArrayOfGroupViewModel mArrayOfGroupViewModel;
        private String mFileName;
        private String mPassword;
        private Handler mHandler;

        public SaveFile(String fileName, ArrayOfGroupViewModel arrayOfGroupViewModel, String password, Handler handler) {
            mFileName = fileName;
            mArrayOfGroupViewModel = arrayOfGroupViewModel;
            mPassword = password;
            mHandler = handler;
        }

        public void run() {
            try {
                // XXX: so... is it save to overwrite main file like this?
                String tmpFileName = mFileName + ".tmp";
                // The XML goes to a sibling ".tmp" file first, so the existing hosts file is only
                // replaced by renameTo after the temp file is written and closed.
                OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(tmpFileName));
                XmlSerializer serializer = Xml.newSerializer();
                serializer.setOutput(outputStream, "UTF-8");
                serializer.startDocument(null, true);
                // The model writes its own elements and receives the password to protect what it
                // writes.
                mArrayOfGroupViewModel.serialize(serializer, mPassword);
                serializer.endDocument();
                serializer.flush();
                outputStream.close();
                File tmpFile = new File(tmpFileName);
                // A zero-length temp file is not renamed over the target, yet success is still
                // posted below.
                if (tmpFile.length() > 0) {
                    tmpFile.renameTo(new File(mFileName));
                }
                mHandler.sendMessage(mHandler.obtainMessage(HANDLER_SUCCESS, mArrayOfGroupViewModel));
            } catch (Exception e) {
                Logger.warn("Unable to save file: " + e);
                mHandler.sendMessage(mHandler.obtainMessage(HANDLER_FAILURE, e));
            }
        }
    }

    /**
     * Copies the default hosts file to copyPath in one channel transfer on the calling thread.
     * FileOutputStream creates or truncates the destination, I/O errors propagate to the caller,
     * and both channels are closed in the finally block.
     */
    public void copyFile(final Context context, final String copyPath) throws IOException {
        File source = new File(context.getFilesDir().getAbsolutePath() + "/hosts.xml");
        File destination = new File(copyPath);

        FileChannel src = null;
        FileChannel dst = null;
        try {
            src = new FileInputStream(source).getChannel();
            dst = new FileOutputStream(destination).getChannel();
            dst.transferFrom(src, 0, src.size());
        } finally {
            if(src != null)
                src.close();
            if(dst != null)
                dst.close();
        }
    }

    public void removeFile(final Context context) {
        File f = new File(context.getFilesDir().getAbsolutePath() + "/hosts.xml");
        // Only the file is deleted, and the in-memory model is left unchanged.
        f.delete();
    }

}
