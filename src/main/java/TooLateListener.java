/*
 * Timer callback for the time limit: each firing lowers the trainer's pending-timer count, and at
 * zero on the same kanji it forces a too-late reveal; otherwise it clears the timer state.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TooLateListener implements ActionListener
{
    final KanjiTrainer k;
    TooLateListener(KanjiTrainer k)
    {
        this.k = k;
    }

    public void actionPerformed(ActionEvent evt)
    {
        if (k.options.delayIsEnabled())
        {
            k.timerCount--;
            if (k.timerCount==0 && k.currentKanji==k.timerKanji)
                k.handleTooLate();
            else
            {
                k.timerKanji = null;
                k.timerCount = 0;
            }
        }
    }
}
