package com.velvaza.utils.fingerprint;

/**
 * The fingerprint helper that FingByteCallback hands out; nothing in the app calls it.
 */
public class FingerPrintUtils {
}
