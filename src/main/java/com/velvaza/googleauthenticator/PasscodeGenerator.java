/*
 * Builds one-time codes. generateResponseCode packs a counter, and an optional challenge, into
 * bytes and has the injected Signer sign them. It then cuts the signature down to codeLength
 * decimal digits.
 */
package com.velvaza.googleauthenticator;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

/**
 * One-time codes by RFC 4226's dynamic truncation of a signed counter.
 */
public class PasscodeGenerator {

    /**
     * Any keyed MAC fits. The last byte picks an offset of up to 15, and four bytes are read from
     * there, so the output must be at least 19 bytes long.
     */
    public interface Signer {
        byte[] sign(byte[] data) throws GeneralSecurityException;
    }

    private final Signer signer;
    private final int codeLength;

    public PasscodeGenerator(Signer signer, int codeLength) {
        this.signer = signer;
        this.codeLength = codeLength;
    }

    public String generateResponseCode(long state) throws GeneralSecurityException {
        return generateResponseCode(state, null);
    }

    /**
     * The code of the 8-byte big-endian state, followed by the challenge bytes when there are any.
     */
    public String generateResponseCode(long state, byte[] challenge) throws GeneralSecurityException {
        // Eight bytes hold the state and the rest hold the challenge. A null challenge and an
        // empty one give the same 8-byte input.
        int extra = challenge == null ? 0 : challenge.length;
        ByteBuffer value = ByteBuffer.allocate(8 + extra).putLong(state);
        if (challenge != null)
            value.put(challenge);
        byte[] hash = signer.sign(value.array());
        // The low four bits of the last byte give an offset from 0 to 15. With a 20-byte HmacSHA1
        // result, offset plus 4 always stays inside the array.
        int offset = hash[hash.length - 1] & 0xF;
        // Four big-endian bytes are read at that offset, and clearing the sign bit keeps the value
        // non-negative. With codeLength 6 the modulus is 1,000,000, so a masked 1234567890 becomes
        // 567890.
        int truncated = (ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7FFFFFFF) % (int) Math.pow(10, codeLength);
        StringBuilder code = new StringBuilder(Integer.toString(truncated));
        // Short results are padded on the left, e.g. 4567 becomes "004567" for six digits.
        while (code.length() < codeLength)
            code.insert(0, '0');
        return code.toString();
    }
}
