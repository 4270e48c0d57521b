/*
 * Computes MD5 digests and renders them as lowercase hex. fileMd5 streams a file through the
 * digest and returns null on any read or algorithm failure. md5Hex hashes the UTF-8 bytes of a
 * string. The package-level md5 and hex helpers are shared by these two methods.
 */
package com.oblavik.cskqr.util;

import com.oblavik.util.Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    /** The MD5 of a file's content in lowercase hex, or null when it can't be read. */
    public static String fileMd5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at end of stream, which ends the loop; each pass feeds only the
            // bytes actually read, so a short final chunk is not padded with stale buffer content.
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            return hex(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            Logger.e("Md5Util", e.toString());
            // Callers get null rather than an exception, so they must check for it before
            // comparing digests.
            return null;
        }
    }

    public static String md5Hex(String text) {
        return hex(md5(text.getBytes(StandardCharsets.UTF_8)));
    }

    static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is turned into an unchecked
            // exception rather than passed on to callers.
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff keeps negative bytes two digits long: the byte -1 prints as ff,
            // not ffffffff.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
