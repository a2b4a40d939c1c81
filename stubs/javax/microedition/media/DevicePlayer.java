// Stand-in for the phone's audio device, which MicroEmulator lacks: for capture:// it records
// silence, writing "#!AMR\n" and one 32-byte frame per 20 ms recorded; for file:/// it plays
// the file's duration (from its size) on the clock, and tells END_OF_MEDIA at its end.
// Times are in microseconds, as in JSR-135.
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

    private final String locator;
    private int state = UNREALIZED;
    private long duration, time, since; // since: when started, in ms
    private TimerTask end;
    private PlayerListener listener;
    private int level = 100;
    private boolean muted;
    private OutputStream stream;
    private long recorded, recording = -1; // recording: when startRecord was called, in ms

    DevicePlayer(String locator) {
        this.locator = locator;
    }

    public void realize() throws MediaException {
        if (locator.startsWith("file:")) try {
            FileConnection file = (FileConnection)Connector.open(locator, Connector.READ);
            duration = (file.fileSize() - 6) / 32 * 20000;
            file.close();
        } catch (IOException e) {
            throw new MediaException(e.getMessage());
        }
        if (state == UNREALIZED) state = REALIZED;
    }

    public void prefetch() throws MediaException {
        realize();
        state = PREFETCHED;
    }

    public synchronized void start() throws MediaException {
        if (state == STARTED) return;
        prefetch();
        state = STARTED;
        since = System.currentTimeMillis();
        if (!locator.startsWith("file:")) return;
        clock.schedule(end = new TimerTask() {
            public void run() {
                synchronized (DevicePlayer.this) {
                    time = duration;
                    state = PREFETCHED;
                }
                if (listener != null) listener.playerUpdate(DevicePlayer.this, PlayerListener.END_OF_MEDIA, new Long(duration));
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

    public synchronized long setMediaTime(long now) throws MediaException {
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

    public void setLoopCount(int count) {}

    public void addPlayerListener(PlayerListener listener) {this.listener = listener;}

    public void removePlayerListener(PlayerListener listener) {this.listener = null;}

    public Control getControl(String type) {return this;}

    public Control[] getControls() {return new Control[] {this};}

    // VolumeControl
    public void setMute(boolean mute) {muted = mute;}

    public boolean isMuted() {return muted;}

    public int setLevel(int level) {return this.level = Math.max(0, Math.min(100, level));}

    public int getLevel() {return level;}

    // RecordControl
    public void setRecordStream(OutputStream stream) {this.stream = stream;}

    public void startRecord() {recording = System.currentTimeMillis();}

    public void stopRecord() {
        if (recording >= 0) recorded += System.currentTimeMillis() - recording;
        recording = -1;
    }

    public void commit() throws IOException {
        stopRecord();
        stream.write("#!AMR\n".getBytes());
        byte[] frame = new byte[32];
        frame[0] = 0x3c; // 12.2 kbit/s, good frame
        for (long i = recorded / 20; i > 0; i--) stream.write(frame);
        stream.flush();
    }
}
