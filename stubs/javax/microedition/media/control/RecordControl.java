// Stand-in for the phone's audio device: MicroEmulator has no RecordControl (JSR-135);
// only the members that Dictaphone calls.
package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;
import javax.microedition.media.Control;

public interface RecordControl extends Control {
    void setRecordStream(OutputStream stream);

    void startRecord();

    void stopRecord();

    void commit() throws IOException;
}
