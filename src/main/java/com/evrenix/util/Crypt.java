/*
 * Static pass-throughs that forward hashing and stream encryption and decryption unchanged to the
 * library class of the same name.
 */
package com.evrenix.util;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The com.evrenix name of the stream ciphers of {@link com.calsatro.common.util.Crypt}, which
 * does the work.
 */
public class Crypt {

    /**
     * Private, so the class is used only through its static methods.
     */
    private Crypt() {}

    public static byte[] getRawMD5(byte[] data) {
        return com.calsatro.common.util.Crypt.getRawMD5(data);
    }

    /**
     * The stream methods forward md5BytesPass untouched; decrypting needs the same bytes that were
     * given for encrypting.
     */
    public static void largePasswordDecrypt(InputStream streamToDecrypt, OutputStream out, byte[] md5BytesPass) {
        com.calsatro.common.util.Crypt.largePasswordDecrypt(streamToDecrypt, out, md5BytesPass);
    }

    public static void largePasswordEncrypt(InputStream streamToCrypt, OutputStream out, byte[] md5BytesPass) {
        com.calsatro.common.util.Crypt.largePasswordEncrypt(streamToCrypt, out, md5BytesPass);
    }
}
