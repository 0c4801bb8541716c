package br.com.solvanex.android.articlemodel;

/**
 * Waits, to space out the steps of a sequence.
 */
public class SleepOverlayAction extends BaseOverlayAction
{
   public final int timeInMs;
   /** The wait is repeated this many times; zero or less counts as once. */
   public final int loopCount;

   public SleepOverlayAction(int timeInMs, int loopCount)
   {
      this.timeInMs = timeInMs;
      this.loopCount = loopCount;
   }

   @Override
   public String toString()
   {
      return "SleepOverlayAction[" + timeInMs + "ms x" + loopCount + "]";
   }
}
