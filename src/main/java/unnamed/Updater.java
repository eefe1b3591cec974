package unnamed;

/**
 * Forwards each tick to its own TickSource; the labels array is local and unused.
 */
public class Updater {
	
	private TickSource engine = new TickSource();
	
	static {
		String[] labels = {
	            "abc", "Abc", "ABC"
	    };
	}
	
	public final void tick(){
		 engine.update();
	}

}
