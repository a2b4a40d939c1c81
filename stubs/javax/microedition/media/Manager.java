// Stand-in for the phone's audio device: MicroEmulator's Manager.createPlayer(String) returns null.
// Ahead of MicroEmulator on the class path; only the member that Dictaphone calls.
package javax.microedition.media;

public final class Manager {
    /**
     * Never throws, unlike JSR-135.
     */
    public static Player createPlayer(String locator) {
        return new DevicePlayer(locator);
    }
}
