/*
 * Runs one falling item at a time for the current stage. loadLevel picks a random kind and side
 * and places the item above the top edge, update moves it each tick, and draw renders it, launches
 * and flies its projectile, retires it once it leaves the screen and then spawns the next. Kind 3
 * items follow a phase machine kept in their score field: fall, descend, pause, then slide
 * diagonally. Projectile hits on the player count toward a per-kind bonus that starts a
 * transition. setGame and loadResources for the current stage must run before loadLevel, update or
 * draw.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final  class ActorManager {
	int holdCounter;
	/**
	 * This is 0 or 1 here, since items holds a single entry. loadLevel sets it to 1, and retiring
	 * the item sets it to 0, which makes draw spawn the next one.
	 */
	int activeCount;
	int pullUpPos;
	/**
	 * Selects the levelDetails row, the resource set and most of the per-stage tuning below;
	 * stages 0, 1 and 2 have their own branches.
	 */
	byte stage;
	/**
	 * Counts projectile hits on the player over this manager's life; resetCounters does not clear
	 * it.
	 */
	private int hits;
	/**
	 * One counter per item kind, 0 to 4. A counter that reaches bonusCount is zeroed and starts a
	 * transition.
	 */
	Counter[] hitsCount;
	private Image imgBG;
	private Image[] itemImages;
	/**
	 * Only index 4 is filled, and loadResources makes it the same Image as itemImages[4]; draw
	 * uses it for kind-4 items whose dir is true.
	 */
	private Image[] mirroredImages;
	/**
	 * Animation layers indexed by item kind. In stage 2, layers 4 to 6 also serve as hit effects
	 * for kinds 0, 2 and 3.
	 */
	SpriteScene animItems;
	/**
	 * Layer 0 holds the hit effect in stages 0 and 1.
	 */
	private SpriteScene effectSprites;
	Level[] items;
	private PlayerState game;
	private static XorShiftRandom rnd;
	/**
	 * One row per stage. loadLevel reads column 5 as how far above the top edge a new item starts,
	 * e.g. 400 for stage 0.
	 */
	int[][] levelDetails = {{1, 0, 8000, 1, 4, 400},
			{1, 8000, 16000, 2, 4, 400},
			{1, 16000, 24000, 2, 4, 300},
			{1, 24000, 32000, 3, 4, 300},
			{1, 400, 8000, 1, 4, 400},
			{1, 8000, 16000, 2, 4, 400},
			{1, 16000, 24000, 2, 4, 300},
			{1, 24000, 32000, 3, 4, 300},
			{1, 400, 8000, 1, 4, 400},
			{1, 8000, 16000, 2, 4, 400},
			{1, 16000, 24000, 2, 4, 300},
			{1, 24000, 32000, 3, 4, 300},};
	/**
	 * Tick counters that pace kind-3 frames in the pause and slide phases; they wrap after 90 and
	 * 100 ticks.
	 */
	private int flapTick;
	private int waveTick;
	/**
	 * Current frame of the hit effect. It is shared by all items and reset to 0 when the effect
	 * finishes.
	 */
	private int frameIndex;
	private int pauseTicks;
	/**
	 * Endpoints of the kind-3 diagonal path, recomputed from dir on every update in that phase.
	 */
	private int leftBound;
	private int rightBound;

	static {
		new Random();
		// One generator shared by all instances and read only through randomIndex.
		rnd = new XorShiftRandom();
	}

	/**
	 * Builds five hit counters and one item slot; the images stay unset until loadResources runs
	 * for a stage.
	 */
	ActorManager() {
		frameIndex = 0;
		// The kind-3 pause phase counts this down from pauseLength and then restores it.
		pauseTicks = GameConstants.pauseLength;

		new GameContext();
		this.pullUpPos = 0;
		this.hits = 0;
		this.hitsCount = new Counter[5];

		for (int i = 0; i < 5; i++) {
			hitsCount[i] = new Counter();
		}

		resetCounters();
		this.itemImages = new Image[5];
		this.mirroredImages = new Image[5];


		this.items = new Level[1];
		for (int i = 0; i <= 0; i++) {
			items[i] = new Level();
		}


		new Rect();
		// These are global side effects: every new instance overwrites them. slideEndY becomes
		// the end height of the kind-3 diagonal path in update().
		GameConstants.slideEndY = GameContext.screenHeight - 40;
		GameConstants.screenWidth = GameContext.screenWidth;
	}

	/**
	 * Zeroes the per-kind counters but leaves hits unchanged.
	 */
	final void resetCounters() {
		for (int i = 0; i < 5; i++) {
			hitsCount[i].count = 0;
		}
	}

	/**
	 * Moves pullUpPos on by one frame step, or by two in fast mode, matching the fall speed used
	 * in update.
	 */
	final void advance() {
		if (!game.fastMode) {
			pullUpPos += GameConstants.frameStep;
			return;
		}
		pullUpPos += 2 * GameConstants.frameStep;
	}

	/**
	 * Respawns the single item in place, reusing its Level object. With a stage other than 0 to 2,
	 * the kind and dir from the previous item are kept.
	 */
	final void loadLevel() {
		activeCount = 1;
		Level[] items = this.items;
		if (this.items != null) {
			switch (stage) {
				case 0: {
					// Kind 4 fills one of seven entries and kinds 2, 3 and 0 fill two each. With a
					// uniform index, kind 4 comes up 1 time in 7 and each of the others 2 in 7,
					// and kind 1 never appears.
					int[] kinds = {4, 2, 2, 3, 3, 0, 0};
					// Four of the eight entries are true, so each side is equally likely; the
					// stage-2 list keeps the same balance with 3 of 6.
					boolean[] dirs = {true, false, true, false, false, true, false, true};
					items[0].kind = (byte) kinds[randomIndex(kinds.length - 1)];
					items[0].dir = dirs[randomIndex(dirs.length - 1)];
					items[0].frame = 0;
					break;
				}
				case 1: {
					int[] kinds = {4, 2, 2, 3, 3, 0, 0};
					boolean[] dirs = {true, false, true, false, false, true, false, true};
					items[0].kind = (byte) kinds[randomIndex(kinds.length - 1)];
					items[0].dir = dirs[randomIndex(dirs.length - 1)];
					items[0].frame = 0;
					break;
				}
				case 2: {
					int[] kinds = {4, 2, 2, 3, 3, 0, 0};
					boolean[] dirs = {true, false, true, false, false, true};
					items[0].kind = (byte) kinds[randomIndex(kinds.length - 1)];
					items[0].dir = dirs[randomIndex(dirs.length - 1)];
					items[0].frame = 0;
					break;
				}
				default:
					break;
			}
			// Kind 4 is a still image that hugs a screen edge, the right edge when dir is true.
			// Other kinds take their box from the first frame of their layer, shrunk by 10 in each
			// dimension, and sit inside the left inset when dir is true. In stage 1, kind 3 is
			// centered on the edgeInset line of its side.
			if (items[0].kind == 4) {
				items[0].pos.x = items[0].dir ? GameContext.screenWidth - itemImages[items[0].kind].getWidth() : 0;
				items[0].pos.width = itemImages[items[0].kind].getWidth();
				items[0].pos.height = itemImages[items[0].kind].getHeight();
			} else if (items[0].kind == 3 && stage == 1) {
				items[0].pos.width = animItems.layers[items[0].kind].layers[0].width - 10;
				items[0].pos.height = animItems.layers[items[0].kind].layers[0].height - 10;
				items[0].pos.x = items[0].dir ? GameConstants.edgeInset - items[0].pos.width / 2
						: GameContext.screenWidth - GameConstants.edgeInset - animItems.layers[items[0].kind].layers[0].width / 2;
			} else {
				items[0].pos.x = items[0].dir ? GameConstants.edgeInset
						: GameContext.screenWidth - GameConstants.edgeInset - animItems.layers[items[0].kind].layers[0].width;
				items[0].pos.width = animItems.layers[items[0].kind].layers[0].width - 10;
				items[0].pos.height = animItems.layers[items[0].kind].layers[0].height - 10;
			}
			// Starts above the top edge so it scrolls in, e.g. at y = -300 in stage 2.
			items[0].pos.y = -1 * levelDetails[stage][5];
			items[0].score = 0;
			// animating stays false until the item throws.
			items[0].active = true;
			items[0].animating = false;
		}
	}

	/**
	 * Returns a value from 0 to max inclusive. The remainder lies between -max and max, so abs
	 * cannot overflow; e.g. max 6 gives 0 to 6.
	 */
	private static int randomIndex(int max) {
		return Math.abs(rnd.nextInt() % (max + 1));
	}

	/**
	 * Writes the current item's collision box into box, by stage and kind. Any field a branch does
	 * not set keeps its earlier value, so stage 0 kind 3 changes only the width. In stage 0 kind
	 * 2, the box is the frame width less 30, pressed against the wall on the item's side. In stage
	 * 2, it is half the width less 45, so a 200-wide frame gives 55.
	 */
	final void computeHitBox(Level[] sprites, Rect box) {
		switch (stage) {
			case 0:
				switch (sprites[0].kind) {
					case 0:
						box.x = sprites[0].pos.x;
						box.width = animItems.layers[sprites[0].kind].layers[0].width;
						box.height = animItems.layers[sprites[0].kind].layers[0].height;
						break;
					case 2:
						box.x = sprites[0].dir ? GameConstants.edgeInset
								: GameContext.screenWidth - GameConstants.edgeInset - animItems.layers[sprites[0].kind].layers[0].width + 30;
						box.width = animItems.layers[sprites[0].kind].layers[0].width - 30;
						box.height = animItems.layers[sprites[0].kind].layers[0].height;
						return;
					case 3:
						box.width = animItems.layers[sprites[0].kind].layers[0].width;
						return;
					default:
						break;
				}
				return;
			case 1:
				switch (sprites[0].kind) {
					case 0:
						box.x = sprites[0].pos.x;
						box.width = animItems.layers[sprites[0].kind].layers[0].width;
						box.height = animItems.layers[sprites[0].kind].layers[0].height;
						return;
					case 3:
						// Insets the box 5 per side horizontally and 10 per side vertically, e.g.
						// a 60 by 80 frame gives a 50 by 60 box.
						box.x = sprites[0].pos.x + 5;
						box.y = sprites[0].pos.y + 10;
						box.width = animItems.layers[sprites[0].kind].layers[0].width - 10;
						box.height = animItems.layers[sprites[0].kind].layers[0].height - 20;
						return;
					default:
						return;
				}
			case 2:
				switch (sprites[0].kind) {
					case 0:
						box.x = sprites[0].pos.x;
						box.width = animItems.layers[sprites[0].kind].layers[0].width;
						box.height = animItems.layers[sprites[0].kind].layers[0].height;
						return;
					case 2:
						box.width = animItems.layers[sprites[0].kind].layers[0].width / 2 - 45;
						box.height = animItems.layers[sprites[0].kind].layers[0].height;
						box.x = sprites[0].dir ? GameConstants.edgeInset
								: GameContext.screenWidth - GameConstants.edgeInset - box.width;
						return;
					case 3:
						// Grows the box by 2 on every side.
						box.x = sprites[0].pos.x - 2;
						box.y = sprites[0].pos.y - 2;
						box.width = animItems.layers[sprites[0].kind].layers[0].width + 4;
						box.height = animItems.layers[sprites[0].kind].layers[0].height + 4;
						return;
					default:
						return;
				}
			default:
				break;
		}
	}

	/**
	 * Drops the projectile image reference; loadHitBGImage loads a new one for each throw.
	 */
	private static void releaseHitImage(Level[] sprites) {
		if (sprites[0].imgHitVal != null) {
			sprites[0].imgHitVal = null;
		}
	}

	/**
	 * Steps the item's frame once per draw. The layer's startTime value bounds the frame index.
	 */
	private void advanceAnim(Level[] sprite) {
		switch (sprite[0].kind) {
			case 0:
				// Kind 0 loops through frames 0 to startTime - 1.
				if (sprite[0].frame < animItems.layers[sprite[0].kind].startTime - 1) {
					sprite[0].frame++;
					return;
				}
				sprite[0].frame = 0;
				return;
			case 2:
				// Kind 2 animates only while throwing. It plays once, then frame and animating
				// reset. In stage 1, where draw flies no projectile, this also ends the hit.
				if (sprite[0].hit) {
					if (sprite[0].frame < animItems.layers[sprite[0].kind].startTime - 1
							&& sprite[0].animating) {
						sprite[0].frame++;
						return;
					}
					if (stage == 1 && sprite[0].hit) {
						sprite[0].hit = false;
					}
					sprite[0].frame = 0;
					sprite[0].animating = false;
					return;
				}
				break;
			case 3:
				// In phase 2, the pause, the frame advances every third tick and stops 8 frames
				// short of startTime in stage 0 and 12 short in stage 1. In phase 3 it advances
				// every fifth tick in stage 0 and every tick in stage 1; other stages hold the
				// frame.
				switch (sprite[0].score) {
					case 2:
						int i = 0;
						flapTick++;
						if (stage == 0) {
							i = 8;
						} else if (stage == 1) {
							i = 12;
						}
						if (sprite[0].frame < animItems.layers[sprite[0].kind].startTime - i
								&& flapTick % 3 == 0) {
							sprite[0].frame++;
						}
						if (flapTick > 90) {
							flapTick = 0;
						}
						return;
					case 3:
						waveTick++;
						switch (stage) {
							case 0:
								if (sprite[0].frame < animItems.layers[sprite[0].kind].startTime - 1
										&& waveTick % 5 == 0) {
									sprite[0].frame++;
								}
								break;
							case 1:
								if (sprite[0].frame < animItems.layers[sprite[0].kind].startTime - 1) {
									sprite[0].frame++;
								}
								break;
							default:
								break;
						}
						if (waveTick > 100) {
							waveTick = 0;
						}
						return;
					default:
						return;
				}
			default:
				break;
		}
	}

	/**
	 * Draws imgBG under a kind-0 item. When the player's y minus the item's y is under 60, it also
	 * slides the item toward the far wall by dx per frame: 5 in stage 0 and 10 otherwise. Reaching
	 * the wall deactivates the item.
	 */
	private void drawAndSlide(Graphics graphics, Level[] sprites) {
		int dx;
		int y;
		if (stage == 0) {
			dx = 5;
			y = 2;
		} else if (stage == 1) {
			dx = 10;
			y = 0;
		} else {
			dx = 10;
			y = -7;
		}

		// Subtracting y lifts the image 2 above the item's bottom edge in stage 0, leaves it level
		// in stage 1, and lowers it 7 below otherwise.
		GameEngine.drawImageAligned(graphics, imgBG, GameConstants.edgeInset, sprites[0].pos.y + sprites[0].pos.height - y, 20);

		if (sprites[0].active && game.data.pos.y - sprites[0].pos.y < 60) {
			if (sprites[0].dir) {
				if (sprites[0].pos.x < GameContext.screenWidth - GameConstants.edgeInset
						- sprites[0].pos.width - 10) {
					sprites[0].pos.x += dx;
					return;
				}
				sprites[0].active = false;
				return;
			}
			if (sprites[0].pos.x > GameConstants.edgeInset) {
				sprites[0].pos.x -= dx;
				return;
			}
			sprites[0].active = false;
		}
	}

	/**
	 * Steps x by frameStep + 10 in fast mode and by frameStep - 5 otherwise. Returns false once
	 * the item has left the screen. x moves on every call, including calls made only as a test.
	 */
	private boolean slideAcross() {
		if (items[0].dir) {
			if (game.fastMode) {
				items[0].pos.x = items[0].pos.x + GameConstants.frameStep + 10;
			} else {
				items[0].pos.x = items[0].pos.x + GameConstants.frameStep - 5;
			}
			if (items[0].pos.x > GameContext.screenWidth) {
				return false;
			}
		} else {
			if (game.fastMode) {
				items[0].pos.x = items[0].pos.x - GameConstants.frameStep - 10;
			} else {
				items[0].pos.x = items[0].pos.x - GameConstants.frameStep + 5;
			}
			if (items[0].pos.x < 0) {
				return false;
			}
		}
		return true;
	}

	// Decides whether the current item is at the height where it throws its projectile.
	private boolean inThrowRange() {
		Level[] items = this.items;
		if (items[0].kind != 2 || game.data.kind == 9) {
			return false;
		}
		if (items[0].pos.y >= 40 && items[0].pos.y < 60 && stage == 0 && game.fastMode) {
			return true;
		}
		// Gap from the item down to the player. E.g. a player y of 300 and an item y of 200 give
		// 100, inside the 90 to 110 window for stages 0 and 2; stage 1 uses 40 to 59 instead.
		int distance = game.data.pos.y - items[0].pos.y;
		if (distance >= 90 && distance <= 110 && (stage == 0 || stage == 2)) {
			return true;
		}
		return distance >= 40 && distance < 60 && stage == 1;
	}

	/**
	 * Loads the projectile for a kind-2 thrower, the only kind inThrowRange accepts, and sizes
	 * imgHitPos from it. The start x depends on stage and side. Stage 1 leaves x unchanged, since
	 * draw flies projectiles only in stages 0 and 2.
	 */
	private void loadHitBGImage(Level[] sprite) {
		switch (stage) {
			case 0:
			case 1:
				switch (sprite[0].kind) {
					case 2:
						sprite[0].imgHitVal = ResourceLoader.loadImage(5123);
						break;
					default:
						break;
				}
				break;
			case 2:
				switch (sprite[0].kind) {
					case 2:
						if (sprite[0].dir) {
							sprite[0].imgHitVal = ResourceLoader.loadImage(10241);
							break;
						}
						sprite[0].imgHitVal = ResourceLoader.loadImage(10240);
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
		sprite[0].imgHitPos.width = sprite[0].imgHitVal.getWidth();
		sprite[0].imgHitPos.height = sprite[0].imgHitVal.getHeight();
		switch (stage) {
			case 0:
				if (sprite[0].dir) {
					sprite[0].imgHitPos.x = sprite[0].pos.x + sprite[0].pos.width - 5;
					break;
				}
				sprite[0].imgHitPos.x = sprite[0].pos.x + 20;
				break;
			case 2:
				if (sprite[0].dir) {
					sprite[0].imgHitPos.x = sprite[0].pos.x + 20;
					break;
				}
				sprite[0].imgHitPos.x = GameContext.screenWidth - GameConstants.edgeInset - 40;
				break;
			default:
				break;
		}
	}

	/**
	 * Moves the projectile toward the side dir points to, 4 per frame in stage 0 and 3 in stage 2.
	 * It keeps the projectile level with the thrower's y plus the image height and ends the throw
	 * once it passes a screen edge. After drawing, it tests the projectile against the player's
	 * scratch box.
	 */
	private void flyHitImage(Graphics graphics, Level[] sprites) {
		int i_23_ = 7;
		if (stage == 0) {
			i_23_ = 4;
		} else if (stage == 2) {
			i_23_ = 3;
		}
		if (sprites[0].imgHitPos.x < GameConstants.screenWidth
				&& sprites[0].dir) {
			sprites[0].imgHitPos.x += i_23_;
			sprites[0].imgHitPos.y = (sprites[0].pos.y + sprites[0].imgHitVal.getHeight());
			GameEngine.drawImageAligned(graphics, sprites[0].imgHitVal, sprites[0].imgHitPos.x, sprites[0].imgHitPos.y, 20);
		} else if (sprites[0].imgHitPos.x > 0 && !sprites[0].dir) {
			sprites[0].imgHitPos.x -= i_23_;
			sprites[0].imgHitPos.y = (sprites[0].pos.y + sprites[0].imgHitVal.getHeight());
			GameEngine.drawImageAligned(graphics, sprites[0].imgHitVal, sprites[0].imgHitPos.x, sprites[0].imgHitPos.y, 20);
		} else {
			sprites[0].hit = false;
			releaseHitImage(sprites);
		}
		game.drawState(game.data.kind);
		// A hit starts the hit effect through needsTimerReset. Player kinds 0 and 3 are stepped
		// back instead of counting. For other kinds, the hit counts only outside fast mode, and a
		// counter that reaches bonusCount is zeroed and starts a transition for this kind and
		// stage.
		if (intersects(sprites[0].imgHitPos, game.data.scratch)) {
			sprites[0].hit = false;
			sprites[0].needsTimerReset = true;
			sprites[0].frame = 0;
			hits++;
			releaseHitImage(sprites);
			if (game.data.kind != 0 && game.data.kind != 3) {
				if (!game.fastMode) {
					hitsCount[sprites[0].kind].count++;
				}
			} else {
				game.stepBack();
			}
			if (hitsCount[sprites[0].kind].count >= GameConstants.bonusCount) {
				hitsCount[sprites[0].kind].count = 0;
				game.startTransition(sprites[0].kind, stage);
			}
		}
	}

	/**
	 * Renders the item, handles throwing, retirement and respawn, and then draws the hit effect.
	 * Retiring sets activeCount to 0, after which loadLevel spawns the next item in this same
	 * call.
	 */
	final void draw(Graphics graphics) {
		for (int i = 0; i < activeCount; i++) {
			if (items[i].active) {
				if (items[i].dir) {
					if (items[i].kind != 4) {
						if (items[i].kind == 0) {
							drawAndSlide(graphics, items);
						}
						animItems.draw(graphics, items[i].dir,
								items[i].kind,
								items[i].frame, items[i].pos.x,
								items[i].pos.y);
					} else {
						// Kind 4 with dir true is drawn from mirroredImages with transform
						// argument 2; loadResources stores the same Image there as in itemImages.
						SpriteDraw.drawImageRegion(graphics, mirroredImages[items[i].kind], items[i].pos.x, items[i].pos.y,
								mirroredImages[items[i].kind].getWidth(),
								mirroredImages[items[i].kind].getHeight(),
								2);
					}
				} else {
					if (items[i].kind != 4) {
						if (items[i].kind == 0) {
							drawAndSlide(graphics, items);
						}
						animItems.draw(graphics, items[i].dir,
								items[i].kind,
								items[i].frame, items[i].pos.x,
								items[i].pos.y);
					} else {
						GameEngine.drawImageAligned(graphics, itemImages[items[i].kind], items[i].pos.x, items[i].pos.y, 20);
					}
				}
				// hit stays true until the projectile lands or leaves, so each throw loads its
				// projectile image only once, at the start.
				if (inThrowRange() && !items[i].hit) {
					releaseHitImage(items);
					items[i].hit = true;
					items[i].animating = true;
					loadHitBGImage(items);
				}
				if (items[i].hit && (stage == 0 || stage == 2)) {
					flyHitImage(graphics, items);
				}
				// Below the screen the item stops drawing; the check after the loop retires it.
				if (items[i].pos.y > GameContext.screenHeight) {
					items[i].active = false;
					items[i].frame = 0;
				}
				advanceAnim(items);
			}
		}
		// Retires the item so loadLevel can respawn it. Kind 3 in phase 3 retires when slideAcross
		// reports it off screen. That call also moves x, so in this phase x moves twice per frame,
		// once here and once in update.
		if (activeCount != 0) {
			switch (items[activeCount - 1].kind) {
				case 0:
				case 2:
				case 4:
					if (items[activeCount - 1].pos.y > GameContext.screenHeight) {
						items[activeCount - 1].active = false;
						activeCount = 0;
					}
					break;
				case 3:
					if (items[activeCount - 1].score == 3 && !slideAcross()) {
						items[activeCount - 1].active = false;
						activeCount = 0;
					}
					break;
				default:
					break;
			}
		}
		if (activeCount == 0) {
			loadLevel();
		}
		drawEffects(graphics);
	}

	/**
	 * Clears and drops the effect sprites; loadResources rebuilds them on its next call.
	 */
	final void releaseEffects() {
		if (effectSprites != null) {
			effectSprites.clear();
			effectSprites = null;
		}
	}

	/**
	 * Releases every stage resource and leaves fresh empty image arrays. Because loadResources
	 * fills only null slots, this must run before loading a different stage.
	 */
	final void releaseAll() {
		releaseEffects();
		if (imgBG != null) {
			imgBG = null;
		}
		if (animItems != null) {
			animItems.clear();
			animItems = null;
		}
		for (int i = 0; i < 5; i++) {
			if (mirroredImages[i] != null) {
				mirroredImages[i] = null;
			}
		}
		mirroredImages = null;
		mirroredImages = new Image[5];
		for (int i = 0; i < 5; i++) {
			if (itemImages[i] != null) {
				itemImages[i] = null;
			}
		}
		itemImages = null;
		itemImages = new Image[5];
	}

	/**
	 * Plays the hit effect after a hit: at the item when it is inactive, or at the projectile when
	 * the item is active but not throwing. frameIndex runs up to the layer's startTime, less 1,
	 * less a fast-mode trim, then resets and clears needsTimerReset. E.g. startTime 10 with a trim
	 * of 2 draws frames 0 to 7.
	 */
	private void drawEffects(Graphics graphics) {
		for (int i = 0; i < activeCount; i++) {
			if ((items[i].needsTimerReset && !items[i].active) || (items[i].needsTimerReset
					&& !items[i].hit)) {
				int i_24_ = 0;
				switch (stage) {
					case 0:
					case 1:
						if (game.fastMode) {
							i_24_ = 2;
						}
						if (frameIndex < effectSprites.layers[0].startTime
								- i_24_
								&& !items[i].active) {
							effectSprites.draw(graphics, items[i].dir,
									0, frameIndex,
									items[i].pos.x, items[i].pos.y);
						} else if (frameIndex < effectSprites.layers[0].startTime
								- i_24_
								&& !items[i].hit) {
							effectSprites.draw(graphics, items[i].dir,
									0, frameIndex,
									items[i].imgHitPos.x, items[i].imgHitPos.y);
						}
						if (frameIndex < (effectSprites.layers[0].startTime
								- 1 - i_24_)) {
							frameIndex++;
						} else if ((frameIndex >= (effectSprites.layers[0].startTime
								- 1 - i_24_))) {
							frameIndex = 0;
							items[i].needsTimerReset = false;
						}
						break;
					// Stage 2 takes its effect from animItems: layer 4 for kind 0, 5 for kind 2, 6
					// for kind 3, else layer 0. Kind 3 trims 4 frames, or 5 in fast mode.
					case 2:
						int layer = 0;
						if (game.fastMode) {
							i_24_ = 3;
						}
						switch (items[i].kind) {
							case 0:
								layer = 4;
								break;
							case 2:
								layer = 5;
								break;
							case 3:
								layer = 6;
								if (game.fastMode) {
									i_24_ = 5;
								} else {
									i_24_ = 4;
								}
								break;
							default:
								break;
						}
						if (frameIndex < animItems.layers[layer].startTime
								- i_24_
								&& !items[i].active) {
							animItems.draw(graphics, items[i].dir,
									(layer), frameIndex,
									items[i].pos.x, items[i].pos.y);
						} else if (frameIndex < animItems.layers[layer].startTime
								- i_24_
								&& !items[i].hit) {
							animItems.draw(graphics, items[i].dir,
									(layer), frameIndex,
									items[i].imgHitPos.x, items[i].imgHitPos.y);
						}
						if (frameIndex < (animItems.layers[layer].startTime
								- 1 - i_24_)) {
							frameIndex++;
						} else if ((frameIndex >= (animItems.layers[layer].startTime
								- 1 - i_24_))) {
							frameIndex = 0;
							items[i].needsTimerReset = false;
						}
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Moves the item once per tick, by frameStep, or twice that in fast mode. Kind 3 runs its
	 * phase machine in score: 0 falls until y passes 0, 1 descends toward pauseHeight, 2 waits out
	 * pauseTicks, and 3 slides diagonally until off screen, which retires it.
	 */
	final void update() {
		for (int i = 0; i < activeCount; i++) {
			switch (items[i].kind) {
				case 0:
					if (!game.fastMode) {
						items[i].pos.y = items[i].pos.y + GameConstants.frameStep;
					} else {
						items[i].pos.y = items[i].pos.y + 2 * GameConstants.frameStep;
					}
					break;
				case 2:
				case 4:
					if (!game.fastMode) {
						items[i].pos.y = items[i].pos.y + GameConstants.frameStep;
					} else {
						items[i].pos.y = items[i].pos.y + 2 * GameConstants.frameStep;
					}
					break;
				case 3:
					switch (items[i].score) {
						case 0:
							items[i].frame = 0;
							if (!game.fastMode) {
								items[i].pos.y = items[i].pos.y + GameConstants.frameStep;
							} else {
								items[i].pos.y = items[i].pos.y + 2 * GameConstants.frameStep;
							}
							if (items[i].pos.y > 0) {
								items[i].score = 1;
							}
							break;
						case 1:
							// In stage 2 the descent is skipped and phase 3 is set. The check
							// below can still move the item to phase 2 when it is already past
							// pauseHeight outside fast mode.
							if (stage == 2) {
								items[i].score = 3;
							} else if (!game.fastMode) {
								items[i].pos.y = items[i].pos.y + GameConstants.frameStep;
							} else {
								items[i].pos.y = items[i].pos.y + 2 * GameConstants.frameStep;
							}
							// Normal mode pauses at pauseHeight. Fast mode skips the pause.
							if (items[i].pos.y > GameConstants.pauseHeight
									&& !game.fastMode) {
								items[i].score = 2;
							} else if (game.fastMode) {
								items[i].score = 3;
							}
							break;
						case 2:
							pauseTicks--;
							// The pause lasts pauseLength + 1 updates, e.g. 6 for a pauseLength of 5.
							if (pauseTicks < 0) {
								pauseTicks = GameConstants.pauseLength;
								items[i].score = 3;
							}
							break;
						case 3:
							if (items[i].dir) {
								leftBound = GameConstants.edgeInset;
								rightBound = GameContext.screenWidth - GameConstants.edgeInset;
							} else {
								// Swapping the bounds makes span negative when moving left, so y
								// still rises toward slideEndY.
								leftBound = GameContext.screenWidth - GameConstants.edgeInset;
								rightBound = GameConstants.edgeInset;
							}
							// Move along the straight line from pauseHeight at leftBound to slideEndY at rightBound.
							int rise = GameConstants.slideEndY - GameConstants.pauseHeight;
							int span = rightBound - leftBound;
							// Each term truncates separately. With edgeInset 20, screen width 240,
							// pauseHeight 100 and slideEndY 280, x = 120 gives 108 - 18 + 100
							// = 190.
							items[i].pos.y = rise * items[i].pos.x / span - rise * leftBound / span
									+ GameConstants.pauseHeight;
							if (!slideAcross()) {
								items[i].active = false;
								activeCount = 0;
							}
							break;
						default:
							break;
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Raises the item by one frame step, the reverse of one normal fall step.
	 */
	final void shiftUp() {
		for (int i = 0; i < activeCount; i++) {
			items[i].pos.y = items[i].pos.y - GameConstants.frameStep;
		}
	}

	/**
	 * Loads only what is still null, so repeated calls for the same stage do nothing. Stage 2
	 * loads no effect frames, because drawEffects uses animItems for that stage.
	 */
	final void loadResources() {
		if (itemImages[4] == null) {
			if (stage == 0)
				itemImages[4] = ResourceLoader.loadImage(21504);
			else if (stage == 1)
				itemImages[4] = ResourceLoader.loadImage(13312);
			else if (stage == 2)
				itemImages[4] = ResourceLoader.loadImage(14336);
		}
		if (animItems == null) {
			animItems = new SpriteScene();
			if (stage == 0) {
				animItems.loadFrame(15361);
				animItems.load(15360);
			} else if (stage == 1) {
				animItems.loadFrame(16385);
				animItems.load(16384);
			} else if (stage == 2) {
				animItems.loadFrame(17409);
				animItems.load(17408);
			}
		}

		if (effectSprites == null) {
			if (effectSprites == null) {
				effectSprites = new SpriteScene();
			}
			switch (stage) {
				case 0:
					effectSprites.loadFrame(5125);
					effectSprites.load(5121);
					break;
				case 1:
					effectSprites.loadFrame(9217);
					effectSprites.load(9216);
					break;
				default:
					break;
			}
		}
		if (mirroredImages[4] == null) {
			if (stage == 0) mirroredImages[4] = itemImages[4];
			else if (stage == 1) mirroredImages[4] = itemImages[4];
			else if (stage == 2) mirroredImages[4] = itemImages[4];
		}

		if (imgBG == null) {
			if (stage == 0) {
				imgBG = ResourceLoader.loadImage(22528);
			} else if (stage == 1) {
				imgBG = ResourceLoader.loadImage(13313);
			} else if (stage == 2) {
				imgBG = ResourceLoader.loadImage(14337);
			}
		}
	}

	/**
	 * Must be set before the per-frame methods run, since they read fastMode and the player data
	 * from it.
	 */
	final void setGame(PlayerState game) {
		this.game = game;
	}

	/**
	 * Boxes touching along x do not collide, but boxes touching along y do. E.g. r1 at y 0 with
	 * height 10 meets r2 at y 10, while r1 at x 0 with width 10 misses r2 at x 10.
	 */
	static boolean intersects(Rect r1, Rect r2) {
		// While GameScreen.healthCheat is set, nothing collides.
		if (GameScreen.healthCheat) {
			return false;
		} else {
			if (r1.x + r1.width > r2.x
					&& r1.x < r2.x + r2.width
					&& r1.y + r1.height >= r2.y
					&& r1.y < r2.y + r2.height) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Pulls pullUpPos back by a fixed 10, whatever frameStep or fast mode are.
	 */
	final void rewind() {
		pullUpPos -= 10;
	}
}
