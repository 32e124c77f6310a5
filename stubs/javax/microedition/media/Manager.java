/*
 * Stand-in for JSR-135's Manager, replacing MicroEmulator's (whose createPlayer(String) gives
 * null, so there is no camera or microphone). "capture://video" and "capture://audio" give a
 * capture player whose picture and sound come from the files named by the system properties
 * max99.camera and max99.microphone. Playback of a stream goes to MicroEmulator's own player;
 * when the host has no sound device, the capture player takes the sound instead: it decodes it
 * (a sound that does not decode fails as it would on a phone) and plays it without output.
 */
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.microemu.MIDletBridge;

public final class Manager
{
    public static Player createPlayer(String locator) throws IOException, MediaException
    {
        if(locator.equals("capture://video"))
            return new CapturePlayer(System.getProperty("max99.camera"), null);
        if(locator.equals("capture://audio"))
            return new CapturePlayer(System.getProperty("max99.microphone"), null);
        throw new MediaException("no player for " + locator);
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for(int c; (c = stream.read()) != -1; )
            out.write(c);
        byte data[] = out.toByteArray();
        try
        {
            AudioSystem.getClip().close();
            SampledAudioPlayer player = new SampledAudioPlayer();
            if(player.open(new ByteArrayInputStream(data), type))
            {
                MIDletBridge.addMediaPlayer(player);
                return player;
            }
        }
        catch(Exception noSoundDevice) { }
        return new CapturePlayer(null, data);
    }
}

/** A player that captures from a file (VideoControl, RecordControl) or plays decoded sound silently. */
class CapturePlayer implements Player, VideoControl, RecordControl
{
    private final String file;
    private final byte sound[];
    private OutputStream record;
    private int state = UNREALIZED;
    private long duration = TIME_UNKNOWN;

    CapturePlayer(String path, byte data[])
    {
        file = path;
        sound = data;
    }

    private byte[] captured() throws IOException
    {
        if(file == null)
            throw new IOException("no capture file set (max99.camera / max99.microphone)");
        return Files.readAllBytes(Paths.get(file));
    }

    public void realize() throws MediaException
    {
        if(sound != null)
            try
            {
                AudioInputStream in = AudioSystem.getAudioInputStream(new ByteArrayInputStream(sound));
                duration = (long)(in.getFrameLength() * 1000000L / in.getFormat().getFrameRate());
            }
            catch(Exception e)
            {
                throw new MediaException("cannot decode sound: " + e);
            }
        state = REALIZED;
    }

    public void prefetch() throws MediaException
    {
        if(state < REALIZED)
            realize();
        state = PREFETCHED;
    }

    public void start() throws MediaException
    {
        prefetch();
        state = STARTED;
    }

    public void stop()
    {
        state = PREFETCHED;
    }

    public void deallocate()
    {
    }

    public void close()
    {
        state = CLOSED;
    }

    public long setMediaTime(long time)
    {
        return 0;
    }

    public long getMediaTime()
    {
        return 0;
    }

    public int getState()
    {
        return state;
    }

    public long getDuration()
    {
        return duration;
    }

    public String getContentType()
    {
        return sound != null ? "audio/x-wav" : "";
    }

    public void setLoopCount(int count)
    {
    }

    public void addPlayerListener(PlayerListener listener)
    {
    }

    public void removePlayerListener(PlayerListener listener)
    {
    }

    public Control getControl(String name)
    {
        return sound == null && (name.equals("VideoControl") || name.equals("RecordControl")) ? this : null;
    }

    public Control[] getControls()
    {
        return new Control[] { this };
    }

    public Object initDisplayMode(int mode, Object arg)
    {
        return null;
    }

    public byte[] getSnapshot(String type) throws MediaException
    {
        try
        {
            return captured();
        }
        catch(IOException e)
        {
            throw new MediaException(e.toString());
        }
    }

    public void setRecordStream(OutputStream stream)
    {
        record = stream;
    }

    public void startRecord()
    {
    }

    public void commit() throws IOException
    {
        record.write(captured());
    }
}
