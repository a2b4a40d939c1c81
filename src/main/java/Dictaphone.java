/*
 * Push-to-talk voice recorder: a held key records AMR audio from the capture device into a file in
 * the first file-system root, named by its start time, and saved files can be stepped through and
 * played back with a set volume and seeking. startApp builds the main, settings and statistics
 * forms once. record, release, play and select then change the shared recorder, player, playing
 * and current state under the object's lock, and each that gets past its checks ends in show,
 * which swaps a fresh RecorderItem into the main form. After each recording, list rereads the
 * folder so current can index the sorted names. While recording, play and select do nothing.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Timer;
import java.util.Vector;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public final class Dictaphone extends MIDlet implements CommandListener, PlayerListener {
    static Display display;
    static int width; // of the main form

    private Form form, settings, statistics;
    private Command settingsCommand, statisticsCommand, exitCommand, backCommand;
    private TimeField limit;
    private Gauge volume;
    private TitleClock clock;
    private Timer timer;

    private String folder;
    private Vector names = new Vector(); // recordings in name order
    /**
     * Index into names of the recording shown and played; -1 while there are none, and then play
     * and select do nothing.
     */
    private int current = -1;
    private Player player; // recording or playing
    /**
     * True only between a start and the next pause, end of media or stop; a paused player stays
     * open so playback resumes where it left off.
     */
    private boolean playing;
    private RecordControl recorder; // while recording
    private FileConnection file;
    private OutputStream out;
    private SafeTimerTask stopper; // ends a recording at the limit

    public final void startApp() {
        // A second startApp, as after a pause, keeps the forms and state built the first time.
        if (form != null) return;
        display = Display.getDisplay(this);
        form = new Form(null);
        width = form.getWidth();
        { // settings
            limit = new TimeField(english() ? "Limit" : "Лимит",
                    -60001, 60000, 1000, 359999000, 1000, 2);
            volume = new Gauge(english() ? "Volume (100%)" : "Громкость (100%)", true, 10, 10);
            settings = new Form(null, new Item[] {limit, volume});
            settings.setItemStateListener(new GaugeLabelListener());
        } // settings
        statistics = new Form(null);
        Form[] forms = {form, settings, statistics};
        { // commands
            settingsCommand = new Command(english() ? "Settings" : "Настройки", Command.SCREEN, 1);
            statisticsCommand = new Command(english() ? "Statistics" : "Статистика", Command.SCREEN, 2);
            exitCommand = new Command(english() ? "Exit" : "Выход", Command.EXIT, 3);
            backCommand = new Command(english() ? "Back" : "Назад", Command.BACK, 1);
            form.addCommand(settingsCommand);
            form.addCommand(statisticsCommand);
            for (int i = 0; i < forms.length; i++) {
                // The main form gets exit, the other two get back; every command of all three
                // comes to commandAction.
                forms[i].addCommand(i == 0 ? exitCommand : backCommand);
                forms[i].setCommandListener(this);
            }
        } // commands
        try {
            // With no root or an unreadable folder, the exception is swallowed and names stays
            // empty, so current becomes -1 and the item reads No recordings.
            folder = "file:///" + FileSystemRegistry.listRoots().nextElement();
            list();
        } catch (Throwable t) {}
        // Stems of equal length sort by value, so the last name has the latest start time.
        current = names.size() - 1;
        // This item stays at index 0 of the main form; show replaces it in place.
        form.append(item());
        { // title clock
            clock = new TitleClock(english() ? "Dictaphone %" : "Диктофон %", forms);
            timer = new Timer();
            // The first delay lands the ticks on whole seconds: at a clock ending in 437 ms it
            // waits 563 ms. The clock is only scheduled when hasSuffix returns true.
            if (clock.hasSuffix())
                timer.scheduleAtFixedRate(clock, 1000 - System.currentTimeMillis() % 1000, 1000);
        } // title clock
        display.setCurrent(form);
    }

    public final void pauseApp() {}

    public final void destroyApp(boolean unconditional) {}

    public final void commandAction(Command c, Displayable d) {
        if (c == exitCommand) {
            // An unfinished recording is committed before the clock and timer stop; cancelling the
            // timer also discards any task still scheduled on it.
            release();
            clock.finish(System.currentTimeMillis());
            timer.cancel();
            notifyDestroyed();
            return;
        }
        if (c == statisticsCommand) {
            Statistics s = new Statistics();
            try {
                for (int i = 0; i < names.size(); i++) {
                    FileConnection f = (FileConnection)Connector.open(folder + names.elementAt(i), Connector.READ);
                    // Estimated duration in ms from the size, the inverse of fileSize: a 1606-byte
                    // file gives (1606 - 6) / 32 * 20 = 1000. It is paired with the file's
                    // modification time.
                    s.add(new long[] {(f.fileSize() - 6) / 32 * 20, f.lastModified()});
                    f.close();
                }
            } catch (Throwable t) {}
            // The form is refilled on each visit, so it reflects the recordings at that moment.
            statistics.deleteAll();
            statistics.append(s.toString());
        }
        // Back, like any command not handled above, returns to the main form.
        display.setCurrent(c == settingsCommand ? settings : c == statisticsCommand ? statistics : form);
    }

    // push-to-talk: a press starts a new recording
    public final synchronized void record(boolean repeat) {
        // Repeats of the held key and a press during a recording are ignored, so one hold gives
        // one file.
        if (repeat || recorder != null) return;
        // Any playback is closed first, because the player field is reused for capture.
        stop();
        try {
            // The start time in ms names the file; list and item later parse it back from the
            // name.
            file = (FileConnection)Connector.open(folder + System.currentTimeMillis() + ".amr");
            file.create();
            out = file.openOutputStream();
            player = Manager.createPlayer("capture://audio?encoding=amr");
            player.realize();
            recorder = (RecordControl)player.getControl("RecordControl");
            // The control writes into out, which stays open until release commits and closes it.
            recorder.setRecordStream(out);
            recorder.startRecord();
            player.start();
            long l = limit.getValue();
            // A negative limit schedules no stopper, so only the release ends the recording;
            // otherwise the stopper calls release after l ms even while the key is still held.
            if (l >= 0) timer.schedule(stopper = new SafeTimerTask() {
                public void perform() {release();}
            }, l);
        } catch (Throwable t) {}
        show();
    }

    // the release ends the recording, which becomes the current one
    synchronized void release() {
        // A second call, such as a key release after the stopper has fired, finds recorder null
        // and does nothing.
        if (recorder == null) return;
        // Keeps a pending stopper from ending a later recording.
        if (stopper != null) stopper.cancel();
        try {
            // commit writes the recorded data to out, so it must come before the stream and file
            // are closed.
            recorder.stopRecord();
            recorder.commit();
            player.close();
            out.close();
            file.close();
            // Rereading the folder adds the new file to names.
            list();
        } catch (Throwable t) {}
        // Cleared even when a step above failed, so the next press can record again.
        recorder = null;
        player = null;
        // The new file has the latest start time, hence the last sorted name.
        current = names.size() - 1;
        show();
    }

    // right plays, left pauses, a held key seeks
    synchronized void play(boolean repeat, boolean forward) {
        if (recorder != null || current < 0) return;
        try {
            if (repeat) {
                // Media time is in microseconds, so each repeat of a held key jumps 5 s, e.g. left
                // from 7000000 to 2000000.
                if (player != null) player.setMediaTime(player.getMediaTime() + (forward ? 5000000 : -5000000));
                return;
            }
            // Left pauses: the player stays open, so the next right resumes from the same media
            // time.
            if (!forward) {
                if (player != null) player.stop();
                playing = false;
            } else if (!playing) {
                if (player == null) {
                    // Opened lazily for the current recording; stop and select close it, so the
                    // next play opens the right file from its start.
                    player = Manager.createPlayer(folder + names.elementAt(current));
                    // The listener lets playerUpdate catch the end of the file.
                    player.addPlayerListener(this);
                    player.realize();
                }
                ((VolumeControl)player.getControl("VolumeControl")).setLevel(volume.getValue() * 10);
                player.start();
                playing = true;
            }
        } catch (Throwable t) {}
        show();
    }

    // the previous or next recording becomes current
    synchronized void select(boolean next) {
        if (recorder != null || current < 0) return;
        stop();
        // Clamped to the ends of the list: with three names, previous from 0 stays 0 and next from
        // 2 stays 2.
        current = Math.max(0, Math.min(names.size() - 1, current + (next ? 1 : -1)));
        show();
    }

    public final synchronized void playerUpdate(Player p, String event, Object data) {
        // The identity check ignores events from a player that has already been closed and
        // replaced.
        if (p == player && PlayerListener.END_OF_MEDIA.equals(event)) {
            // At the end the player is closed, so the next right plays the file from its start.
            stop();
            show();
        }
    }

    private void stop() {
        if (player != null) player.close();
        player = null;
        playing = false;
    }

    // replaces the recorder item by one showing the state
    private void show() {
        form.set(0, item());
    }

    private RecorderItem item() {
        // The last 4 characters of a name are .amr; the rest is the start time in ms, which list
        // checked parses.
        String name = current < 0 ? null : (String)names.elementAt(current);
        // The second argument is 1 while recording, 2 while playing and 0 otherwise; the colour is
        // red only while recording, else -1.
        return new RecorderItem(this, recorder != null ? 1 : playing ? 2 : 0,
                name == null ? (english() ? "No recordings" : "Нет записей") :
                    formatDateTime(Long.parseLong(name.substring(0, name.length() - 4))),
                recorder != null ? 0xFF0000 : -1);
    }

    private void list() throws IOException {
        // names is emptied only after the open succeeds, so a failing open leaves the old list.
        FileConnection dir = (FileConnection)Connector.open(folder, Connector.READ);
        names.removeAllElements();
        for (Enumeration e = dir.list(); e.hasMoreElements();) {
            String name = (String)e.nextElement();
            // Only names in the form record gives pass: ending in .amr with a stem that parses as
            // a long, so a copy like 1 (1).amr is skipped.
            if (!name.endsWith(".amr")) continue;
            try {Long.parseLong(name.substring(0, name.length() - 4));} catch (NumberFormatException x) {continue;}
            // Insertion sort by String.compareTo, scanning from the end: inserting 2.amr into
            // [1.amr, 3.amr] stops at index 1. The order is by characters, so it matches time
            // order only for stems of equal length.
            int i = names.size();
            while (i > 0 && name.compareTo((String)names.elementAt(i - 1)) < 0) i--;
            names.insertElementAt(name, i);
        }
        dir.close();
    }

    // English texts unless the locale is Russian
    static boolean english() {
        String locale = System.getProperty("microedition.locale");
        return locale == null || !locale.startsWith("ru");
    }

    // zero-padded decimal
    static String pad(long value, int digits) {
        String s = Long.toString(value);
        while (s.length() < digits) s = "0" + s;
        return s;
    }

    // bracketed percentage of a gauge label
    static String percent(long value, long max) {
        // Integer division rounds down: 9 of 10 gives " (90%)", 1 of 3 gives " (33%)".
        return " (" + value * 100 / max + "%)";
    }

    // AMR file size of a duration
    static long fileSize(long duration) {
        // Rounds down to whole 20 ms frames of 32 bytes, plus a 6-byte header: 1000 ms gives 50 *
        // 32 + 6 = 1606.
        return duration / 20 * 32 + 6;
    }

    static String formatSize(long size) {
        return size + (english() ? " bytes" : " байт");
    }

    // HH:MM:SS.mmm
    static String formatDuration(long duration) {
        // E.g. 3723004 gives 01:02:03.004; hours past 99 keep all their digits.
        return pad(duration / 3600000, 2) + ":" + pad(duration / 60000 % 60, 2) + ":" +
                pad(duration / 1000 % 60, 2) + "." + pad(duration % 1000, 3);
    }

    // local time of day
    static String formatTime(long time) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(time));
        return pad(c.get(Calendar.HOUR_OF_DAY), 2) + ":" + pad(c.get(Calendar.MINUTE), 2) + ":" +
                pad(c.get(Calendar.SECOND), 2);
    }

    // local date and time
    static String formatDateTime(long time) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(time));
        // Calendar months count from 0, hence the + 1.
        return pad(c.get(Calendar.YEAR), 4) + "-" + pad(c.get(Calendar.MONTH) + 1, 2) + "-" +
                pad(c.get(Calendar.DAY_OF_MONTH), 2) + " " + formatTime(time);
    }
}
