/*
 * Holds the static layout numbers that the menu screens read. The constructor rewrites them when
 * GameMIDlet.apacChanges is set, and the only value that changes is menuHeight, from 113 to 112.
 */
package unnamed;

import main.GameMIDlet;

public final class LayoutConfig {
   public static int menuX = 48;
   public static int menuY = 0;
   public static int menuHeight = 113;
   public static int menuWidth = 64;
   public static int itemSpacing = 4;
   public static int itemHeight = 10;
   public static int padding = 6;
   public static int borderWidth = 3;
   public LayoutConfig() {
      if (GameMIDlet.apacChanges) {
         menuX = 48;
         menuY = 0;
         menuHeight = 112;
         menuWidth = 64;
         itemSpacing = 4;
         itemHeight = 10;
         padding = 6;
         borderWidth = 3;
      }

   }
}
