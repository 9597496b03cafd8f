/*
 * Does the same load as the file-path task, but reads from a content Uri through the context's
 * ContentResolver. The stream is parsed as UTF-8 XML with the password, saved through
 * IdentityModelSaver, and reported to the Handler. Message what=1 carries the GroupList and what=2
 * the exception.
 */
package app.common;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import app.model2.GroupList;
import app.model2.IdentityModelSaver;

import me.syvavik.common.logger.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public final class LoadUriTask implements Runnable {
    public final Context context;
    public final Uri fileUri;
    public final Handler handler;
    public final String password;

    public LoadUriTask(Context context, Uri uri, String str, Handler handler) {
        this.context = context;
        this.fileUri = uri;
        this.password = str;
        this.handler = handler;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Context context = this.context;
        Uri uri = this.fileUri;
        String password = this.password;
        Handler handler = this.handler;
        try {
            // Looper.prepare is inside the try here, so running on a thread that already has a
            // Looper is reported as what=2 instead of escaping run().
            Looper.prepare();
            ContentResolver contentResolver = context.getContentResolver();
            XmlPullParser newPullParser = XmlPullParserFactory.newInstance().newPullParser();
            // Errors from openInputStream, such as a missing document, arrive in the same catch
            // and the same what=2 message.
            newPullParser.setInput(contentResolver.openInputStream(uri), "UTF-8");
            GroupList parseResult = GroupList.parse(newPullParser, password);
            IdentityModelSaver identityModelSaver = new IdentityModelSaver();
            identityModelSaver.saveModels(context, parseResult);
            handler.sendMessage(handler.obtainMessage(1, parseResult));
        } catch (Exception e) {
            Logger.warn("Unable to load file: " + e);
            handler.sendMessage(handler.obtainMessage(2, e));
        }
    }
}
