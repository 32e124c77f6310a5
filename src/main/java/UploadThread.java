/*
 * Uploads a picture (kind 0) or a voice message (kind 1) on its own connection to the upload
 * address the server gave (host:port): one line naming the slot, then the bytes.
 */
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class UploadThread extends Thread
{
    public final void run()
    {
        try
        {
            SocketConnection socket = (SocketConnection)Connector.open("socket://" + address);
            OutputStream out = socket.openOutputStream();
            out.write((slot + "\n").getBytes());
            out.write(data);
            out.flush();
            out.close();
            socket.close();
            CommandHandler.showAlert("Info", (kind == 0 ? "Gambar" : "Pesan suara") + " terkirim ke " + name, "", "Lanjut");
        }
        catch(Exception exception)
        {
            CommandHandler.showAlert("Error", "Upload gagal, reason : " + exception.toString(), "", "Kembali");
        }
    }

    private byte data[];
    private String name;
    private String slot;
    private String address;
    private int kind;

    public UploadThread(byte data[], String name, String slot, String address, int kind)
    {
        this.data = data;
        this.name = name;
        this.slot = slot;
        this.address = address;
        this.kind = kind;
    }
}
