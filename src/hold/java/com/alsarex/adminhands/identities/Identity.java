/*
 * Holds one saved identity (alias, login, password, key and key pass) and converts it to and from
 * an XML Identity element. parse reads the child elements in any order. It passes Password, Key
 * and KeyPass through CryptoHelper.decrypt with the given cryptoKey, and assigns a fresh id when
 * none was read. serialize writes the same elements back, passing those three fields through
 * CryptoHelper.encrypt, so a value round-trips only when both calls get the same cryptoKey.
 * partEqual compares the five text fields but ignores the id.
 */
package com.alsarex.adminhands.identities;

import android.text.TextUtils;

import com.alsarex.adminhands.helpers.HostsXmlParser;

import me.syvavik.common.CryptoHelper;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class Identity {

    private static final String TAG_IDENTITY = "Identity";
    private static final String TAG_ID = "Id";
    private static final String TAG_ALIAS = "Alias";
    private static final String TAG_LOGIN = "Login";
    private static final String TAG_PASS = "Password";
    private static final String TAG_KEY = "Key";
    private static final String TAG_KEY_PASS = "KeyPass";

    /**
     * A negative id marks an identity with no id yet: serialize omits it, and parse replaces it
     * with a newly created one.
     */
    private long id = -1;
    private String alias;
    private String login;
    private String password;
    private String key;
    private String mKeyPass;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public static Identity parse(XmlPullParser parser, String cryptoKey) throws Exception {
        String tag;
        // The parser must already be positioned on the Identity start tag, otherwise require
        // throws before anything is read.
        parser.require(XmlPullParser.START_TAG, null, TAG_IDENTITY);
        Identity identity = new Identity();
        // Text and whitespace events are skipped. The loop stops at the next END_TAG, so readTag
        // and skipTag must consume each child element completely for that END_TAG to be the
        // closing Identity tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            tag = parser.getName();
            if (tag.equals(TAG_ID)) {
                // Non-numeric Id text makes Long.parseLong throw NumberFormatException, which
                // propagates out of parse.
                identity.setId(Long.parseLong(HostsXmlParser.readTag(parser, TAG_ID)));
            } else if (tag.equals(TAG_ALIAS)) {
                identity.setAlias(HostsXmlParser.readTag(parser, TAG_ALIAS));
            } else if (tag.equals(TAG_LOGIN)) {
                identity.setLogin(HostsXmlParser.readTag(parser, TAG_LOGIN));
            } else if (tag.equals(TAG_PASS)) {
                identity.setPassword(CryptoHelper.decrypt(HostsXmlParser.readTag(parser, TAG_PASS), cryptoKey));
            } else if (tag.equals(TAG_KEY)) {
                identity.setKey(CryptoHelper.decrypt(HostsXmlParser.readTag(parser, TAG_KEY), cryptoKey));
            } else if (tag.equals(TAG_KEY_PASS)) {
                identity.setKeyPass(CryptoHelper.decrypt(HostsXmlParser.readTag(parser, TAG_KEY_PASS), cryptoKey));
            } else {
                // Unknown child elements are skipped rather than rejected, so extra tags do not
                // break parsing.
                HostsXmlParser.skipTag(parser);
            }
        }
        // Covers both a missing Id element and a negative stored value.
        if (identity.id < 0) {
            identity.setId(IdentitiesProvider.Instance.createID());
        }
        return identity;
    }

    public void serialize(XmlSerializer xmlSerializer, String cryptoKey) throws Exception {
        xmlSerializer.startTag(null, TAG_IDENTITY);
        // Example: an id of 7 is written as the Id element with text "7", while an id of -1 writes
        // no Id element.
        if (getId() >= 0) {
            ((XmlSerializer) xmlSerializer.startTag(null, TAG_ID)
                    .text(getId()+""))
                    .endTag(null, TAG_ID);
        }
        // Null or empty fields produce no element at all, so after parse they come back as null
        // rather than "".
        if (!TextUtils.isEmpty(getAlias())) {
            xmlSerializer.startTag(null, TAG_ALIAS).text(getAlias()).endTag(null, TAG_ALIAS);
        }
        if (!TextUtils.isEmpty(getLogin())) {
            xmlSerializer.startTag(null, TAG_LOGIN).text(getLogin()).endTag(null, TAG_LOGIN);
        }
        if (!TextUtils.isEmpty(getPassword())) {
            xmlSerializer.startTag(null, TAG_PASS)
                    .text(CryptoHelper.encrypt(getPassword(), cryptoKey))
                    .endTag(null, TAG_PASS);
        }
        if (!TextUtils.isEmpty(getKey())) {
            xmlSerializer.startTag(null, TAG_KEY)
                    .text(CryptoHelper.encrypt(getKey(), cryptoKey))
                    .endTag(null, TAG_KEY);
        }
        if (!TextUtils.isEmpty(getKeyPass())) {
            xmlSerializer.startTag(null, TAG_KEY_PASS)
                    .text(CryptoHelper.encrypt(getKeyPass(), cryptoKey))
                    .endTag(null, TAG_KEY_PASS);
        }
        xmlSerializer.endTag(null, TAG_IDENTITY);
    }

    /**
     * Checks alias, login, password, key and key pass in that order and returns false at the first
     * mismatch. For each field, null and "" count as the same, and non-empty values must match
     * exactly (case-sensitive). Example: alias null against "" passes, while "web" against "Web"
     * fails.
     */
    public boolean partEqual(Identity entity) {
        if (entity == null) return false;

        if (!TextUtils.isEmpty(entity.getAlias())) {
            if (TextUtils.isEmpty(this.getAlias()) || !entity.getAlias().equals(this.getAlias())) {
                return false;
            }
        } else if (!TextUtils.isEmpty(this.getAlias())) {
            return false;
        }

        if (!TextUtils.isEmpty(entity.getLogin())) {
            if (TextUtils.isEmpty(this.getLogin()) || !entity.getLogin().equals(this.getLogin())) {
                return false;
            }
        } else if (!TextUtils.isEmpty(this.getLogin())) {
            return false;
        }

        if (!TextUtils.isEmpty(entity.getPassword())) {
            if (TextUtils.isEmpty(this.getPassword()) || !entity.getPassword().equals(this.getPassword())) {
                return false;
            }
        } else if (!TextUtils.isEmpty(this.getPassword())) {
            return false;
        }

        if (!TextUtils.isEmpty(entity.getKey())) {
            if (TextUtils.isEmpty(this.getKey()) || !entity.getKey().equals(this.getKey())) {
                return false;
            }
        } else if (!TextUtils.isEmpty(this.getKey())) {
            return false;
        }

        if (!TextUtils.isEmpty(entity.getKeyPass())) {
            if (TextUtils.isEmpty(this.getKeyPass()) || !entity.getKeyPass().equals(this.getKeyPass())) {
                return false;
            }
        } else if (!TextUtils.isEmpty(this.getKeyPass())) {
            return false;
        }

        return true;
    }

    public String getKeyPass() {
        return mKeyPass;
    }

    public void setKeyPass(String keyPass) {
        mKeyPass = keyPass;
    }
}
