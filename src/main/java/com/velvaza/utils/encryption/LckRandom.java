/*
 * Makes random strings with SecureRandom, one uniform pick from the alphabet per character, with a
 * new generator for each call.
 */
package com.velvaza.utils.encryption;

import java.security.SecureRandom;

public class LckRandom {

    private static final String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /**
     * A random string of the given length drawn from chars, or from letters and digits when chars
     * is null.
     */
    public static String createLckPass(int length, String chars) {
        String from = chars == null ? ALPHANUMERIC : chars;
        SecureRandom random = new SecureRandom();
        StringBuilder pass = new StringBuilder();
        for (int i = 0; i < length; i++)
            pass.append(from.charAt(random.nextInt(from.length())));
        return pass.toString();
    }
}
