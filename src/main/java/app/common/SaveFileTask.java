/*
 * Writes a GroupList to disk as UTF-8 XML on a worker thread. The password comes from
 * HostsRepository. It writes a temporary sibling file first and then renames it over the target.
 * The result goes to the Handler: what=1 with the model, or what=2 with the exception. Writing,
 * renaming and the success message all run while holding the HostsRepository instance lock, so
 * they are serialized with any other code that synchronizes on it.
 */
package app.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import app.model2.GroupList;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import me.syvavik.common.logger.Logger;

import org.xmlpull.v1.XmlSerializer;

public final class SaveFileTask implements Runnable {
    public final Context context;
    public final String fileName;
    public final Handler handler;
    public final GroupList model;

    public SaveFileTask(Context context, String str, Handler handler, GroupList groupList) {
        this.context = context;
        this.fileName = str;
        this.handler = handler;
        this.model = groupList;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Context context = this.context;
        String fileName = this.fileName;
        Handler handler = this.handler;
        GroupList model = this.model;
        HostsRepository hostsRepository = HostsRepository.INSTANCE;
        // The password is read before the try, so an exception from getPassword escapes run() and
        // no message is sent.
        String password = hostsRepository.getPassword(context);
        try {
            Looper.prepare();
            // For example, "hosts.xml" is written first to "hosts.xml.tmp".
            String tmpFileName = fileName + ".tmp";
            synchronized (hostsRepository) {
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(tmpFileName));
                XmlSerializer newSerializer = Xml.newSerializer();
                newSerializer.setOutput(bufferedOutputStream, "UTF-8");
                newSerializer.startDocument(null, Boolean.TRUE);
                model.serialize(newSerializer, password);
                newSerializer.endDocument();
                newSerializer.flush();
                bufferedOutputStream.close();
                // Replace the target only when something was actually written
                File file = new File(tmpFileName);
                if (file.length() > 0) {
                    file.renameTo(new File(fileName));
                }
                handler.sendMessage(handler.obtainMessage(1, model));
            }
        } catch (Exception e) {
            Logger.warn("Unable to save file: " + e);
            handler.sendMessage(handler.obtainMessage(2, e));
        }
    }
}
