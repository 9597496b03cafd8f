/*
 * Encrypts and decrypts strings with AES in CBC mode under a key derived from a password string,
 * and packs the IV and ciphertext into one Base64 text. encrypt and decrypt share a static
 * one-entry key cache. decryptWithAndroidId wraps decrypt and uses the device's ANDROID_ID as the
 * password.
 */
package app.util3;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import me.syvavik.common.logger.Logger;

final public class Crypto {
    /**
     * Password whose derived key is held in cachedKey; a call with the same password skips the
     * 1000-iteration derivation, and a different one replaces both fields.
     */
    public static String cachedPassword = "";
    public static SecretKey cachedKey;

    static public String decrypt(String raw64, String fromUuid) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (!fromUuid.equals(cachedPassword)) {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            // Derives 256 bits (32 bytes) with PBKDF2-HMAC-SHA1, 1000 iterations and a fixed salt,
            // and uses them as an AES-256 key.
            SecretKey tmp = factory.generateSecret(new PBEKeySpec(fromUuid.toCharArray(), "o6806642kbM7c5".getBytes(), 1000, 256));
            cachedKey = new SecretKeySpec(tmp.getEncoded(), "AES");
            cachedPassword = fromUuid;
        }

        // Input layout, as written by encrypt: a 4-byte little-endian IV length, the IV, then the
        // ciphertext, all Base64-encoded.
        byte[] raw = Base64.decode(raw64, Base64.DEFAULT);
        ByteBuffer buffer = ByteBuffer.wrap(raw);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // A corrupt length throws: a negative one gives NegativeArraySizeException, and one larger
        // than the remaining bytes gives BufferUnderflowException.
        int ivSize = buffer.getInt();
        byte[] iv = new byte[ivSize];
        buffer.get(iv, 0, ivSize);

        byte[] ciphertext = new byte[buffer.remaining()];
        buffer.get(ciphertext, 0, buffer.remaining());

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        AlgorithmParameterSpec algSpec = new IvParameterSpec(iv);

        cipher.init(Cipher.DECRYPT_MODE, cachedKey, algSpec);
        // A wrong key or damaged data usually shows up here as BadPaddingException.
        return new String(cipher.doFinal(ciphertext), "UTF-8");
    }

    /**
     * Only data encrypted with this device's ANDROID_ID as the password decrypts here; any
     * exception is logged and null is returned.
     */
    static public String decryptWithAndroidId(Context context, String raw64) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return decrypt(raw64, androidId);
        } catch (Exception e) {
            Logger.error("Exception in encryptInternal (should never happen): " + e);
        }
        return null;
    }

    static public String encrypt(String plain, String fromUuid) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, InvalidParameterSpecException, NoSuchPaddingException {
        if (!fromUuid.equals(cachedPassword)) {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            SecretKey tmp = factory.generateSecret(new PBEKeySpec(fromUuid.toCharArray(), "o6806642kbM7c5".getBytes(), 1000, 256));
            cachedKey = new SecretKeySpec(tmp.getEncoded(), "AES");
            cachedPassword = fromUuid;
        }

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // No IV is supplied, so the cipher generates one, which is read back to be stored with the
        // output.
        cipher.init(Cipher.ENCRYPT_MODE, cachedKey);
        byte[] iv = cipher.getParameters().getParameterSpec(IvParameterSpec.class).getIV();
        byte[] ciphertext = cipher.doFinal(plain.getBytes("UTF-8"));
        // With a 16-byte IV, 5 bytes of text are padded to 16, giving 4+16+16 = 36 bytes, which
        // Base64.DEFAULT turns into 48 characters plus a line break.
        ByteBuffer buffer = ByteBuffer.allocate(4 + iv.length + ciphertext.length);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(iv.length);
        buffer.put(iv);
        buffer.put(ciphertext);
        return Base64.encodeToString(buffer.array(), Base64.DEFAULT);
    }
}
