/*
 * Voice messages (JSR-135). Mode 1 records a few seconds from the microphone (RecordControl) and
 * asks the server for an upload slot for the contact given; the server's file offer of type 3
 * starts UploadThread with recording. Mode 0 fetches the voice message at path and plays it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.RecordControl;

public final class VoiceSender implements Runnable
{
    /**
     * Static, so one value serves every instance. It has to be set before run starts, and it
     * chooses between recording (1) and playback (any other value).
     */
    public static int voiceMode = 0;
    /**
     * Static, so the recorded bytes outlive this run and stay available for the later upload. Only
     * a recording that completes replaces them.
     */
    public static byte recording[];

    public void run()
    {
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if(voiceMode == 1)
            {
                Player player = Manager.createPlayer("capture://audio");
                player.realize();
                RecordControl control = (RecordControl)player.getControl("RecordControl");
                // The output stream must be set before startRecord. commit then moves the captured
                // audio into out, which is why toByteArray comes after it.
                control.setRecordStream(out);
                control.startRecord();
                player.start();
                CommandHandler.showAlert("Info", "Merekam...", "", "Lanjut");
                // The recording lasts as long as this sleep, about three seconds.
                Thread.sleep(3000L);
                control.commit();
                player.close();
                recording = out.toByteArray();
                // Asks for an upload slot for the contact named at construction, giving the byte
                // count of the recording. The upload itself happens later.
                CommandHandler.networkThread.send(PacketBuilder.buildUpload(name, "3", recording.length));
                return;
            }
            // Playback mode reads path, so path must be set before the thread runs.
            HttpConnection connection = (HttpConnection)Connector.open(path);
            InputStream input = connection.openInputStream();
            int i;
            // Copies the response one byte at a time until read returns -1 at end of stream.
            while((i = input.read()) != -1)
                out.write(i);
            input.close();
            connection.close();
            Player player = Manager.createPlayer(new ByteArrayInputStream(out.toByteArray()), "audio/x-wav");
            player.realize();
            player.start();
            // Clearing pendingVoice lets NoticeTask set blink mark 2 back to 0.
            AppState.pendingVoice = "";
            CommandHandler.showAlert("Info", "Pesan suara diputar", "", "Lanjut");
        }
        catch(Exception exception)
        {
            // A failure in either mode ends in this alert. If recording fails before the bytes are
            // stored, recording keeps its earlier value.
            CommandHandler.showAlert("Error", "Pesan suara gagal, reason : " + exception.toString(), "", "Kembali");
        }
    }

    public String path = "";
    private String name;

    public VoiceSender(String name)
    {
        this.name = name;
    }
}
