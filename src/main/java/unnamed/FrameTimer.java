/*
 * Measures time between calls to tick: delta holds the milliseconds since the previous tick, step
 * scales delta by a fixed-point factor and total sums step, while count is zeroed once more than
 * threshold (1000) milliseconds pass since the last reset.
 */
package unnamed;

public final class FrameTimer
{
    private int count;
    
    private int interval;
    
    private int threshold;
    
    private long last;
    
    private long lastReset;
    
    public int delta;
    
    private int total;
    
    private int step;
    
    public FrameTimer()
    {
        interval = 1000;
        threshold = interval;
        reset();
    }
    
    /**
     * Reset frame count, timestamps and accumulated time
     */    
    public final void reset()
    {
        count = 0;
        lastReset = last = System.currentTimeMillis();
        total = 0;
    }
    
    public final void tick()
    {
        long curtime = System.currentTimeMillis();
        count++;
        
        if (curtime - lastReset > threshold)
        {
            count = 0;
            lastReset = curtime;
        }

        delta = (int) (curtime - last);
        
        step = delta * FixedParser.parseFixed("0.001");
        
        last = curtime;
        total += step;
    }
    
}
