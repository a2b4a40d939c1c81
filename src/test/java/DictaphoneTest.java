/*
 * Drives the whole MIDlet end to end. start boots it once under MicroEmulator's Headless launcher
 * with a fresh temporary user.home. Each test then sends key codes and commands through
 * DisplayAccess and checks private fields, read by reflection, and the files written into the
 * emulated file-system folder. All tests share that one MIDlet and folder, so tests that count
 * recordings first empty the folder, and tests that change the limit set it back to -60001. sync
 * queues a callSerially runnable and waits for it, which orders each check after the events sent
 * before it.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Player;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// The MIDlet runs headless in MicroEmulator; keys come in where the device's do
public class DictaphoneTest {
    static Dictaphone midlet;
    static File folder;

    @BeforeClass
    public static void start() throws Exception {
        // A unique temporary path, deleted so it can serve as a fresh home directory; user.home is
        // set before the emulator starts so that folder lies under it.
        File home = File.createTempFile("home", "");
        home.delete();
        System.setProperty("user.home", home.getPath());
        folder = new File(home, ".microemulator/filesystem/c");
        Headless.main(new String[] {"--usesystemclassloader", "--device", "org/microemu/device/default/motorola.xml",
                "--impl", "org.microemu.cldc.file.FileSystem", "Dictaphone"});
        midlet = (Dictaphone)MIDletBridge.getCurrentMIDlet();
        sync();
    }

    static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    // waits for the events before it
    static void sync() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {done.countDown();}
        });
        // The test fails if the event thread does not reach the runnable within 10 s.
        assertTrue("events stuck", done.await(10, TimeUnit.SECONDS));
    }

    static void press(int... keys) throws Exception {
        for (int key : keys) access().keyPressed(key);
        sync();
    }

    static void command(String name) throws Exception {
        access().commandAction((Command)field(midlet, name), access().getCurrent());
        sync();
        sync(); // the hiding comes after the showing
    }

    static Object field(Object object, String name) throws Exception {
        // getDeclaredField finds only fields declared by the object's own class, not inherited
        // ones.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    static Form current() {
        return (Form)access().getCurrent();
    }

    static Object item(String name) throws Exception {
        // Reads a private field of item 0 of the current form, the RecorderItem on the main form,
        // such as its shape or label.
        return field(current().get(0), name);
    }

    static String date(File file) {
        // The first 13 characters are the millisecond start time in the name Dictaphone gives a
        // recording.
        return Dictaphone.formatDateTime(Long.parseLong(file.getName().substring(0, 13)));
    }

    static File newest() {
        File[] files = folder.listFiles();
        // Names sort by characters, so the latest timestamp comes last, and 1 (1).amr sorts before
        // the recordings because a space comes before any digit.
        Arrays.sort(files);
        return files[files.length - 1];
    }

    // holds the side key for about ms
    static File record(long ms) throws Exception {
        press(-102);
        // Shape 1 means recording.
        assertEquals(1, item("shape"));
        // A repeat must not start another recording.
        access().keyRepeated(-102);
        Thread.sleep(ms);
        access().keyReleased(-102);
        sync();
        assertEquals(0, item("shape"));
        // After the release the item shows the newest file, the one just written.
        assertEquals(date(newest()), item("label"));
        return newest();
    }

    @Test
    public void startsOnTheMainFormWithAClock() throws Exception {
        assertTrue(current().get(0) instanceof RecorderItem);
        String title = current().getTitle();
        assertTrue(title, title.matches("Dictaphone \\d\\d:\\d\\d:\\d\\d"));
        // More than a second later the title must have changed, which shows the clock ticks.
        Thread.sleep(1100);
        assertNotEquals(title, current().getTitle());
        command("settingsCommand");
        assertSame(field(midlet, "settings"), current());
        command("backCommand");
        assertSame(field(midlet, "form"), current());
    }

    @Test
    public void pushToTalkRecordsAsLongAsHeld() throws Exception {
        long start = System.currentTimeMillis();
        File file = record(1000);
        // Two 32-byte frames of slack: a 1000 ms hold gives about 1606 bytes.
        assertEquals(Dictaphone.fileSize(System.currentTimeMillis() - start), file.length(), 2 * 32);
    }

    @Test
    public void starAndPoundStepBetweenRecordings() throws Exception {
        for (File file : folder.listFiles()) file.delete();
        new File(folder, "1 (1).amr").createNewFile(); // a copy, named by no start time
        File first = record(100), second = record(100);
        // From the second recording, the first press of * reaches the first recording and the
        // second press stays there, so the stray file is not an entry.
        press('*', '*');
        assertEquals(date(first), item("label"));
        press('#');
        assertEquals(date(second), item("label"));
    }

    @Test
    public void rightPlaysLeftPausesHeldKeysSeek() throws Exception {
        record(2000);
        press(-5);
        // Shape 2 means playing.
        assertEquals(2, item("shape"));
        Thread.sleep(300);
        press(-2);
        assertEquals(0, item("shape"));
        // Media time is in microseconds: 300 ms of playback is at least 300000.
        assertTrue(((Player)field(midlet, "player")).getMediaTime() >= 300000);
        press(-5);
        // Held left seeks 5 s back, which the player clamps to 0.
        access().keyRepeated(-2);
        sync();
        assertTrue(((Player)field(midlet, "player")).getMediaTime() < 100000);
        // Held right seeks past the 2 s end, so the player ends and playerUpdate resets the shape.
        access().keyRepeated(-5);
        Thread.sleep(200);
        sync();
        assertEquals(0, item("shape")); // at the end
    }

    @Test
    public void settingsTakeKeys() throws Exception {
        command("settingsCommand");
        TimeField limit = (TimeField)current().get(0);
        press('0', '5'); // minutes
        assertEquals(-300001, limit.getValue());
        press(-20);
        assertEquals(300000, limit.getValue());
        press('9', '9', -2, '9', '9', -6); // 99:99:00, then out to the gauge
        String[] parts = (String[])field(limit, "parts");
        assertEquals("99:59:59", parts[1] + ":" + parts[2] + ":" + parts[3]);
        parts[3] = "x";
        assertEquals(60000, limit.getValue());
        // Left on the focused volume gauge lowers it from 10 to 9, and the test expects the label
        // to follow.
        press(-2);
        assertEquals("Volume (90%)", ((Gauge)current().get(1)).getLabel());
        // Restores the limit the MIDlet starts with, so later recordings are not cut short.
        limit.setValue(-60001);
        command("backCommand");
    }

    @Test
    public void checkedLimitEndsARecording() throws Exception {
        TimeField limit = (TimeField)field(midlet, "limit");
        // A 1 s limit: the stopper releases the recording while the key is still held.
        limit.setValue(1000);
        press(-102);
        Thread.sleep(1300);
        limit.setValue(-60001);
        assertEquals(0, item("shape"));
        assertEquals(Dictaphone.fileSize(1000), newest().length(), 2 * 32);
        // The late release finds no recording and changes nothing.
        access().keyReleased(-102);
    }

    @Test
    public void statisticsOfTwoRecordings() throws Exception {
        for (File file : folder.listFiles()) file.delete();
        long first = record(200).length(), second = record(400).length();
        command("statisticsCommand");
        String text = ((StringItem)current().get(0)).getText();
        assertTrue(text, text.startsWith("1. Count:\n2\n"));
        // Two 6-byte headers come off the summed size: exact files of 326 and 646 bytes give (972
        // - 12) / 32 * 20 = 600 ms.
        assertTrue(text, text.contains("Summary: " + Dictaphone.formatDuration((first + second - 12) / 32 * 20)));
        assertTrue(text, text.contains("Maximal: " + second + " bytes"));
        // english reads the locale on each call, so this property switches the next statistics
        // text to Russian.
        System.setProperty("microedition.locale", "ru");
        command("statisticsCommand");
        System.clearProperty("microedition.locale");
        assertTrue(((StringItem)current().get(0)).getText().startsWith("1. Количество:\n2\n"));
        command("backCommand");
    }
}
