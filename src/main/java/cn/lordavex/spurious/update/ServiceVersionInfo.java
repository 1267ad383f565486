package cn.lordavex.spurious.update;

/**
 * The newest release as fir.im's "apps/latest" answer gives it; field names are the JSON keys.
 */
public class ServiceVersionInfo {

    private String name;
    private String version;
    private String changelog;
    private String versionShort;
    private String build;
    private String installUrl;

    public String getVersionShort() {
        return versionShort;
    }

    public String getInstallUrl() {
        return installUrl;
    }

    @Override
    public String toString() {
        return "ServiceVersionInfo{name='" + name + "', version='" + version + "', changelog='" + changelog
                + "', versionShort='" + versionShort + "', build='" + build + "', installUrl='" + installUrl + "'}";
    }
}
