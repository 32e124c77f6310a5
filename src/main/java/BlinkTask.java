/*
 * Runs on a timer. Each tick flips MainCanvas.blinkStates between the patterns 0,1,0,1 and
 * 1,0,1,0. When any blinkEnabled entry is nonzero, it asks for a repaint of the header strip,
 * headerHeight plus 8 pixels tall, with paintOffset zeroed during the request.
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
            MainCanvas.blinkStates[0] = 0;
            MainCanvas.blinkStates[1] = 1;
            MainCanvas.blinkStates[2] = 0;
            MainCanvas.blinkStates[3] = 1;
        } else
        if(phase == 1)
        {
            MainCanvas.blinkStates[0] = 1;
            MainCanvas.blinkStates[1] = 0;
            MainCanvas.blinkStates[2] = 1;
            MainCanvas.blinkStates[3] = 0;
        }
        // phase runs 0, 1, 2, and the check at the top maps 2 back to 0, so consecutive ticks
        // alternate the two patterns.
        phase++;
        if(MainCanvas.blinkEnabled[0] + MainCanvas.blinkEnabled[1] + MainCanvas.blinkEnabled[2] + MainCanvas.blinkEnabled[3] != 0)
        {
            int i = MainCanvas.paintOffset;
            MainCanvas.paintOffset = 0;
            max99.canv.repaint(0, 0, MainCanvas.screenWidth, MainCanvas.headerHeight + 8);
            MainCanvas.paintOffset = i;
        }
    }

    public int phase;

    public BlinkTask()
    {
        phase = 0;
    }
}
