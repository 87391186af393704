/*
 * Wraps one encrypted exchange with an account's server. payload builds the common fields, send
 * encrypts them and fires a GenericAsync POST, and decrypt opens the reply. randomKey is drawn
 * once per instance, so the instance that sent a request must decrypt its reply, and each request
 * needs a new instance.
 */
package com.velvaza.utils;

import android.content.Context;
import android.util.Base64;

import com.velvaza.app.MyApplication;
import com.velvaza.interfaces.iPcallBack;
import com.velvaza.model.Credentials;
import com.velvaza.utils.encryption.CryptLib;
import com.velvaza.utils.encryption.KeyGeneration;
import com.velvaza.utils.encryption.LckRandom;

import org.json.JSONObject;

/**
 * One call to an account's app server: a fresh session key goes RSA-encrypted with the account's
 * public key as challengeResponse, and its SHA-256 encrypts the payload and the reply.
 */
public class ServerRequest {

    /**
     * Drawn from SecureRandom: 16 characters out of 62, about 95 bits.
     */
    private final String randomKey = LckRandom.createLckPass(16, null);

    /**
     * The username, appId and deviceId that every payload starts with.
     */
    public static JSONObject payload(Context context, Credentials credentials) throws Exception {
        JSONObject payload = new JSONObject();
        payload.put("username", credentials.getUsrName());
        payload.put("appId", credentials.getAppId());
        payload.put("deviceId", MyApplication.getInstance().getDeviceId(context));
        return payload;
    }

    public void send(Context context, Credentials credentials, String endpoint, JSONObject payload, boolean showProgress,
                     iPcallBack callBack) throws Exception {
        // A null secure flag or any value other than 1 gives plain http.
        boolean https = credentials.getSecureFlag() != null && credentials.getSecureFlag() == 1;
        String url = (https ? "https://" : "http://") + credentials.getAppIp() + ":" + credentials.getAppPort() + "/mfid/" + endpoint;
        JSONObject query = new JSONObject();
        query.put("username", credentials.getUsrName());
        query.put("appId", credentials.getAppId());
        // Only the account's private key holder can recover the session key. The RSA bytes are
        // Base64 without line breaks, so they fit in one query value.
        query.put("challengeResponse", Base64.encodeToString(new KeyGeneration().RSAEncrypt(randomKey, credentials.getPublicKey()), Base64.NO_WRAP));
        // SHA256 with length 32 keeps the first 32 hex characters, which CryptLib turns into a
        // 32-byte AES-256 key.
        query.put("payload", new CryptLib().encrypt(payload.toString(), CryptLib.SHA256(randomKey, 32)));
        query.put("deviceId", MyApplication.getInstance().getDeviceId(context));
        // The query goes into the URL, and the body handed to execute is always an empty JSON
        // object.
        new GenericAsync(context, url + MyApplication.getInstance().getPostDataString(query), callBack, showProgress, https, true)
                .execute(new JSONObject().toString());
    }

    /**
     * Reads an encrypted reply; a plain error message throws.
     */
    public String decrypt(String reply) throws Exception {
        // Derives the same key that send used, so this works only on the instance that sent the
        // request. A reply sealed under any other key fails in Base64 decoding, IV extraction or
        // the padding check.
        return new CryptLib().decrypt(reply, CryptLib.SHA256(randomKey, 32));
    }
}
