/*
 * Single callback that delivers one String message to its implementer.
 */
package com.velvaza.interfaces;

public interface OnMessageRecieveCallBack {
    public void onMessageRecieve(String message);
}
