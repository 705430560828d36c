/*
 * Encrypts each value with AES in CBC mode under a fresh random IV, then stores it Base64-encoded
 * in a private preferences file, while the key itself sits Base64-encoded in a second file. The
 * constructor fetches or creates that key first, so every read and write of an instance uses it.
 * Writes go through an Editor from edit() and reach storage only on its commit, and reads decrypt
 * on each call.
 */
package com.allavo.oauthmodule.securepreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Shared preferences whose values are stored AES-encrypted, under a random key made once per
 * install. Instances hold no cache, so several of them read and write the same values.
 */
public class SecurePreferences {
    private static final String PREFS_NAME = "secure_prefs";
    private static final String KEY_PREFS_NAME = "secure_prefs_key";
    private static final String KEY = "key";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final SharedPreferences prefs;
    private final SecretKeySpec key;

    public SecurePreferences(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        key = new SecretKeySpec(getInstallKey(context), "AES");
    }

    /**
     * Synchronized so that two instances built at once on first run cannot each create and store a
     * different key, which would leave values written under the losing key unreadable.
     */
    private static synchronized byte[] getInstallKey(Context context) {
        SharedPreferences keyPrefs = context.getSharedPreferences(KEY_PREFS_NAME, Context.MODE_PRIVATE);
        String stored = keyPrefs.getString(KEY, null);
        if (stored == null) {
            // Sixteen random bytes give an AES-128 key.
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            stored = Base64.encodeToString(bytes, Base64.NO_WRAP);
            // commit writes before returning, so the key is on disk before any value is encrypted
            // with it.
            keyPrefs.edit().putString(KEY, stored).commit();
        }
        return Base64.decode(stored, Base64.NO_WRAP);
    }

    /**
     * A value that cannot be decrypted (e.g. written under another key) reads as defValue.
     */
    public String getString(String key, String defValue) {
        String stored = prefs.getString(key, null);
        if (stored == null) {
            return defValue;
        }
        try {
            byte[] data = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The stored bytes are the 16-byte IV followed by the ciphertext, so the IV is taken
            // back from the front.
            cipher.init(Cipher.DECRYPT_MODE, this.key, new IvParameterSpec(Arrays.copyOf(data, IV_LENGTH)));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return defValue;
        }
    }

    public Editor edit() {
        return new Editor(prefs.edit());
    }

    public class Editor {
        private final SharedPreferences.Editor editor;

        Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        /**
         * A null value removes the key.
         */
        public Editor putString(String key, String value) {
            editor.putString(key, value == null ? null : encrypt(value));
            return this;
        }

        public boolean commit() {
            return editor.commit();
        }
    }

    private String encrypt(String value) {
        try {
            // A new IV per call makes the same value encrypt to different text each time. For
            // example, a 5-character ASCII string pads to one 16-byte block, so data is 32 bytes,
            // or 44 Base64 characters.
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(UTF_8));
            byte[] data = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, data, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Wrapped as unchecked so that putString needs no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
