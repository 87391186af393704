package com.velvaza.interfaces;

public interface iPcallBack {

    /**
     * Called with the reply or result of the operation as a string.
     */
    public void myIpCallBack(String result);
}
