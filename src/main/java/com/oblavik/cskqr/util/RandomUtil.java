/*
 * Builds random strings from 62 letters and digits, each character drawn uniformly with
 * SecureRandom; length 0 gives "".
 */
package com.oblavik.cskqr.util;

import java.security.SecureRandom;

public class RandomUtil {

    /**
     * 26 lowercase, 26 uppercase and 10 digits, so nextInt picks from 62 positions.
     */
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
