/*
 * Callback that receives a byte array and exposes a FingerPrintUtils instance.
 */
package com.velvaza.interfaces;

import com.velvaza.utils.fingerprint.FingerPrintUtils;

public interface FingByteCallback {
    public void fingCallback(byte[] fingData);

    public FingerPrintUtils getFingPrintUtils();
}
