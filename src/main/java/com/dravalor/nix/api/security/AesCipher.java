/*
 * Holds shared state. The session fields are filled by whoever opens the session, while store
 * mirrors what setStore loaded or what saveStore last wrote. setStore must run before store is
 * read, or store stays the empty default. createKey and saveStore both write the whole store back
 * through the SecureDataStore they are given.
 */
package com.dravalor.nix.api.security;

import com.dravalor.nix.api.io.SecureDataStore;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds the open session (ids and PIN key) and the device's stored session data, which it keeps
 * AES-encrypted (CBC, random IV first) with the client's 16-byte cipher key.
 */
public class AesCipher {

    /** Stored session data: the device's session key and, once activated, its token. */
    public static class Store {
        public String key = "";
        public String token = "";
    }

    /** Both stay 0 until a session is open. */
    public long sessionId;
    public long sessionId2;
    /** Key for PIN blocks, given by the platform with each session. */
    public byte[] pinKey;
    /**
     * setStore replaces this object rather than clearing it. A change to key or token reaches the
     * device only through saveStore.
     */
    public Store store = new Store();

    private final SecretKeySpec key;
    /**
     * One generator serves both new session keys and the IV of every save.
     */
    private final SecureRandom random = new SecureRandom();

    public AesCipher(byte[] key) {
        this.key = new SecretKeySpec(key, "AES");
    }

    /**
     * Loads the stored data. Nothing stored, or data this key cannot read, gives an empty store.
     */
    public void setStore(SecureDataStore dataStore) {
        store = new Store();
        byte[] data = dataStore.loadData();
        // The first 16 bytes are the IV, so data that short holds no ciphertext and counts as
        // nothing stored.
        if (data == null || data.length <= 16) {
            return;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, 16));
            // The plaintext is the key, a newline, then the token. The -1 limit keeps an empty
            // trailing token, so "ab\n" gives key ab and an empty token. Neither value may contain
            // a newline, or the fields shift on load.
            String[] fields = new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8).split("\n", -1);
            store.key = fields[0];
            // Plaintext without a newline gives a single field, which is read as the key with an
            // empty token.
            store.token = fields.length > 1 ? fields[1] : "";
        } catch (GeneralSecurityException e) {
            // unreadable: start again with an empty store
        }
    }

    /** Creates and stores a new random session key. */
    public String createKey(SecureDataStore dataStore) {
        // Sixteen random bytes, written as 32 lowercase hex characters, form the new key.
        byte[] raw = new byte[16];
        random.nextBytes(raw);
        StringBuilder hex = new StringBuilder();
        for (byte b : raw) {
            hex.append(String.format("%02x", b));
        }
        store.key = hex.toString();
        // The key is saved at once, together with the current token, so it survives a restart.
        saveStore(dataStore);
        return store.key;
    }

    public void saveStore(SecureDataStore dataStore) {
        try {
            byte[] iv = new byte[16];
            // A fresh IV on every save means the same key and token encrypt to different bytes
            // each time.
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] body = cipher.doFinal((store.key + "\n" + store.token).getBytes(StandardCharsets.UTF_8));
            // The layout matches what setStore reads: the 16-byte IV first, then the CBC
            // ciphertext.
            byte[] data = new byte[16 + body.length];
            System.arraycopy(iv, 0, data, 0, 16);
            System.arraycopy(body, 0, data, 16, body.length);
            dataStore.saveData(data);
        } catch (GeneralSecurityException e) {
            // A failed save is unchecked, while a failed load is swallowed and gives an empty
            // store.
            throw new IllegalStateException(e);
        }
    }
}
