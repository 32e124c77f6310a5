/*
 * Runs each second after login. It ends a contact's notice four seconds after it was shown (the
 * rule addMessage also applies), and sets the blink marks: 0 for an unread chat, 1 for a notice,
 * 2 for a waiting voice message, 3 for a waiting friend request.
 */
import java.util.TimerTask;

public final class NoticeTask extends TimerTask
{
    public final void run()
    {
        if(CommandHandler.lastNotifyTime != -1 && System.currentTimeMillis() > CommandHandler.lastNotifyTime + 4000L)
        {
            CommandHandler.lastNotifyTime = -1;
            AppState.notifyText = "";
            max99.canv.repaint();
        }
        AppState.blinkEnabled[0] = AppState.unreadFlags.contains("1") ? 1 : 0;
        AppState.blinkEnabled[1] = AppState.notifyText.length() > 0 ? 1 : 0;
        AppState.blinkEnabled[2] = AppState.pendingVoice.length() > 0 ? 1 : 0;
        AppState.blinkEnabled[3] = AppState.pendingIds.size() > 0 ? 1 : 0;
    }
}
