/*
 * Turns a text secret into the PasscodeGenerator.Signer that one-time codes are built from. The
 * secret is normalised and decoded from Base32, rejected if it holds anything else or decodes to
 * nothing, and becomes the key of one HmacSHA1 Mac that every later sign call reuses.
 */
package com.velvaza.googleauthenticator;

import org.apache.commons.codec.binary.Base32;

import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AccountDb {

    /**
     * An HmacSHA1 signer keyed by the Base32 secret (case, spaces and dashes ignored).
     */
    public static PasscodeGenerator.Signer getSigningOracle(String secret) throws Exception {
        Base32 base32 = new Base32();
        // Locale.US keeps the upper-casing of letters the same whatever the device's language.
        String clean = secret.replaceAll("[\\s-]", "").toUpperCase(Locale.US);
        byte[] key = base32.decode(clean);
        // Decoding runs first, but the alphabet check decides: any character outside Base32
        // throws. A secret made only of spaces or dashes yields no key bytes and is rejected too.
        if (!base32.isInAlphabet(clean) || key.length == 0)
            throw new IllegalArgumentException("Secret is not Base32");
        final Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, ""));
        return new PasscodeGenerator.Signer() {
            @Override
            public byte[] sign(byte[] data) {
                // Every call goes through the same Mac. doFinal resets it, so calls are
                // independent, but they must not run on two threads at once.
                return mac.doFinal(data);
            }
        };
    }
}
