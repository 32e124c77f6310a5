/*
 * Stand-in for the JSR-135 RecordControl, which MicroEmulator lacks: only the members the MIDlet
 * calls. The capture player in javax.microedition.media.Manager (stubs/) implements it.
 */
package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;

public interface RecordControl extends Control
{
    void setRecordStream(OutputStream stream);

    void startRecord();

    void commit() throws IOException;
}
