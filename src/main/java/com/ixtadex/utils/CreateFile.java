/*
 * Turns text into a fixed-length hex name by hashing it; the sound tests name the downloaded
 * archive generateMd5("soundapp").
 */
package com.ixtadex.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names of the files the app keeps.
 */
public class CreateFile {

    /**
     * The lowercase hex MD5 of the text's UTF-8 bytes.
     */
    public static String generateMd5(String text) throws NoSuchAlgorithmException {
        // Every Java platform must provide MD5, so the checked exception is not expected in
        // practice.
        byte[] digest = MessageDigest.getInstance("MD5").digest(
                text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // %02x keeps leading zeros, so each of the 16 bytes gives two digits and the name
            // always has 32 characters; a byte of -1 prints as "ff".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
