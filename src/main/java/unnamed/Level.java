/*
 * Plain data for one level: its kind, size, state flags, counters, a grid of Size cells, a hit
 * image and three Rect positions created with it.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class Level {

		byte kind;
		int width;
		int height;
		
		boolean animating
		,active
		,dir
		,hit
		,needsTimerReset
		;

		int frame
		,score
		,tick
		,lives;

		Size[][] cells;
		Image imgHitVal;
		
		Rect pos = new Rect(); 
		Rect imgHitPos = new Rect();
		Rect scratch = new Rect();

		Level() {}
	}
