/*
 * Stand-in for the JSR-135 VideoControl, which MicroEmulator lacks: only the members the MIDlet
 * calls. The capture player in javax.microedition.media.Manager (stubs/) implements it.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control
{
    int USE_GUI_PRIMITIVE = 0;

    Object initDisplayMode(int mode, Object arg);

    byte[] getSnapshot(String imageType) throws MediaException;
}
