package Grafik;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closes the window; with exitSystem set, closing it also ends the program.
 */
public class WindowClosingAdapter extends WindowAdapter
{
   private boolean exitSystem;

   public WindowClosingAdapter(boolean exitSystem)
   {
      this.exitSystem=exitSystem;
   }

   public void windowClosing(WindowEvent event)
   {
      Window w=event.getWindow();
      w.setVisible(false);
      w.dispose();
      if (exitSystem)
      {
         System.exit(0);
      }
   }
}
