/*
 * Fetches a URL over HTTP on its own thread and acts on the body according to mode. Mode 0 stores
 * the ip and port found in it into fields 7 and 8. Mode 10 does the same, then starts a new
 * SocketThread in reconnect mode and saves the address. Mode 2 only reads a few bytes. Any other
 * mode parses the body with HtmlParser and switches the canvas to screen 14. Any exception ends in
 * an alert naming the URL. A non-empty body (the multi login's password) is posted as a form. The
 * stream and the connection are closed however the fetch ends.
 */
import java.io.DataInputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpFetchThread extends Thread
{
    public HttpFetchThread(String s, int i)
    {
        url = s;
        mode = i;
    }

    public final void run()
    {
        String url = this.url;
        HttpConnection httpconnection = null;
        try
        {
            httpconnection = (HttpConnection)Connector.open(url);
            if(body.length() > 0)
            {
                httpconnection.setRequestMethod(HttpConnection.POST);
                httpconnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }
            OutputStream output = httpconnection.openOutputStream();
            output.write(body.getBytes());
            output.close();
            input = httpconnection.openDataInputStream();
            String s = "";
            int i = 0;
            // Mode 2 consumes at most ten bytes of the response and ends without further action.
            if(mode == 2)
            {
                for(int j = 0; j < 10; j++)
                    input.read();

                return;
            }
            // Each byte becomes one char, so the body is taken without any character-set decoding.
            while((i = input.read()) != -1)
                s += (char)i;
            if(mode == 0)
            {
                AppState.fields[7] = HtmlParser.extractBetween(s, "<ip>", "</ip>");
                AppState.fields[8] = HtmlParser.extractBetween(s, "<port>", "</port>");
                max99.canv.repaint();
                return;
            }
            if(mode == 10)
            {
                String s1 = HtmlParser.extractBetween(s, "<ip>", "</ip>");
                String s2 = HtmlParser.extractBetween(s, "<port>", "</port>");
                // If the looked-up address equals the current one, another attempt would fail the
                // same way, so the user is told to retry later instead.
                if(s1.compareTo(AppState.fields[7]) == 0 & s2.compareTo(AppState.fields[8]) == 0)
                {
                    CommandHandler.showAlert("Error", "Unable to connect to server, try again after some time", "Kembali", "");
                    return;
                }
                AppState.fields[7] = s1;
                AppState.fields[8] = s2;
                max99.canv.repaint();
                try
                {
                    CommandHandler.networkThread = new SocketThread();
                    CommandHandler.networkThread.mode = 1;
                    CommandHandler.networkThread.start();
                }
                catch(Exception exception1)
                {
                    CommandHandler.showAlert("Error", exception1.getMessage(), "Kembali", "");
                }
                // The new address is saved into store slots 9 and 10 after the reconnect thread
                // has been started.
                AppState.prefStore.begin();
                AppState.prefStore.write(AppState.fields[7], 9);
                AppState.prefStore.write(AppState.fields[8], 10);
                AppState.prefStore.commit();
                return;
            }
            // HtmlParser appends to its static vectors, so they are emptied first to keep only
            // this page's entries.
            HtmlParser.texts.removeAllElements();
            HtmlParser.tags.removeAllElements();
            new HtmlParser(s);
            for(int k = 50; k < 70; k++)
                AppState.fields[k] = "";

            // previousScreen is left alone when screen 14 is already showing, so loading one page
            // from another keeps the original screen to return to.
            if(AppState.screen != 14)
                AppState.previousScreen = AppState.screen;
            AppState.screen = 14;
            AppState.scrollPositions[14] = 0;
            AppState.screenHeights[14] = AppState.lineHeight;
            max99.canv.repaint();
        }
        catch(Exception exception)
        {
            CommandHandler.showAlert("Error", "Error while retrieving url : " + url + " reason : " + exception.toString(), "", "Lanjut");
        }
        finally
        {
            try
            {
                if(input != null)
                    input.close();
            }
            catch(Exception _ex) { }
            try
            {
                if(httpconnection != null)
                    httpconnection.close();
            }
            catch(Exception _ex) { }
        }
    }

    public DataInputStream input;
    public String body = "";
    public String url;
    public int mode;
}
