/*
 * Runs on a timer. Each tick flips AppState.blinkStates between the patterns 0,1,0,1 and
 * 1,0,1,0. When any blinkEnabled entry is nonzero, it asks for a repaint of the header strip,
 * lineHeight plus 8 pixels tall, with paintLocked zeroed during the request.
 */
import java.util.TimerTask;

public final class BlinkTask extends TimerTask
{
    public final void run()
    {
        // Alternates between two blink patterns
        if(phase == 2)
            phase = 0;
        if(phase == 0)
        {
            AppState.blinkStates[0] = 0;
            AppState.blinkStates[1] = 1;
            AppState.blinkStates[2] = 0;
            AppState.blinkStates[3] = 1;
        } else
        if(phase == 1)
        {
            AppState.blinkStates[0] = 1;
            AppState.blinkStates[1] = 0;
            AppState.blinkStates[2] = 1;
            AppState.blinkStates[3] = 0;
        }
        // phase runs 0, 1, 2, and the check at the top maps 2 back to 0, so consecutive ticks
        // alternate the two patterns.
        phase++;
        if(AppState.blinkEnabled[0] + AppState.blinkEnabled[1] + AppState.blinkEnabled[2] + AppState.blinkEnabled[3] != 0)
        {
            int i = AppState.paintLocked;
            AppState.paintLocked = 0;
            max99.canv.repaint(0, 0, AppState.viewWidth, AppState.lineHeight + 8);
            AppState.paintLocked = i;
        }
    }

    public int phase;

    public BlinkTask()
    {
        phase = 0;
    }
}
