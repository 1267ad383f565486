/*
 * Stand-in for the LeanCloud (com.avos.avoscloud) Android SDK and its server: a stored file (an
 * object of class _File), read through AVObject.getAVFile. Its URL points at the loopback HTTP
 * server that CloudServer runs.
 */
package com.avos.avoscloud;

public class AVFile {
    private final String url;

    /**
     * Package-private here, unlike the SDK's public AVFile constructors.
     */
    AVFile(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
