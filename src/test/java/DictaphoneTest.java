import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// The MIDlet runs headless in MicroEmulator, keys come in as from the device
public class DictaphoneTest {
    static Dictaphone midlet;
    static File folder;

    @BeforeClass
    public static void start() throws Exception {
        File home = File.createTempFile("home", "");
        home.delete();
        System.setProperty("user.home", home.getPath());
        folder = new File(home, ".microemulator/filesystem/c");
        Headless.main(new String[] {"--usesystemclassloader", "--device",
                "org/microemu/device/default/motorola.xml", "--impl", "org.microemu.cldc.file.FileSystem", "Dictaphone"});
        midlet = (Dictaphone)MIDletBridge.getCurrentMIDlet();
        sync();
    }

    static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    // waits until the events before it are handled
    static void sync() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {done.countDown();}
        });
        done.await();
    }

    static void press(int key) throws Exception {
        access().keyPressed(key);
        sync();
    }

    static void command(String name) throws Exception {
        access().commandAction((Command)field(midlet, name), access().getCurrent());
        sync();
        sync(); // the hiding comes after the showing
    }

    static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    static Form current() {
        return (Form)access().getCurrent();
    }

    static int shape() throws Exception {
        return ((Integer)field(current().get(0), "shape")).intValue();
    }

    static String label() throws Exception {
        return (String)field(current().get(0), "label");
    }

    // holds the side key for about ms, returns the new file
    static File record(long ms) throws Exception {
        File[] before = folder.listFiles();
        press(-102);
        assertEquals(1, shape());
        access().keyRepeated(-102);
        Thread.sleep(ms);
        access().keyReleased(-102);
        sync();
        assertEquals(0, shape());
        assertEquals(before.length + 1, folder.listFiles().length);
        assertEquals(Dictaphone.e(Long.parseLong(newest().getName().substring(0, 13))), label());
        return newest();
    }

    static File newest() {
        File newest = null;
        for (File file : folder.listFiles())
            if (newest == null || file.getName().compareTo(newest.getName()) > 0) newest = file;
        return newest;
    }

    @Test
    public void startsOnTheMainFormWithAClock() throws Exception {
        assertTrue(current().get(0) instanceof DictaphoneClosure18);
        String title = current().getTitle();
        assertTrue(title, title.matches("Dictaphone \\d\\d:\\d\\d:\\d\\d"));
        Thread.sleep(1100);
        assertNotEquals(title, current().getTitle());
        command("settingsCommand");
        assertSame(field(midlet, "settings"), current());
        command("backCommand");
        assertSame(field(midlet, "form"), current());
    }

    @Test
    public void pushToTalkRecordsForAsLongAsHeld() throws Exception {
        long start = System.currentTimeMillis();
        File file = record(1000);
        long held = System.currentTimeMillis() - start;
        assertEquals(Dictaphone.a_28(held), file.length(), 2 * 32);
    }

    @Test
    public void starAndPoundStepBetweenRecordings() throws Exception {
        String first = record(100).getName(), second = record(100).getName();
        press('*');
        assertEquals(Dictaphone.e(Long.parseLong(first.substring(0, 13))), label());
        press('#');
        assertEquals(Dictaphone.e(Long.parseLong(second.substring(0, 13))), label());
    }

    @Test
    public void rightPlaysLeftPausesHeldKeysSeek() throws Exception {
        record(2000);
        press(-5);
        assertEquals(2, shape());
        Thread.sleep(300);
        press(-2);
        assertEquals(0, shape());
        long paused = ((javax.microedition.media.Player)field(midlet, "player")).getMediaTime();
        assertTrue(paused >= 300000);
        press(-5);
        access().keyRepeated(-2);
        sync();
        assertTrue(((javax.microedition.media.Player)field(midlet, "player")).getMediaTime() < 100000);
        access().keyRepeated(-5);
        Thread.sleep(200);
        sync();
        assertEquals(0, shape());
    }

    @Test
    public void timeFieldTakesDigitsTogglesAndClamps() throws Exception {
        command("settingsCommand");
        DictaphoneClosure10 limit = (DictaphoneClosure10)current().get(0);
        press('0');
        press('5');
        assertEquals(-300001, limit.getValue());
        press(-20);
        assertEquals(300000, limit.getValue());
        press('9');
        press('9');
        press(-2); // to the hours
        press('9');
        press('9');
        press(-6); // out to the gauge, which clamps 99:99:00
        String[] parts = (String[])field(limit, "parts");
        assertEquals("99:59:59", parts[1] + ":" + parts[2] + ":" + parts[3]);
        parts[3] = "x";
        assertEquals(60000, limit.getValue());
        Gauge volume = (Gauge)current().get(1);
        press(-2);
        assertEquals("Volume (90%)", volume.getLabel());
        limit.setValue(-60001);
        command("backCommand");
    }

    @Test
    public void checkedLimitEndsARecording() throws Exception {
        DictaphoneClosure10 limit = (DictaphoneClosure10)field(midlet, "limit");
        limit.setValue(1000);
        File[] before = folder.listFiles();
        press(-102);
        Thread.sleep(1300);
        assertEquals(0, shape());
        assertEquals(before.length + 1, folder.listFiles().length);
        access().keyReleased(-102);
        limit.setValue(-60001);
        sync();
        assertEquals(Dictaphone.a_28(1000), newest().length(), 2 * 32);
    }

    @Test
    public void statisticsOverTwoRecordings() throws Exception {
        for (File file : folder.listFiles()) file.delete();
        long first = record(200).length(), second = record(400).length();
        command("statisticsCommand");
        String text = ((StringItem)current().get(0)).getText();
        assertTrue(text, text.startsWith("1. Count:\n2\n"));
        assertTrue(text, text.contains("Summary: " + Dictaphone.d((first + second - 12) / 32 * 20)));
        assertTrue(text, text.contains("Maximal: " + (second) + " bytes"));
        System.setProperty("microedition.locale", "ru");
        command("statisticsCommand");
        System.clearProperty("microedition.locale");
        assertTrue(((StringItem)current().get(0)).getText().startsWith("1. Количество:\n2\n"));
        command("backCommand");
    }
}
