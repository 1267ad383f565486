/*
 * Holds app-wide switches: a fixed product-mode flag and a mutable debug flag.
 */
package cn.lordavex.spurious.config;

/*
 * 软件的设置
 */
public class Debug {
    public final static boolean productMode = true;
    public static boolean isDebug = false;
}
