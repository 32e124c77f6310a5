/*
 * Writes bytes to a new file in the phone's file system (JSR-75) on its own thread, in the first
 * root the phone lists, and tells the user the path or the reason it failed.
 */
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public final class FileSaver extends Thread
{
    public final void run()
    {
        String path = "";
        try
        {
            path = "file:///" + FileSystemRegistry.listRoots().nextElement() + name;
            FileConnection file = (FileConnection)Connector.open(path);
            if(!file.exists())
                file.create();
            OutputStream out = file.openOutputStream();
            out.write(data);
            out.close();
            file.close();
            CommandHandler.showAlert("Info", "Tersimpan di " + path, "", "Lanjut");
        }
        catch(Exception exception)
        {
            CommandHandler.showAlert("Error", "Gagal simpan " + path + " reason : " + exception.toString(), "", "Lanjut");
        }
    }

    private byte data[];
    private String name;

    public FileSaver(byte data[], String name)
    {
        this.data = data;
        this.name = name;
    }
}
