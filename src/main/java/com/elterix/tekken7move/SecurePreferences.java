/*
 * Wraps a private SharedPreferences file. Each value, and each key when encryptKeys is set, is
 * AES-encrypted with a key built from secureKey, then stored as Base64. Reads must use the same
 * preference name, secureKey and encryptKeys as the writes to find and decode the entries.
 */
package com.elterix.tekken7move;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Shared preferences whose values, and keys when encryptKeys is set, are stored AES-encrypted
 * with a key made from secureKey. A key that was never stored reads as "000".
 */
public class SecurePreferences {

    private final SharedPreferences preferences;
    private final SecretKeySpec keySpec;
    private final boolean encryptKeys;

    public SecurePreferences(Context context, String preferenceName, String secureKey, boolean encryptKeys) {
        preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        this.encryptKeys = encryptKeys;
        try {
            // SHA-256 gives 32 bytes whatever the length of secureKey, so the AES key is always
            // 256-bit.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(secureKey.getBytes(StandardCharsets.UTF_8));
            keySpec = new SecretKeySpec(digest, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public void put(String key, String value) {
        // commit writes synchronously, so a read straight after sees the value.
        preferences.edit().putString(toKey(key), encrypt(value)).commit();
    }

    public String getString(String key) {
        String stored = preferences.getString(toKey(key), null);
        // A stored value of "000" cannot be told apart from a missing one.
        return stored == null ? "000" : decrypt(stored);
    }

    public void removeValue(String key) {
        preferences.edit().remove(toKey(key)).commit();
    }

    private String toKey(String key) {
        // ECB uses no IV, so the same key string always encrypts to the same stored name, which is
        // what lets lookups and removals find it.
        return encryptKeys ? encrypt(key) : key;
    }

    private String encrypt(String value) {
        // NO_WRAP keeps line breaks out of the stored text.
        return Base64.encodeToString(crypt(Cipher.ENCRYPT_MODE, value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    private String decrypt(String value) {
        // A value written under another secureKey usually fails the padding check and surfaces as
        // IllegalStateException from crypt.
        return new String(crypt(Cipher.DECRYPT_MODE, Base64.decode(value, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    private byte[] crypt(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, keySpec);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
