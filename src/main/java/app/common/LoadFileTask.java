/*
 * Loads a host group list from a file path on a worker thread, then stores it and reports the
 * outcome to the caller's Handler. The file is read as UTF-8 XML and parsed by GroupList.parse
 * with the password. IdentityModelSaver then saves the parsed models. Message what=1 carries the
 * GroupList, and what=2 carries the exception.
 */
package app.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.model2.GroupList;
import app.model2.IdentityModelSaver;

import java.io.File;
import java.io.FileInputStream;

import me.syvavik.common.logger.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public final class LoadFileTask implements Runnable {
    public final Context context;
    public final String fileName;
    public final Handler handler;
    public final String password;

    public LoadFileTask(String str, String str2, Context context, Handler handler) {
        this.fileName = str;
        this.password = str2;
        this.context = context;
        this.handler = handler;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String fileName = this.fileName;
        String password = this.password;
        Context context = this.context;
        Handler handler = this.handler;
        // Looper.prepare sits outside the try, so a thread that already has a Looper throws here
        // and sends no message to the handler.
        Looper.prepare();
        try {
            File file = new File(fileName);
            XmlPullParser newPullParser = XmlPullParserFactory.newInstance().newPullParser();
            newPullParser.setInput(new FileInputStream(file), "UTF-8");
            GroupList parseResult = GroupList.parse(newPullParser, password);
            IdentityModelSaver identityModelSaver = new IdentityModelSaver();
            identityModelSaver.saveModels(context, parseResult);
            // The result is posted only after saveModels returns, so receivers of what=1 see
            // models that are already stored.
            handler.sendMessage(handler.obtainMessage(1, parseResult));
        } catch (Exception e) {
            Logger.warn("Unable to load file: " + e);
            handler.sendMessage(handler.obtainMessage(2, e));
        }
    }
}
