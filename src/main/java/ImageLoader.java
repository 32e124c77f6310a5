/*
 * Fetches a picture over HTTP on its own thread. An index of 0 or more is an IMG entry of the page
 * on screen 14: the picture is kept under that index and the page repainted. -1 shows the
 * picture on screen 24, and -2 saves it to a file with FileSaver.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class ImageLoader extends Thread
{
    public final void run()
    {
        try
        {
            HttpConnection connection = (HttpConnection)Connector.open(url);
            InputStream input = connection.openInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int i;
            while((i = input.read()) != -1)
                out.write(i);
            input.close();
            connection.close();
            byte bytes[] = out.toByteArray();
            if(index == -2)
            {
                new FileSaver(bytes, url.substring(url.lastIndexOf('/') + 1)).start();
                return;
            }
            AppState.pageImages.put("" + index, Image.createImage(bytes, 0, bytes.length));
            if(index == -1)
                AppState.screen = 24;
            max99.canv.repaint();
        }
        catch(Exception exception)
        {
            CommandHandler.showAlert("Error", "Error while loading picture : " + url + " reason : " + exception.toString(), "", "Lanjut");
        }
    }

    public String url;
    public int index;

    public ImageLoader(String url, int index)
    {
        this.url = url;
        this.index = index;
    }
}
