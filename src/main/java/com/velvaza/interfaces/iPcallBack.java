package com.velvaza.interfaces;

public interface iPcallBack {

    /**
     * Called with an IP address held as a string.
     */
    public void myIpCallBack(String ip);
}
