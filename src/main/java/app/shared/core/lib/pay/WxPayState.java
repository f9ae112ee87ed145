/*
 * Process-wide flags that nothing here resets, so each keeps its last value until it is
 * reassigned.
 */
package app.shared.core.lib.pay;

/** What the WeChat pay answer reported, read by the upgrade page when it resumes. */
public class WxPayState {
    public static boolean payReturned = false;
    public static boolean paySucceeded = false;
    public static boolean payCancelled = false;
}
