/*
 * Holds the newest version string and its install link. Both fields are read through getters, and
 * toString prints them.
 */
package cn.lordavex.spurious.update;

/**
 * The newest release as fir.im's "apps/latest" answer gives it; field names are the JSON keys.
 */
public class ServiceVersionInfo {

    private String versionShort;
    private String installUrl;

    public String getVersionShort() {
        return versionShort;
    }

    public String getInstallUrl() {
        return installUrl;
    }

    @Override
    public String toString() {
        return "ServiceVersionInfo{versionShort='" + versionShort + "', installUrl='" + installUrl + "'}";
    }
}
