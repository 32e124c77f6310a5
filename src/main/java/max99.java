/*
 * The MIDlet. startApp loads the saved preferences once, makes the canvas and shows it on the
 * login screen; exitMIDlet ends the application.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class max99 extends MIDlet
{
    public static MainCanvas canv;
    public static Display dsp;
    public static Displayable curr;

    public void startApp()
    {
        if(canv == null)
        {
            AppState.midlet = this;
            dsp = Display.getDisplay(this);
            AppState.load();
            canv = new MainCanvas();
            curr = canv;
        }
        dsp.setCurrent(curr);
    }

    public void pauseApp()
    {
    }

    /** Closes an open connection as "Logout" does, so that friends see the user go offline. */
    public void destroyApp(boolean flag)
    {
        if(CommandHandler.networkThread.socket != null)
        {
            CommandHandler.networkThread.closed = 1;
            CommandHandler.networkThread.send(PacketBuilder.buildLogout());
        }
    }

    public void exitMIDlet()
    {
        destroyApp(true);
        notifyDestroyed();
    }
}
