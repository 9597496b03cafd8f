/*
 * Keeps the app-wide list of identities and moves it to and from identities.xml in the app files
 * directory on worker threads. load and save each build a Handler on the calling thread and start
 * a thread running LoadTask or SaveTask. The task posts message 1 with the list or message 2 with
 * the exception back to that Handler, which then calls the Callback. Both read the stored password
 * preference, decrypted with Crypto.decryptWithAndroidId, as the key for the secret fields, and a
 * static counter under the class lock hands out record ids and is written into the file as LastId.
 */
package app.identity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import app.billing2.IdentityXmlParser;
import app.callback.Stoppable;
import app.model2.IdentitySaver;
import app.util3.Crypto;
import app.util3.DialogHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import me.syvavik.common.logger.Logger;

import org.xmlpull.v1.XmlSerializer;

public enum IdentityStore {
    Instance;
    /**
     * Holds the last id handed out; it starts at 0, so the first nextId returns 1.
     */
    public static AtomicLong lastId = new AtomicLong();
    /**
     * Null until a load completes; load's callback always replaces it, with an empty list on
     * failure or on a null result.
     */
    public List<Identity> identities;

    /**
     * Static synchronized, so it holds the same class lock that writeXml takes when reading the
     * counter, and the increment and the read happen under that one lock; from 5, the call returns
     * 6.
     */
    public static synchronized long nextId() {
        lastId.getAndIncrement();

        return lastId.get();
    }

    /**
     * An id of -1 means no identity and returns null at once; otherwise a linear scan returns the
     * first entry with that id, so identities must already be set by load.
     */
    public Identity findById(long recordId) {
        if (recordId == -1)
            return null;
        for (int i = 0; i < identities.size(); i++) {
            if (identities.get(i).recordId == recordId)
                return identities.get(i);
        }

        return null;
    }

    public void load(Activity activity, Stoppable stoppable) {
         // Runs on the thread that called load, through LoadHandler; either outcome leaves
         // identities non-null before stoppable.stop() is called.
         Callback loadCallback = new Callback() {

            @Override
            public void onFailure(Exception exc) {
                Instance.identities = new ArrayList<>();

                stoppable.stop();
            }

            @Override
            public void onSuccess(List<Identity> identityList) {

                if (identityList != null)
                    Instance.identities = identityList;
                else
                    Instance.identities = new ArrayList<>();

                stoppable.stop();
            }
        };

        String path = activity.getFilesDir().getAbsolutePath() + "/identities.xml";
        String password = Crypto.decryptWithAndroidId(activity, DialogHelper.getStringPreference(activity, "password"));
        // LoadHandler is created here, so load must be called on a thread with a Looper, such as
        // an activity's main thread, for the result to come back there.
        LoadHandler loadHandler = new LoadHandler(this, loadCallback);
        Thread thread = new Thread(new LoadTask(path, password, loadHandler, activity));
        thread.start();

    }

    public void save(Context context, List<Identity> identityList, Callback callback) {
        String path = context.getFilesDir().getAbsolutePath() + "/identities.xml";
        SaveHandler saveHandler = new SaveHandler(this, callback);
        // The same threading rule as load applies: the SaveHandler binds to the calling thread's
        // Looper.
        Thread thread = new Thread(new SaveTask(path, identityList, Crypto.decryptWithAndroidId(context, DialogHelper.getStringPreference(context, "password")), saveHandler));
        thread.start();
    }

    /**
     * Static nested, so it holds no store reference and reports only through the Handler.
     */
    public static class LoadTask implements Runnable {
        public final String path;
        public final String password;
        public final Handler handler;
        public final Context context;

        public LoadTask(String file, String key, Handler handler, Context context) {
            path = file;
            password = key;
            this.handler = handler;
            this.context = context;
        }

        @Override
        public void run() {
            try {
                Looper.prepare();

                // Any exception from parsing, decryption or the save below is caught and sent as
                // message 2 instead of message 1.
                List<Identity> identities = IdentityXmlParser.parseIdentities(new File(path), password);

                // With a context, the parsed list is also handed to IdentitySaver before success
                // is reported; load always passes its activity, so this step runs for every load.
                if (this.context != null) {
                    IdentitySaver saver = new IdentitySaver();
                    saver.saveIdentities(context, identities, true);
                }

                // Now we send a message to the handler (1 = success, 2 = failure).
                handler.sendMessage(handler.obtainMessage(1, identities));
            } catch(Exception e) {
                Logger.warn("Unable to load file: " + e);
                handler.sendMessage(handler.obtainMessage(2, e));
            }
        }
    }

    /**
     * An inner class, so it can call the enclosing store's writeXml.
     */
    public class SaveTask implements Runnable {
        public final String path;
        public final List<Identity> identities;
        public final String password;
        public final Handler handler;

        public SaveTask(String file, List<Identity> identities, String key, Handler handler) {
            this.path = file;
            this.identities = identities;
            this.password = key;
            this.handler = handler;
        }

        @Override
        public void run() {
            try {
                Looper.prepare();

                // Writing to a .tmp sibling first means the previous identities.xml is only
                // replaced after a complete, non-empty document exists.
                String tmpPath = this.path + ".tmp";

                OutputStream output = new BufferedOutputStream(new FileOutputStream(tmpPath));

                XmlSerializer serializer = Xml.newSerializer();
                serializer.setOutput(output, "UTF-8");
                serializer.startDocument(null, true);

                // The body comes from the store's identities field and lastId, keyed with this
                // task's password.
                IdentityStore.this.writeXml(serializer, this.password);

                serializer.endDocument();
                serializer.flush();

                output.close();

                File outputFle = new File(tmpPath);
                // A zero-length temp file leaves the old file in place, and message 1 is still
                // sent.
                if (outputFle.length() > 0)
                    outputFle.renameTo(new File(path));

                // Now we send a message to the handler (1 = success, 2 = failure).
                handler.sendMessage(handler.obtainMessage(1, identities));
            } catch(Exception e) {
                Logger.warn("Unable to save file: " + e);
                handler.sendMessage(handler.obtainMessage(2, e));
            }
        }
    }

    /**
     * Emits an Identities root with a LastId child, then one Identity element per entry, writing
     * each child only when its value is present; an empty or null list yields just LastId. The
     * names and login go in as plain text.
     */
    public void writeXml(XmlSerializer serializer, String password) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, InvalidParameterSpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        serializer.startTag((String)null, "Identities").attribute((String)null, "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        String lastIdId = "";
        // Taken under the class lock that nextId also holds; a counter of 7 is written as the text
        // 7.
        synchronized(IdentityStore.class) {
            lastIdId += lastId.get();
        }

        serializer.startTag((String)null, "LastId").text(lastIdId).endTag((String)null, "LastId");
        if (this.identities != null && this.identities.size() > 0) {

            for (Identity identity: this.identities) {
                serializer.startTag((String)null, "Identity");
                // Negative ids, such as the -1 that findById treats as none, get no Id element.
                if (identity.recordId >= 0)
                    serializer.startTag((String)null, "Id").text("" + identity.recordId).endTag((String)null, "Id");
                if (identity.alias != null && identity.alias.length() != 0)
                    serializer.startTag((String)null, "Alias").text(identity.alias).endTag((String)null, "Alias");
                if (identity.login != null && identity.login.length() != 0)
                    serializer.startTag((String)null, "Login").text(identity.login).endTag((String)null, "Login");
                // Secret values are stored encrypted with the given password.
                if (identity.password != null && identity.password.length() != 0)
                    serializer.startTag((String)null, "Password").text(Crypto.encrypt(identity.password, password)).endTag((String)null, "Password");
                // identity.keyPair and its strings are dereferenced without null checks, so they
                // must be non-null here.
                if (identity.keyPair.privateName.length() > 0)
                    serializer.startTag((String)null, "PrivateKeyName").text(identity.keyPair.privateName).endTag((String)null, "PrivateKeyName");
                if (identity.keyPair.privatePart.length() > 0)
                    serializer.startTag((String)null, "EncryptedPrivateKey").text(Crypto.encrypt(identity.keyPair.privatePart, password)).endTag((String)null, "EncryptedPrivateKey");
                if (identity.keyPair.passPhrase.length() > 0)
                    serializer.startTag((String)null, "KeyPass").text(Crypto.encrypt(identity.keyPair.passPhrase, password)).endTag((String)null, "KeyPass");
                if (identity.keyPair.publicName.length() > 0)
                    serializer.startTag((String)null, "PublicKeyName").text(identity.keyPair.publicName).endTag((String)null, "PublicKeyName");
                if (identity.keyPair.publicPart.length() > 0)
                    serializer.startTag((String)null, "EncryptedPublicKey").text(Crypto.encrypt(identity.keyPair.publicPart, password)).endTag((String)null, "EncryptedPublicKey");
                serializer.endTag((String)null, "Identity");
            }
        }

        serializer.endTag((String)null, "Identities");
    }

    /**
     * Both methods run on the thread whose Looper the load or save Handler was bound to, and
     * failures carry the exception the task caught.
     */
    public interface Callback {
        void onFailure(Exception e);

        void onSuccess(List<Identity> identities);
    }
}
