package com.elvodex.billing;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES cipher keyed from the package name and the device's ids. It is built once and kept until
 * reset(); while it is ready, new instances share it and ignore their arguments.
 */
public class AESObfuscator {
    private static final byte[] SALT = {
        12, -87, 33, 101, -5, 64, -120, 7, 55, -19, 90, 3, -66, 118, 21, -44 };
    private static final byte[] IV = {
        -34, 77, 5, -101, 62, 18, -9, 120, 43, -70, 96, 1, -58, 29, 84, -127 };
    private static final String HEADER = "com.elvodex.billing.AESObfuscator-1|";
    private static final String CIPHER = "AES/CBC/PKCS5Padding";

    /**
     * volatile, and written only under the class lock, so cipher() sees the latest key from any
     * thread without taking the lock itself.
     */
    private static volatile SecretKeySpec sKey;

    public AESObfuscator(String packageName, String deviceId) {
        synchronized (AESObfuscator.class) {
            if (sKey == null) {
                try {
                    SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                    // 1024 iterations and a 256-bit output give a 32-byte key, which selects
                    // AES-256.
                    PBEKeySpec spec = new PBEKeySpec((packageName + deviceId).toCharArray(), SALT, 1024, 256);
                    sKey = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
                } catch (GeneralSecurityException e) {
                    throw new RuntimeException("Invalid environment", e);
                }
            }
        }
    }

    public static synchronized boolean isReady() {
        return sKey != null;
    }

    public static synchronized void reset() {
        sKey = null;
    }

    public String obfuscate(String original) {
        try {
            byte[] bytes = cipher(Cipher.ENCRYPT_MODE).doFinal((HEADER + original).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException("Invalid environment", e);
        }
    }

    public String unobfuscate(String obfuscated) throws ValidationException {
        try {
            byte[] bytes = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(obfuscated, Base64.NO_WRAP));
            String result = new String(bytes, StandardCharsets.UTF_8);
            // A wrong key usually fails in doFinal on the padding. When the padding happens to
            // decode, the missing header still rejects the result.
            if (!result.startsWith(HEADER)) {
                throw new ValidationException("Header not found: " + obfuscated);
            }
            return result.substring(HEADER.length());
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new ValidationException(e.getMessage() + ": " + obfuscated);
        }
    }

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(CIPHER);
        // A new Cipher is made on each call, so concurrent callers share no cipher state.
        cipher.init(mode, sKey, new IvParameterSpec(IV));
        return cipher;
    }
}
