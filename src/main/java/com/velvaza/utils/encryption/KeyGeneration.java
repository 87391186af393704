/*
 * Encrypts a short string under an RSA public key given as Base64 X.509 text; a new KeyFactory and
 * Cipher are built on every call.
 */
package com.velvaza.utils.encryption;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class KeyGeneration {

    /**
     * Encrypts text with RSA/ECB/PKCS1Padding under the Base64 X.509 public key.
     */
    public byte[] RSAEncrypt(String text, String publicKeyBase64) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKeyBase64, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS#1 padding caps the plain text at the key size minus 11 bytes, e.g. 245 bytes for a
        // 2048-bit key, which the 16-character session key easily fits. The output is as long as
        // the modulus.
        return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }
}
