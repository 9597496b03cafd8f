/*
 * Reads a list of identities from an XML file, decrypting the secret fields with the given
 * password through Crypto.decrypt. The outer loop scans top-level events for the first Identities
 * element and skips any other element whole; the inner loops build one Identity per Identity
 * child, copying each known field into the identity or its keyPair. A LastId child resets the
 * shared IdentityStore counter. The result is null when no Identities element is found and
 * otherwise the list, possibly empty; any decryption, parse or number error propagates and
 * discards what was already read.
 */
package app.billing2;

import app.billing.Credentials2;
import app.identity.Identity;
import app.identity.IdentityStore;
import app.util3.Crypto;
import util.xml.parser.XmlParserUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class IdentityXmlParser {
    public static List<Identity> parseIdentities(File file, String password) throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, XmlPullParserException {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new FileInputStream(file), "UTF-8");
        List<Identity> identities = (List)null;

        String name;
        parsing:
        while(true) {
            // no "Identities" element before the end tag or end of document: null is returned
            if (parser.next() != 3 && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                // Elements other than Identities are skipped together with all their children.
                if (!parser.getName().equals("Identities")) {
                    XmlParserUtils.skip(parser);
                    continue;
                }

                // This check always passes here because the name was just tested; it throws
                // XmlPullParserException only if the current event is not that start tag.
                parser.require(2, (String)null, "Identities");
                // The list is created only once Identities is found, so an empty Identities
                // element yields an empty list rather than null.
                identities = (List)(new ArrayList());

                do {
                    // An end tag here is the one closing Identities, which ends the whole parse;
                    // nothing after the first Identities element is read.
                    if (parser.next() == 3) {
                        break parsing;
                    }

                    // Text and other non-start events between children are ignored.
                    if (parser.getEventType() == XmlPullParser.START_TAG) {
                        name = parser.getName();
                        if (name.equals("Identity")) {
                            Identity identity = new Identity();
                            parser.require(XmlPullParser.START_TAG, (String)null, "Identity");

                            // Reads children until the end tag that closes this Identity; each
                            // recognised name continues the loop, and only unknown names reach the
                            // skip below.
                            while(parser.next() != 3) {
                                if (parser.getEventType() == XmlPullParser.START_TAG) {
                                    name = parser.getName();
                                    if (name != null) {
                                        Credentials2 one;
                                        // EncryptedPrivateKey, KeyPass, EncryptedPublicKey, Key,
                                        // Password and PublicKey are decrypted with the password,
                                        // while PrivateKeyName, PublicKeyName, Id, Alias and Login
                                        // are stored as read.
                                        switch(name){
                                            case "EncryptedPrivateKey":
                                                one = identity.keyPair;
                                                name = Crypto.decrypt(XmlParserUtils.readTag(parser, name), password);
                                                one.setPrivatePart(name);
                                                continue;
                                            case "KeyPass":
                                                one = identity.keyPair;
                                                name = Crypto.decrypt(XmlParserUtils.readTag(parser, name), password);
                                                one.setPassPhrase(name);
                                                continue;
                                            case "PrivateKeyName":
                                                one = identity.keyPair;
                                                name = XmlParserUtils.readTag(parser, name);
                                                one.setPrivateName(name);
                                                continue;
                                            case "EncryptedPublicKey":
                                                one = identity.keyPair;
                                                name = Crypto.decrypt(XmlParserUtils.readTag(parser, name), password);
                                                one.setPublicPart(name);
                                                continue;
                                            case "Id":
                                                name = XmlParserUtils.readTag(parser, name);
                                                // A non-numeric Id throws NumberFormatException,
                                                // which is unchecked and aborts the whole parse.
                                                identity.recordId = Long.parseLong(name);
                                                continue;
                                            case "Key":
                                                identity.privateKeyPath = Crypto.decrypt(XmlParserUtils.readTag(parser, name), password);
                                                continue;
                                            case "Alias":
                                                identity.alias = XmlParserUtils.readTag(parser, name);
                                                continue;
                                            case "Login":
                                                identity.login = XmlParserUtils.readTag(parser, name);
                                                continue;
                                            case "Password":
                                                identity.password = Crypto.decrypt(XmlParserUtils.readTag(parser, name), password);
                                                continue;
                                            case "PublicKeyName":
                                                one = identity.keyPair;
                                                name = XmlParserUtils.readTag(parser, name);
                                                one.setPublicName(name);
                                                continue;
                                            case "PublicKey":
                                                identity.publicKeyPath = Crypto.decrypt(XmlParserUtils.readTag(parser, name), password);
                                                continue;
                                            default:
                                                break;
                                        }
                                    }

                                    XmlParserUtils.skip(parser);
                                }
                            }

                            // A negative recordId is replaced with a fresh id from
                            // IdentityStore.nextId().
                            if (identity.recordId < 0L) {
                                identity.recordId = IdentityStore.nextId();
                            }

                            identities.add(identity);
                        } else if (name.equals("LastId")) {
                            // This overwrites the shared counter when it is reached, so ids drawn
                            // by nextId for Identity entries read earlier came from the counter's
                            // previous state.
                            long lastId = Long.parseLong(XmlParserUtils.readTag(parser, "LastId"));
                            synchronized (IdentityStore.class) {
                                IdentityStore.lastId.set(lastId);
                            }
                        } else {
                            // Any other child of Identities is skipped whole.
                            XmlParserUtils.skip(parser);
                        }
                    }
                } while(true);
            }

            return identities;
        }

        // Reached after the Identities end tag, returning the list built so far.
        return identities;
    }
}
