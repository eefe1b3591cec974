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
    /// How far from each wall the player's jump curve starts and ends
    wallInset  =   15;
    public static int
    /// How far from its wall the standing player stands, and the curve's height above the bottom
    playerOffset    =     70;
    public static byte
    /// How far above the bottom the standing player stands
    standHeight    =    25;
    /// Player width
    public static byte playerWidth = 20;
    /// Player height
    public static byte playerHeight = 29;
    /// Scroll speed of scenery sprite 0
    public static byte spriteSpeed = 10;
    /// Scroll speed of the skin sprite
    public static byte skinSpeed = 10;
    /// Hit stun
    public static byte hitStun = 8;
    /// Slot size
    public static int slotWidth = 120, fallDelay = 120, slotDepth = 120;
    /// Lives at the start of a game
    public static byte startLives = 6;
    /// Bonus thresholds
    public static byte bonusCount = 3;

    public static byte
    /// Frame whose hit part a stage-2 kind-2 item uses
    stageTwoFrame       =    1;
    /// Hit part of a kind-2 item facing the player
    public static byte facingPart = 1,

    /// Hit part of a stage-2 kind-2 item
    stageTwoPart  =        1;
    /// Height at which a kind-3 item pauses
    public static byte pauseHeight = 20;
    /**
     * Height at which a kind-3 item's slide ends; set from screenHeight when the class is loaded.
     */
    public static int slideEndY = GameContext.screenHeight - 40;
    /// Updates a kind-3 item pauses for
    public static byte pauseLength = 15;
    public static int
    /// Screen width
    screenWidth  =      GameContext.screenWidth;
    //Columns of the player's path grid
    public static byte gridColumns = 1;
    //Segments of a jump curve
    public static byte jumpSegments = 6;
    //Index of the skin sprite
    public static byte skinSprite = 1;
    //Number of scenery sprites
    public static byte spriteCount= 2;
    /// How far from each wall an item stands
    public static int edgeInset = 15;
    /// Pixels an item falls, and the scroll advances, per frame
    public static int frameStep = 10;
}
