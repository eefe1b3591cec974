package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Plain data holder; every field is package-private and is set by other code.
 */
public class Level {

		byte kind;
		int width;
		int height;
		
		boolean solid
		,visible
		,flipped
		,locked
		,dirty
		;

		int startRow
		,startCol
		,endRow
		,endCol;

		Size[][] cells;
		Image tileImage;
		
		Rect bounds = new Rect(); 
		Rect pivot = new Rect();
		Rect scratch = new Rect();

		Level() {}
	}
