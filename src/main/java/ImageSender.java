/*
 * Takes a picture with the camera (JSR-135 capture, VideoControl snapshot) on its own thread and
 * shows it on screen 24, where the [picture] command sends it: upload asks the server for an
 * upload slot, and the server's file offer of type 1 starts UploadThread with picture.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public final class ImageSender extends Thread
{
    public static byte picture[];

    public final void run()
    {
        try
        {
            to = AppState.selectedName;
            Player player = Manager.createPlayer("capture://video");
            player.realize();
            VideoControl control = (VideoControl)player.getControl("VideoControl");
            control.initDisplayMode(VideoControl.USE_GUI_PRIMITIVE, null);
            player.start();
            picture = control.getSnapshot(null);
            player.close();
            AppState.pageImages.put("-1", Image.createImage(picture, 0, picture.length));
            AppState.imageName = "";
            AppState.imageTitle = "Kirim ke " + to;
            AppState.screen = 24;
            max99.canv.repaint();
        }
        catch(Exception exception)
        {
            CommandHandler.showAlert("Error", "Kamera gagal, reason : " + exception.toString(), "", "Kembali");
        }
    }

    public void upload()
    {
        CommandHandler.networkThread.send(PacketBuilder.buildUpload(to, "1", picture.length));
        AppState.imageTitle = "";
        AppState.screen = 7;
        max99.canv.repaint();
    }

    private String to = "";
}
