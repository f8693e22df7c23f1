package com.bradetec.ma.gui.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes passwords that are kept in hashed form.
 */
public class PasswordHash
{
    /**
     * Returns the SHA-1 digest of the password's UTF-8 bytes.
     */
    public static byte[] doSHA(String password) throws NoSuchAlgorithmException
    {
        // Fixed UTF-8 gives the same 20-byte digest whatever the platform's default charset.
        return MessageDigest.getInstance("SHA-1").digest(password.getBytes(StandardCharsets.UTF_8));
    }
}
