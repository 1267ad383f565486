/*
 * Holds the app id and API token that UpdateManager puts into its version-check URL.
 */
package cn.lordavex.spurious.update;

public class FirConfig {
    public static final String APP_ID = "YOUR_FIR_APP_ID";
    public static final String API_TOKEN = "YOUR_FIR_API_TOKEN";
}
