package main;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.LayoutConfig;
import unnamed.GameEngine;
import unnamed.MainCanvas;

public class GameMIDlet
    extends MIDlet {
  public static boolean apacChanges = false;
  public static boolean clientLogoEnabled;
   private static Vector locales;
  
  /**
   * Character code associated with each value in locales
   */
  public static int[] localeCodes;
  /**
   * List of resource ID's associated with each value in locales
   */
  public static int[] localeIds;

  public static String locale;

  /**
   * Upsell URL for "More Games"
   */
  public static String upsellUrl;

  /**
   * Boolean to reflect the value of UPSELL ENABLED from the AppProperties.
   */
  private boolean upsellEnabled = false;

  /**
   * Wap type from the AppProperties, 0 if none.
   */
  private int wapType = 0;

  /**
   * 'More Games' menu item
   */
  public static boolean moreGamesEnabled = false;

  /**
   * Custom 'More Games' item label from jad
   */
  private static String moreGameName = null;

  /**
   * About screen title from jad
   */
  public static String aboutTitle;

  public static String version;

  /**
   * Custom 'More Games' softkey identifier
   */
  public static int moreGamesKey = 0;
  public static boolean ingameThemeSound = false;

    private GameEngine m_midletCanvas;
    // Midlet instance reference
    private static GameMIDlet instance = null;

    public GameMIDlet() {
        // Save midlet instance for access to utility methods
        instance = this;
    }

    public void startApp() {
        if(m_midletCanvas == null) {
          // Cleared on each first start so a single-locale descriptor can set it below.
          locale = null;
            // Create game canvas
            m_midletCanvas = new MainCanvas(this);

            // LOCALE jad property. this property may not be present in some localized jads.
            Vector loc = new Vector();
            // The "Glu-" prefixed key is read only when the plain key is absent, so the plain key
            // wins when a descriptor has both.
            String loclist = instance.getAppProperty("Locale");
            if (loclist == null)
              loclist = instance.getAppProperty("Glu-Locale");

            if (loclist == null)
            {
                //If none are given, default to english
                loc.addElement("en-GB");
            }
            else if (loclist.equals("multi"))
            {
                //"multi" selects every supported locale.
                loc.addElement("en");
                loc.addElement("fr");
                loc.addElement("it");
                loc.addElement("de");
                loc.addElement("es");
                loc.addElement("ptbr");
            }else
            {
                // Splits a comma-separated list and trims each entry; "en, fr" gives "en" and
                // "fr". A trailing comma leaves an empty last entry.
                int pos;

                do
                {
                    pos = loclist.indexOf(",");
                    String subLoc;

                    // An empty list still adds one empty entry, which buildLocaleIds leaves at
                    // resource ID 0.
                    if (pos<0)
                        subLoc = loclist.substring(0).trim();
                    else
                        subLoc = loclist.substring(0,pos).trim();
                    loc.addElement(subLoc);
                    //+1 to remove the comma.
                    if (pos>=0) loclist = loclist.substring(pos+1);
                } while(pos>=0);
              }

            // buildLocaleIds reads this field, so it must be assigned before that call.
            locales = loc;

            // Build locale codes
            localeCodes = new int[locales.size()];
            
            // Convert each locale name to the matching resource ID
            localeIds = buildLocaleIds();
            
            // If we only have one locale, choose it as the default
            // for the game
            if (locales.size() == 1 && locale == null) {
                locale = (String) locales.elementAt(0);
            }
            
            // Setup the Carrier custom properties...
            String wap = instance.getAppProperty("Glu-Wap-Type");
            if (wap == null) wap = instance.getAppProperty("Wap-Type");

            // A non-numeric value throws NumberFormatException out of startApp.
            if (wap != null)
                wapType = Integer.parseInt(wap.trim());
            else
                wapType = 0;

            // Upsell - URL and Upsell Enabled for "More Games"
            upsellUrl = instance.getAppProperty("Glu-Upsell-URL");
            if (upsellUrl == null)
                upsellUrl = instance.getAppProperty("Upsell-URL");

            String upsellStr = instance.getAppProperty("Glu-Upsell-Enabled");
            if (upsellStr == null)
                upsellStr = instance.getAppProperty("Upsell-Enabled");
            // Only the exact lowercase "true" enables upsell; "TRUE" or "yes" leave it off.
            if (upsellStr != null && upsellStr.equals("true"))
                upsellEnabled = true;

            // Check for existence of upsell menu item and urls in the JAD
            moreGamesEnabled = (wapType == 2 && upsellEnabled
                    && upsellUrl != null && upsellUrl.length() > 1);

            // Default softkey identifier, kept when no custom name matches.
            moreGamesKey = 16;

            if (moreGamesEnabled) {
                moreGameName = instance.getAppProperty("MoreGameName");

                // Map a known custom name to its softkey identifier.
                if (moreGameName != null) {
                    String[] engLocale = {"More Glu Games", "Get More Games"};
                    int[] localeKey =
                        {83,
                        82};

                    // The name match ignores case, so "get more games" selects the second key.
                    for (int i = 0; i < engLocale.length; i++) {
                        if (moreGameName.toLowerCase().equals(
                                engLocale[i].toLowerCase())) {
                            moreGamesKey = localeKey[i];
                            break;
                        }
                    }
                }
            }

            aboutTitle = instance.getAppProperty("AboutGameTitle");
            if (aboutTitle == null)
              aboutTitle = instance.getAppProperty("MIDlet-Name");
            
            version = instance.getAppProperty("MIDlet-Version");
            
            this.getAppProperty("MIDlet-Version");
      
            String clientLogo = instance.getAppProperty("ClientLogoEnable");
            if (clientLogo != null && clientLogo.equals("true"))
              clientLogoEnabled = true;
            else
              clientLogoEnabled = false;
            
            String cheatBeta = instance.getAppProperty("CheatEnable");
            
            String apacBuild = instance.getAppProperty("ApacChanges");            
            if (apacBuild != null && apacBuild.equals("true"))
              apacChanges = true;
            else
              apacChanges = false;
            
            if (cheatBeta != null) {
              cheatBeta.equals("true");
            }
            
            String themeConf = instance.getAppProperty("IngameThemeSound");            
            if (themeConf != null && themeConf.equals("true"))
              ingameThemeSound = true;
            else
              ingameThemeSound = false;
            
            // The layout is built before the canvas is shown.
            LayoutConfig layoutConfig = new LayoutConfig();
        
            // Set new game canvas as the current view
            Display.getDisplay(this).setCurrent(m_midletCanvas);

        } else {
            m_midletCanvas.showNotify();
        }
    }

    public void destroyApp(boolean unconditional) {
        // Assumes startApp ran; otherwise the canvas is null here.
        m_midletCanvas.notifyState(3);
    }

    public void pauseApp() {
        m_midletCanvas.hideNotify();
    }

    public static GameMIDlet getInstance() {
        return instance;
    }

  /**
   * Names that match none of the branches keep ID 0 and code 0.
   */
  private static int[] buildLocaleIds()
  {
      int[] ids = new int[locales.size()];

      for (int i = 0; i < locales.size(); i++)
      {
          String loc = (String) locales.elementAt(i);

          // Find the matching resource ID and the character code
          // used for that locale.
          if (loc.equals("en-GB") || loc.equals("en"))
          {
              ids[i] = 61;
              localeCodes[i] = 67;
          }
          else if (loc.equals("fr-FR") || loc.equals("fr"))
          {
              ids[i] = 62;
              localeCodes[i] = 68;
          }
          else if (loc.equals("it-IT") || loc.equals("it"))
          {
              ids[i] = 63;
              localeCodes[i] = 69;
          }
          else if (loc.equals("de-DE") || loc.equals("de"))
          {
              ids[i] = 64;
              localeCodes[i] = 70;
          }
          else if (loc.equals("es-ES") || loc.equals("es"))
          {
              ids[i] = 65;
              localeCodes[i] = 71;
          }
          else if (loc.equals("ptbr-PTBR") || loc.equals("ptbr"))
          {
              ids[i] = 66;
              localeCodes[i] = 72;
          }          
      }

      return ids;
  }
  
  /**
   * Maps the IDs from buildLocaleIds to a second set of values. The order of the checks differs
   * from the ID order, for example 65 gives 1029 and 64 gives 1026. Unknown IDs fall back to 1024.
   */
  public static int getLocaleResourceId(int localeIndex)
  {
    int localeId = 1024;
    if (localeIds[localeIndex] == 61)
    {
    	localeId = 1024;
    }
    else if (localeIds[localeIndex] == 62)
    {
      localeId = 1025;
    }
    else if (localeIds[localeIndex] == 65)
    {
    	localeId = 1029;
    }
    else if (localeIds[localeIndex] == 64)
    {
    	localeId = 1026;
    }
    else if (localeIds[localeIndex] == 63)
    {
    	localeId = 1027;
    }
    else if (localeIds[localeIndex] == 66)
    {
    	localeId = 1028;
    }
    return localeId;
  }  
  
}
