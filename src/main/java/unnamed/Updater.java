package unnamed;

/**
 * Forwards each tick to its own FrameTimer; the labels array is local and unused.
 */
public class Updater {
	
	private FrameTimer engine = new FrameTimer();
	
	static {
		String[] labels = {
	            "abc", "Abc", "ABC"
	    };
	}
	
	public final void tick(){
		 engine.tick();
	}

}
