/*
 * Process-wide flags that are never saved, so they return to their defaults when the process
 * restarts.
 */
package app.shared.core.lib.state;

/** Flags shared by the upgrade page and the member note screens. */
public class AppState {
    public static boolean fromUpgradePage = false;
    public static boolean basicNoteRead = false;
    public static boolean premiumNoteRead = false;
    public static boolean premiumNoteFinished = false;
    public static int memberCheckState = 0;
}
