// Stand-in for the phone's audio device, which MicroEmulator lacks. Capture records silence: "#!AMR\n"
// and one 32-byte frame per 20 ms recorded. A file plays for its duration (from its size) on the
// clock and tells END_OF_MEDIA at its end. Times in microseconds, as in JSR-135.
package javax.microedition.media;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VolumeControl;

final class DevicePlayer implements Player, VolumeControl, RecordControl {
    private static final Timer clock = new Timer(true);

    private final boolean file;
    private final String locator;
    private int state = UNREALIZED, level = 100;
    private boolean muted;
    private long duration = Long.MAX_VALUE, time, since, recorded; // since: when started, in ms
    private TimerTask end;
    private PlayerListener listener;
    private OutputStream stream;

    DevicePlayer(String locator) {
        this.locator = locator;
        file = locator.startsWith("file:");
    }

    public void realize() throws MediaException {
        if (file) try {
            FileConnection connection = (FileConnection)Connector.open(locator, Connector.READ);
            duration = (connection.fileSize() - 6) / 32 * 20000;
            connection.close();
        } catch (IOException e) {
            throw new MediaException(e.getMessage());
        }
        state = REALIZED;
    }

    public void prefetch() {}

    public synchronized void start() {
        if (state == STARTED) return;
        state = STARTED;
        since = System.currentTimeMillis();
        if (file) clock.schedule(end = new TimerTask() {
            public void run() {
                synchronized (DevicePlayer.this) {
                    time = duration;
                    state = PREFETCHED;
                }
                listener.playerUpdate(DevicePlayer.this, PlayerListener.END_OF_MEDIA, new Long(duration));
            }
        }, (duration - time) / 1000);
    }

    public synchronized void stop() {
        if (state != STARTED) return;
        time = getMediaTime();
        state = PREFETCHED;
        if (end != null) end.cancel();
    }

    public void deallocate() {}

    public void close() {
        stop();
        state = CLOSED;
    }

    public synchronized long setMediaTime(long now) {
        boolean started = state == STARTED;
        stop();
        time = Math.max(0, Math.min(duration, now));
        if (started) start();
        return time;
    }

    public synchronized long getMediaTime() {
        if (state != STARTED) return time;
        return Math.min(duration, time + (System.currentTimeMillis() - since) * 1000);
    }

    public int getState() {return state;}

    public long getDuration() {return duration;}

    public String getContentType() {return "audio/amr";}

    /**
     * The count is ignored, so a file plays once whatever the count, whereas in JSR-135 a count
     * above one repeats it.
     */
    public void setLoopCount(int count) {}

    /**
     * Keeps a single listener, replacing any earlier one, and removing clears it whichever
     * listener is named; JSR-135 players keep every added listener.
     */
    public void addPlayerListener(PlayerListener listener) {this.listener = listener;}

    public void removePlayerListener(PlayerListener listener) {this.listener = null;}

    /**
     * Any control type gives this object, whereas JSR-135 returns null for a control the player
     * lacks.
     */
    public Control getControl(String type) {return this;}

    public Control[] getControls() {return new Control[] {this};}

    public void setMute(boolean mute) {muted = mute;}

    public boolean isMuted() {return muted;}

    public int setLevel(int level) {return this.level = Math.max(0, Math.min(100, level));}

    public int getLevel() {return level;}

    public void setRecordStream(OutputStream stream) {this.stream = stream;}

    public void startRecord() {recorded = -getMediaTime();}

    public void stopRecord() {recorded += getMediaTime();}

    public void commit() throws IOException {
        byte[] frame = new byte[32];
        frame[0] = 0x3c; // 12.2 kbit/s
        stream.write("#!AMR\n".getBytes());
        for (long i = recorded / 20000; i > 0; i--) stream.write(frame);
    }
}
