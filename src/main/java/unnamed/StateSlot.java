package unnamed;

/**
*   State slot
*/
public final class StateSlot
{
    /**
    *   State label
    */
    public String
    label =     "";
    /**
    *   State value
    */
    public int
    value =     0;
    /**
    *   Shared state flags
    */
    public static byte
    flags;
    /**
    *   State mode
    */
    public byte mode;
    
    public StateSlot() { flags = 0; mode = 0; }
    
    /**
    *   Clear state slot
    */
    public final void reset() 
    { 
        // After reset the label is null instead of the empty string it starts with.
        label = null;
        value = 0; 
        flags = 0; 
        mode = 0;
    }
}
