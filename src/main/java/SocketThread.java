/*
 * Owns the socket to the server. run connects using fields 7 and 8, then the fallback address, and if
 * both fail starts an HttpFetchThread to look up a new one. Once connected it sends a login or
 * reconnect packet according to mode, which must be set before start. It then loops reading
 * length-prefixed packets byte by byte and hands each to CommandHandler.handlePacket. send writes
 * on the same output stream from other callers. disconnect closes everything and sets closed, so
 * read errors caused by that close are not reported as lost connections.
 */
import java.io.DataInputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class SocketThread extends Thread
{
    public final void run()
    {
        connect();
    }

    private void connect()
    {
        try
        {
            String s = AppState.fields[7] + ":" + AppState.fields[8];
            socket = (SocketConnection)Connector.open("socket://" + s);
            output = socket.openOutputStream();
            input = socket.openDataInputStream();
            localAddress = socket.getLocalAddress();
        }
        catch(Exception _ex)
        {
            try
            {
                // Reached when the configured address in fields 7 and 8 cannot be opened; the
                // fallback address (the max99.fallback setting) is tried next.
                socket = (SocketConnection)Connector.open("socket://" + System.getProperty("max99.fallback"));
                output = socket.openOutputStream();
                input = socket.openDataInputStream();
                localAddress = socket.getLocalAddress();
            }
            catch(Exception exception1)
            {
                // Mode 10 of HttpFetchThread looks up a fresh address and, if it differs, starts a
                // new SocketThread in reconnect mode, so this thread just ends.
                HttpFetchThread fetcher = new HttpFetchThread(AppState.ipListUrl, 10);
                fetcher.start();
                CommandHandler.showAlert("Cukurin eror", "Mencoba cari IP baru... ", "", "Kembali");
                AppState.screen = 2;
                return;
            }
        }
        session = CommandHandler.transformText(localAddress, 20);
        // Mode 1 sends a reconnect packet built from field 5, and mode 0 a login packet from
        // fields 0 to 4. Any other mode sends nothing and goes straight to reading.
        if(mode == 1)
        {
            send(PacketBuilder.buildReconnect(AppState.fields[5]));
            CommandHandler.showAlert("Masuk", "Tunggu ya...", "", "Kembali");
        } else
        if(mode == 0)
            send(PacketBuilder.buildSignUp(AppState.fields[0], AppState.fields[1], AppState.fields[2], AppState.fields[3], AppState.fields[4]));
        int i = 0;
        int j = 0;
        while(socket != null & input != null & output != null)
        {
            String s1 = "";
            // Each packet begins with a six-byte header. After the sixth byte, i1 becomes byte
            // five times 256 plus byte six, and reading continues until k1 passes it, so the
            // length includes the header. Example: bytes 0 and 10 give i1 = 10, so four more bytes
            // follow; any length below 7 yields a bare six-byte packet.
            int i1 = 6;
            int k1 = 1;
            while(k1 <= i1)
            {
                j = i;
                try
                {
                    i = input.read();
                }
                catch(Exception exception)
                {
                    // closed stays 0 unless disconnect has run, so only an unexpected read failure
                    // is shown to the user as an error.
                    if(closed == 0)
                    {
                        AppState.screen = 2;
                        disconnect();
                        CommandHandler.showAlert("Cukurin eror", "Asu koneksi ilang, reason : " + exception.getMessage(), "", "Kembali");
                        return;
                    }
                    disconnect();
                    AppState.screen = 2;
                    max99.canv.repaint();
                    return;
                }
                if(i == -1)
                {
                    if(closed == 0)
                    {
                        disconnect();
                        CommandHandler.showAlert("Cukurin eror", "Connection lost!", "", "Kembali");
                    }
                    return;
                }
                s1 += (char)i;
                // The fifth and sixth bytes give the packet length
                if(k1 == 6)
                    i1 = i + j * 256;
                k1++;
            }
            CommandHandler.handlePacket(s1);
        }
        if(closed == 0)
        {
            disconnect();
            CommandHandler.showAlert("Cukurin eror", "Connection lost!", "", "Kembali");
        }
    }

    /**
     * Used by other code while run is blocked in read. On success it records StatusCodes.status in
     * sentStatus. On failure it disconnects, and closing the input makes run's pending read fail
     * and return; as in run, a failure after a deliberate close (closed set) shows no alert.
     */
    public final void send(String s)
    {
        try
        {
            byte bytes[] = s.getBytes();
            output.write(bytes);
            output.flush();
            sentStatus = StatusCodes.status;
        }
        catch(Exception exception)
        {
            if(closed == 0)
                CommandHandler.showAlert("Cukurin eror", "Wasu piye iki eror wae ,anjrit  :  " + exception.getMessage(), "", "Kembali");
            AppState.screen = 2;
            disconnect();
        }
    }

    /**
     * closed is set before the streams close so that run treats the resulting read failure as
     * deliberate. If the input's close throws, the output and the socket are still closed, and the
     * screen still switches to 2.
     */
    private void disconnect()
    {
        try
        {
            closed = 1;
            try
            {
                input.close();
            }
            finally
            {
                output.close();
                socket.close();
            }
            input = null;
            output = null;
            socket = null;
            AppState.screen = 2;
            max99.canv.repaint();
        }
        catch(Exception _ex)
        {
            AppState.screen = 2;
            max99.canv.repaint();
        }
    }

    public OutputStream output;
    public DataInputStream input;
    public SocketConnection socket;
    public int closed;
    public int mode;
    public static String session = "";
    public static String localAddress = "";
    public static int sentStatus = 0;

    public SocketThread()
    {
        closed = 0;
        mode = 0;
    }
}
