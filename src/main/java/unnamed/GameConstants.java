package unnamed;

/**
*   Game constants
*/
public final class GameConstants
{
    /// Activation code
    public static String
    activationCode  = "*2708#";
    public static byte
    /// Initial number of lives
    initialLives  =   15;
    public static int
    /// Base speed
    baseSpeed    =     70;
    public static byte
    /// Jump height
    jumpHeight    =    25;
    /// Fire delay
    public static byte fireDelay = 20;
    /// Shield duration
    public static byte shieldDuration = 29;
    /// Max ammo
    public static byte ammoMax = 10;
    /// Combo window duration
    public static byte comboWindow = 10;
    /// Hit stun
    public static byte hitStun = 8;
    /// Slot size
    public static int slotWidth = 120, fallDelay = 120, slotDepth = 120;
    /// Start level
    public static byte startLevel = 6;
    /// Bonus thresholds
    public static byte bonusCount = 3;

    public static byte
    /// Difficulty level
    difficulty       =    1;
    /// Music volume
    public static byte musicVolume = 1,

    /// SFX volume
    sfxVolume  =        1;
    /// Item pickup range
    public static byte pickupRange = 20;
    /**
     * Set from screenHeight, not a width, when the class is loaded.
     */
    public static int screenCenterX = GameContext.screenHeight - 40;
    /// Fall gravity
    public static byte gravity = 15;
    public static int
    /// Screen width
    screenWidth  =      GameContext.screenWidth;
    //Camera mode
    public static byte cameraMode = 1;
    //HUD layer
    public static byte hudLayer = 6;
    //Skin index
    public static byte skinIndex = 1;
    //MapIndex
    public static byte mapIndex= 2;
    /// How far from each wall an item stands
    public static int edgeInset = 15;
    /// Pixels an item falls per frame
    public static int targetFps = 10;
}
