package unnamed;

public final class ShortReader {

    /**
     * Reads 2 bytes, low byte first, and combines them into a short value.
     * 
     * @return short
     */
    public static short readShort() {
        short result = 0x0000;
        byte low = GameEngine.readByte();
        // second byte is the high byte
        result |= GameEngine.readByte() & 0x00FF;
        result <<= 8;
        result |= low & 0x00FF;
        return result;
    }

}
