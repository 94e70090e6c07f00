/**
 * This is the UI system Canvas repaint thread.
 */

public class RepaintThread extends Thread {
   /**
    * Polls the published screen forever, every 100 ms while it reports animation. The delay drops
    * to 300 ms when no screen is shown or after more than 10 idle polls in a row, and a dirty poll
    * restores 100 ms. Exceptions are swallowed so the loop keeps running.
    */
   public void run() {
      long sleeptime = 100;
      int inactiveCount = 0;

      // Runs for the lifetime of the application
      for (; ; ) {
         try {
            sleep(sleeptime);

            BaseScreen canvas = UiStyles.currentScreen;

            if (canvas == null) {
               // No screen shown: poll less often
               sleeptime = 300;

               continue;
            }
            boolean dirty = canvas.updateAnimations();

            if (dirty) {
               canvas.repaint();
               sleeptime = 100;
               inactiveCount = 0;
            } else {
               inactiveCount++;

               if (inactiveCount > 10) {
                  sleeptime = 300;
                  inactiveCount = 0;
               }
            }
         } catch (InterruptedException e) {
         } catch (Exception e) {
         }
      }
   }
}
