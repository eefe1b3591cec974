/*
 * Keeps a scrolling text menu where Entry records, one per menu screen, share a pool of seven
 * SelectionState items and a window of visible slots. setEntryCount allocates everything and
 * setEntryItems fills the pool for one entry from string ids. showEntries sets that entry's first
 * visible item and each row's position, selectNext and selectPrevious move the selection and shift
 * the window, and paint or paintItems draws an entry. slotIndex maps each visible slot to an item
 * index and slotPos holds where it is drawn. layoutRect exists only after setEntryCount, so
 * computeLayout and both paint methods need it to run first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMIDlet;

public final class MenuList
{
    /**
     * Number of rows visible at once; it is static, so the last constructed menu sets it for every
     * menu, and it sizes the slot arrays in setEntryCount.
     */
    public static int visibleCount = 3;

    private MainCanvas theme;

    /**
     * Slots in use; starts at visibleCount and setSlotCount may lower it.
     */
    private int slotCount;
    /**
     * Size of the items pool, fixed at 7 by setEntryCount.
     */
    private int itemCount;
    private int entryCount;
    /**
     * Rows laid out by the last showEntries, capped at slotCount; the paint methods draw at most
     * this many.
     */
    private int shownCount;
    /**
     * Pixel distance between consecutive rows, set while positioning rows in showEntries and
     * reused for the lower arrow in paint.
     */
    private int rowStep = 0;
    /**
     * Right shift applied to the row height to get the gap between rows.
     */
    private int layoutShift;
    /**
     * Counts paintItems calls while the more-games option is enabled and drives that row's
     * blinking.
     */
    private int scrollTicks = 0;
    /**
     * Item index shown in each visible slot, or -1 when the slot is empty.
     */
    private int[] slotIndex;
    private Point[] slotPos;
    /**
     * Pooled item records: index holds a string id (-1 none, -2 for an entry filled without ids),
     * lastIndex a per-item value, and count/offset the row's x and y.
     */
    public SelectionState[] items;
    /**
     * One record per menu screen, holding its selection, scroll start, item count, title, soft
     * keys and fallback values.
     */
    public Entry[] entries;
    private Rect layoutRect;
    private Image background;
    /**
     * Set by showEntries when an entry has more items than fit; paintItems clears them on its
     * non-list screens.
     */
    private boolean arrowBelow;
    private boolean arrowAbove;
    private boolean wrapEnabled;

    public static int titleY;
    public static int titleX;
    private static Image arrowImage;

    /**
     * Frame number passed to the audio draw and used to size the title box on entries 1 and 3; the
     * constructor sets it to 5.
     */
    public static int scrollFrame;

    public MenuList(int visibleCount)
    {
        theme = MainCanvas.instance;
        items = null;
        entries = null;
        slotIndex = null;
        slotPos = null;
        MenuList.visibleCount = visibleCount;
        slotCount = visibleCount;
        wrapEnabled = true;

        // The arrow image is static, so it is loaded once for all menus.
        if(arrowImage == null)
            arrowImage = ResourceLoader.loadImage(36865);

        // Screens taller than 220 px get a gap of half a row height, smaller ones a quarter (see
        // computeLayout).
        if(GameContext.screenHeight > 220)
            layoutShift = 1;
        else
            layoutShift = 2;

        // Every array is still null here, so refresh only zeroes shownCount.
        refresh();
        scrollFrame = 5;
    }

    /**
     * Drops every array reference; entries and items are unusable until setEntryCount runs again.
     */
    public final void release()
    {
        if(slotIndex != null)
            slotIndex = null;
        if(background != null)
            background = null;
        if(slotPos != null)
        {
            int i;
            for(i = slotCount - 1; i >= 0; i--)
                slotPos[i] = null;

            slotPos = null;
        }
        if(items != null)
        {
            int i;
            for(i = itemCount - 1; i >= 0; i--)
                if(items[i] != null)
                    items[i] = null;

            items = null;
        }
        if(entries != null)
        {
            int i;
            for(i = entryCount - 1; i >= 0; i--)
                if(entries[i] != null)
                    entries[i] = null;

            entries = null;
        }
    }

    /**
     * Empties every slot and resets each item and entry, skipping whichever arrays are not
     * allocated yet.
     */
    private void refresh()
    {
        int i;
        if(slotIndex != null)
            clearSlots();

        shownCount = 0;
        if(items != null)
        {
            for(i = itemCount - 1; i >= 0; i--)
                items[i].reset();

        }
        if(entries != null)
        {
            for(i = entryCount - 1; i >= 0; i--)
                entries[i].reset();

        }
    }

    /**
     * Marks each slot empty with index -1 and position (-1, -1); slotIndex and slotPos must
     * already be allocated.
     */
    private void clearSlots()
    {
        for(int i = slotCount - 1; i >= 0; i--)
        {
            slotIndex[i] = -1;
            Point point;
            point = slotPos[i];
            point.xOffset = -1;
            point.yOffset = -1;
        }

        shownCount = 0;
    }

    /**
     * Sizes layoutRect for the row count, capped at slotCount: one row height as a header, then
     * the rows, then the gaps between them. The height is limited to the screen minus twice the
     * even font height, kept even and centred vertically. Example: font height 15, screen 320
     * tall, layoutShift 1, 3 rows: rowHeight 16, gap 8, margin 28, height 16 + 48 + 16 = 80, y =
     * (320 - 80) >> 1 = 120.
     */
    public final void computeLayout(int rows)
    {
        Rect rect;
        rect = layoutRect;
        rect.x = 0;
        rect.y = 0;
        rect.width = 0;
        rect.height = 0;
        int rowHeight;
        int gap;
        int margin;
        if(rows > slotCount)
            rows = slotCount;

        rowHeight = GameContext.fontHeight;
        if(rowHeight % 2 != 0)
            rowHeight++;

        gap = rowHeight >> layoutShift;
        int evenHeight = GameContext.fontHeight;
        if(evenHeight % 2 != 0)
            evenHeight--;

        margin = evenHeight << 1;
        if(margin % 2 != 0)
            margin--;
        layoutRect.x = 0;
        layoutRect.width = GameContext.screenWidth;
        layoutRect.height = (rowHeight + rows * rowHeight) + (rows - 1) * gap;
        if(layoutRect.height > GameContext.screenHeight - margin)
            layoutRect.height = GameContext.screenHeight - margin;
        if(layoutRect.height % 2 != 0)
            layoutRect.height--;
        layoutRect.y = (GameContext.screenHeight - layoutRect.height) >> 1;
    }

    /**
     * Fills the slot window for one entry and positions its rows. offsets is only scanned for -1
     * markers, each of which lowers the row count; count is the entry's raw item count. Row
     * positions go into both items[i].count/offset, as x and y, and slotPos[i].
     */
    public final void showEntries(int index, int[] offsets, int count)
    {
        int i;
        arrowBelow = false;
        arrowAbove = false;
        // A scrollStart of zero is treated as unset and recomputed so the selection sits in the
        // last visible row, then clamped at 0; e.g. selected 5 with visibleCount 3 gives
        // scrollStart 3.
        if(entries[index].scrollStart == 0)
            entries[index].scrollStart = entries[index].selected - (visibleCount - 1);

        if(entries[index].scrollStart < 0)
            entries[index].scrollStart = 0;

        // Both arrows are shown together whenever the list overflows, whatever the scroll
        // position.
        if(entries[index].count > visibleCount)
        {
            arrowBelow = true;
            arrowAbove = true;
        }

        for(int slot = 0; slot < slotCount && slot < itemCount; slot++)
            slotIndex[slot] = slot + entries[index].scrollStart;

        // Rows are laid out only for a valid index and a count between 1 and the pool size.
        if((index >= 0) && (index < entryCount) && (count > 0) && (count <= itemCount))
        {
            int rowHeight;
            int skipped;
            rowHeight = GameContext.fontHeight;
            if(rowHeight % 2 != 0)
                rowHeight++;

            skipped = 0;
            if(offsets != null)
            {
                for(int k = 0; k < count; k++)
                {
                    if(offsets[k] == -1)
                        skipped++;
                }
            }
            int shown;
            int y;
            // Visible rows are the non-skipped items, at most slotCount.
            if((shown = count - skipped) > slotCount)
                shown = slotCount;

            shownCount = shown;
            int x = LayoutConfig.menuWidth;
            // The shift applies to the whole difference, so spare is half the space left below
            // menuY after the rows: e.g. menuHeight 200, menuY 40, rowHeight 16, borderWidth 4 and
            // 3 rows give (200 - 40 - 60) >> 1 = 50.
            int spare = LayoutConfig.menuHeight - LayoutConfig.menuY - (rowHeight + LayoutConfig.borderWidth) * shown >> 1;
            if(spare > 0)
                y = spare + GameScreen.scrollOffset;
            else
                y = GameScreen.scrollOffset;
            // With SplashScreen.state 1 the block is centred on the screen instead: x is the
            // middle, and y is half of screenHeight plus half the border minus the block height.
            if(SplashScreen.state == 1)
            {
                x = GameContext.screenWidth >> 1;
                y = GameContext.screenHeight + (LayoutConfig.borderWidth >> 1) - (rowHeight + LayoutConfig.borderWidth) * shown >> 1;
            }
            for(i = 0; i < shown; i++)
            {
                items[i].count = x;
                items[i].offset = y;
                slotPos[i].xOffset = items[i].count;
                slotPos[i].yOffset = items[i].offset;
                // rowStep is the same on every pass; keeping it in the field lets paint place the
                // lower arrow.
                rowStep = rowHeight + LayoutConfig.borderWidth;
                y += rowStep;
            }

        }
    }

    /**
     * Loads one entry's items from parallel arrays of string ids and values, compacting out ids of
     * -1, and stores its title, soft keys and two fallback actions. Example: ids {5, -1, 9},
     * classIds {1, 2, 3}, count 3: items[0] gets index 5 and lastIndex 1, items[1] gets 9 and 3,
     * and the entry count is 2. With ids null every item gets index -2 and the count is 0, which
     * the paint methods draw as an empty list. An out-of-range index changes nothing.
     */
    public final void setEntryItems(int index, int[] ids, int[] classIds, int titleStrIdx, int count, int action1, int action2, int leftKey, int rightKey)
    {
        if ((index < 0) || (index >= entryCount)) 
            return;
        
        // Slots and pooled items are cleared first because one pool serves every entry.
        clearSlots();
        
        for (int i = 0; i < itemCount; i++) 
            items[i].reset();
        
        entries[index].titleId = titleStrIdx;
        entries[index].leftKey = leftKey;
        entries[index].rightKey = rightKey;
        
        // An out-of-range selection restarts at 0; the check uses the raw count, before -1 ids are
        // removed.
        if ((entries[index].selected < 0) || (entries[index].selected >= count))
            entries[index].selected = 0;
        
        int skipped = 0;        
        if (ids != null) 
        {
            int j = 0;            
            for (int i = 0; i < count; i++) 
            {
                if (ids[i] != -1)
                {
                    items[j].index = ids[i];                    
                    // classIds is read at the original position i, so it stays aligned with ids
                    // even when earlier ids are skipped.
                    if ((classIds != null) && (i < classIds.length))
                        items[j].lastIndex = classIds[i];
                    j++;
                    
                    // The write position stops at the last pool slot, so ids beyond the seventh
                    // keep overwriting the final item.
                    if (j >= items.length)
                        j = items.length - 1;
                }
                else 
                    skipped++;
            }
        }
        else
        {
            for (int i = itemCount - 1; i >= 0; i--) 
                items[i].index = -2;
        }
        
        if (ids != null) 
            entries[index].count = count - skipped;
        else
            entries[index].count = 0;
        
        entries[index].value = action1;
        entries[index].secondaryValue = action2;
    }

    /**
     * Moves the selection down one item. When it passes the item in the last shown slot, the
     * window scrolls so the selection lands in that slot: with 3 rows showing 0..2, selecting 3
     * gives scrollStart 1 and slots 1, 2, 3; slots past the entry count become -1. At the last
     * item it wraps the selection and window to the top if wrapping is on. Expects shownCount of
     * at least 1, as set by showEntries.
     */
    public final void selectNext(int i)
    {
        int j;
        int k;
        if(entries[i].selected < entries[i].count - 1)
        {
            entries[i].selected++;
            if(entries[i].selected > slotIndex[shownCount - 1]) 	//selection moved past the last visible slot
            {
                j = entries[i].selected - (shownCount - 1);
                entries[i].scrollStart = j;
                for(k = 0; k < slotCount; k++)
                {
                    if(j + k < entries[i].count)
                        slotIndex[k] = j + k;
                    else
                        slotIndex[k] = -1;
                }

            }
        } else
        if(entries[i].count > 0 && wrapEnabled)
        {
            entries[i].selected = 0;
            entries[i].scrollStart = 0;
            for(k = 0; k < slotCount && k < itemCount; k++)
                slotIndex[k] = k;

        }
    }

    /**
     * Loads the background and the two glyph tables only when not already loaded; spriteTable
     * draws titles and the selected row, tileTable the other rows.
     */
    public final void loadImages()
    {
        if(background == null)
            background = ResourceLoader.loadImage(4096);
        if(MainCanvas.spriteTable == null)
            MainCanvas.spriteTable = ResourceLoader.loadGlyphs(2050);
        if(MainCanvas.tileTable == null)
            MainCanvas.tileTable = ResourceLoader.loadGlyphs(2049);
    }

    /**
     * Drops the references so the next loadImages reloads them; the glyph tables live in static
     * fields of MainCanvas.
     */
    public final void unloadImages()
    {
        if(background != null)
            background = null;
        if(MainCanvas.spriteTable != null)
            MainCanvas.spriteTable = null;
        if(MainCanvas.tileTable != null)
            MainCanvas.tileTable = null;
    }

    /**
     * Moves the selection up one item; going above the first slot's item scrolls so the selection
     * is in the first slot. From the first item it wraps to the last when there are at least two
     * items, and if that lies beyond the shown rows the slots are filled backwards so the last
     * slot holds it: count 5 with 3 slots gives slots 2, 3, 4.
     */
    public final void selectPrevious(int i)
    {
        int j;
        int k;
        if(entries[i].selected > 0)
        {
            entries[i].selected--;
            if(entries[i].selected < slotIndex[0])
            {
                j = entries[i].selected;
                entries[i].scrollStart = j;
                for(k = 0; k < slotCount; k++)
                {
                    if(j + k < entries[i].count)
                        slotIndex[k] = j + k;
                    else
                        slotIndex[k] = -1;
                }

            }
        } else
        if(entries[i].count > 1 && wrapEnabled)
        {
            entries[i].selected = entries[i].count - 1;
            if(entries[i].selected > shownCount - 1)
            {
                j = entries[i].selected;
                entries[i].scrollStart = entries[i].selected - (visibleCount - 1);
                if(entries[i].scrollStart < 0)
                    entries[i].scrollStart = 0;
                for(k = slotCount - 1; k >= 0; k--)
                    slotIndex[k] = j--;

            }
        }
    }

    /**
     * Reports whether getValue would give something other than -1: the selected item's lastIndex
     * or, failing that, the entry's value.
     */
    public final boolean hasItem(int i)
    {
        if(items[entries[i].selected].lastIndex == -1 && entries[i].value == -1)
            return false;
        else
            return true;
    }

    public final boolean hasSecondary(int i)
    {
        if(entries[i].secondaryValue == -1)
            return false;
        else
            return true;
    }

    /**
     * The selected item's own value wins over the entry-wide value, and -1 means neither is set;
     * selected indexes the compacted items pool.
     */
    public final int getValue(int i)
    {
        if(items[entries[i].selected].lastIndex != -1)
            return items[entries[i].selected].lastIndex;
        if(entries[i].value != -1)
            return entries[i].value;
        else
            return -1;
    }

    public final int getSecondary(int i)
    {
        if(entries[i].secondaryValue != -1)
            return entries[i].secondaryValue;
        else
            return -1;
    }

    /**
     * Draws entry currentEntry over the whole screen; -1 draws nothing. Entry 2 shows its title
     * and the camera view on black, entries 1 and 3 a box and the audio display on black, and any
     * other entry the centred background with its list rows and scroll arrows. Every branch ends
     * by restoring a full-screen clip and drawing the entry's soft keys.
     */
    public final void paint(Graphics g, int currentEntry)
    {
        // The title row is pinned to the context margin on each paint, overriding the y set by
        // computeLayout.
        layoutRect.y = GameContext.margin;
        if(currentEntry != -1)
        {
            int i;
            int j;
            if(currentEntry == 2)
            {
                g.setColor(0);
                g.fillRect(0, 0, GameContext.screenWidth, GameContext.screenHeight);
                if(entries[currentEntry].titleId != -1)
                {
                    MainCanvas.loader.setFont(MainCanvas.spriteTable);
                    MainCanvas.loader.drawString(g, MainCanvas.strings.get(entries[currentEntry].titleId).toUpperCase(), layoutRect.x + theme.camera.marginX, layoutRect.y - 2, 20);
                }
                theme.camera.paint(g, layoutRect.y + GameContext.fontHeight);
                g.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);
            } else
            if(currentEntry == 1 || currentEntry == 3)
            {
                g.setColor(0);
                g.fillRect(0, 0, GameContext.screenWidth, GameContext.screenHeight);
                GameContext.drawBox(g, titleY - scrollFrame - 2, GameContext.screenWidth, titleX + (scrollFrame << 2));
                MainCanvas.loader.setFont(MainCanvas.imageTable);
                MainCanvas.audio.draw(g, scrollFrame, titleY, 17);
            } else
            {
            	MainCanvas.loader.setFont(MainCanvas.imageTable);
            	GameEngine.drawImageAligned(g, background, GameContext.screenWidth >> 1,GameContext.screenHeight >> 1, 3);

                // Row count comes from shownCount, or zero when the entry was filled without ids
                // (marker -2).
                i = shownCount;
                if(items[0].index == -2)
                    i = 0;
                
                // Drawing stops at the first empty slot or item with id -1; each row is drawn in
                // the tile font and the selected one again in the sprite font on top.
                for(j = 0; j < i && slotIndex[j] != -1 && items[slotIndex[j]].index != -1; j++)
                {
                    int k = slotIndex[j];
                    MainCanvas.loader.setFont(MainCanvas.tileTable);
                    if(items[k].index != -1 && items[k].index != -2)
                    {
                        String s = MainCanvas.strings.get(items[k].index).toUpperCase();
                        MainCanvas.loader.drawString(g, s, slotPos[j].xOffset, slotPos[j].yOffset, 17);
                        if(entries[currentEntry].selected == k)
                        {
                            MainCanvas.loader.setFont(MainCanvas.spriteTable);
                            MainCanvas.loader.drawString(g, s, slotPos[j].xOffset, slotPos[j].yOffset, 17);
                        }
                    }
                }

                // Only half the arrows image's width is visible through the clip: drawn centred at
                // x + 3, the upper arrow shows the image's left half, and drawn half a width
                // further left, the lower one shows its right half.
                if(arrowAbove)
                {
                    // The upper arrow sits twice the arrow height plus half a font height above
                    // the first row.
                    int arrowY = slotPos[0].yOffset - ((GameContext.arrowsImage.getHeight() << 1) + (GameContext.fontHeight >> 1));
                    g.setClip(slotPos[0].xOffset - (GameContext.arrowsImage.getWidth() >> 1) + 3, arrowY, GameContext.arrowsImage.getWidth() >> 1, GameContext.arrowsImage.getHeight());
                    GameEngine.drawImageAligned(g, GameContext.arrowsImage, slotPos[0].xOffset + 3, arrowY, 17);
                }
                if(arrowBelow)
                {
                    // The lower arrow ends visibleCount row steps below the top of the first row.
                    int arrowY = slotPos[0].yOffset + rowStep * visibleCount - GameContext.arrowsImage.getHeight();
                    g.setClip(slotPos[0].xOffset - (GameContext.arrowsImage.getWidth() >> 1) + 3, arrowY, GameContext.arrowsImage.getWidth() >> 1, GameContext.arrowsImage.getHeight());
                    GameEngine.drawImageAligned(g, GameContext.arrowsImage, slotPos[0].xOffset - (GameContext.arrowsImage.getWidth() >> 1) + 3, arrowY, 17);
                }
            }
            g.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);
            GameContext.drawSoftKeys(entries[currentEntry].leftKey, entries[currentEntry].rightKey, g);
        }
    }

    /**
     * Like paint but without the background or black fill: entries 2 and 3 show the title and
     * camera, entries 4, 9 and 11 the audio display at frame 0, and others the list rows. Entry 10
     * adds a marker beside each item whose level is not unlocked and hides the left soft key while
     * such an item is selected.
     */
    public final void paintItems(Graphics g, int currentEntry)
    {
        int selected;

        if(currentEntry != -1)
        {
            if(currentEntry == 2 || currentEntry == 3)
            {
                g.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);
                arrowAbove = false;
                arrowBelow = false;
            	layoutRect.y = GameContext.margin;
                if(entries[currentEntry].titleId != -1)
                {
                    MainCanvas.loader.setFont(MainCanvas.spriteTable);
                    MainCanvas.loader.drawString(g, MainCanvas.strings.get(entries[currentEntry].titleId).toUpperCase(), layoutRect.x + theme.camera.marginX, layoutRect.y - 9, 20);
                }
                theme.camera.paint(g, layoutRect.y + GameContext.fontHeight);
                g.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);
            } else
            if(currentEntry == 4 || currentEntry == 9 || currentEntry == 11)
            {
                arrowAbove = false;
                arrowBelow = false;
                MainCanvas.loader.setFont(MainCanvas.imageTable);
                MainCanvas.audio.draw(g, 0, titleY, 17);
            } else
            {
                int j = 0;
                // The current selection is published to GameContext before drawing.
                GameContext.menuSelection = entries[currentEntry].selected;
                selected = shownCount;
                if(items[0].index == -2)
                    selected = 0;
               
                for(j = 0; j < selected && slotIndex[j] != -1 && items[slotIndex[j]].index != -1; j++)
                {
                    int k = slotIndex[j];
                    MainCanvas.loader.setFont(MainCanvas.tileTable);
                    if(items[k].index != -1 && items[k].index != -2)
                    {
                        String s = MainCanvas.strings.get(items[k].index).toUpperCase();
                        int l = slotPos[j].xOffset;
                        // Entry 10 shifts its text right by half the marker width.
                        if(currentEntry == 10)
                            l += arrowImage.getWidth() >> 1;

                        // The more-games row is never hidden while selected, and its counter is
                        // reset only on a hidden pass at 14 or more.
                        if(entries[currentEntry].selected == k)
                        {
                            MainCanvas.loader.setFont(MainCanvas.spriteTable);
                            MainCanvas.loader.drawString(g, s, l, slotPos[j].yOffset, 17);
                            g.setColor(0xffffff);
                        } else
                        if(GameMIDlet.moreGamesEnabled && s.equals(MainCanvas.strings.get(GameMIDlet.moreGamesKey).toUpperCase()) && scrollTicks >= 7)
                        {
                            // the more-games entry blinks: hidden for half of every 14 ticks
                            if(scrollTicks >= 14)
                                scrollTicks = 0;
                        } else
                        {
                            MainCanvas.loader.drawString(g, s, l, slotPos[j].yOffset, 17);
                        }
                        // levelUnlocked is indexed by the item index k.
                        if(currentEntry == 10 && !GameContext.levelUnlocked[k])
                        {
                            // marker left of the text, vertically centred on the tallest glyph
                            Image image = arrowImage;
                            // iconX lies half the text width plus one marker width left of l, the
                            // text's centre.
                            int iconX = l - (MainCanvas.loader.stringWidth(s) >> 1) - arrowImage.getWidth();
                            int iconY = slotPos[j].yOffset;
                            GlyphFont gFont = MainCanvas.loader;
                            int length = s.length();

                            // The string is copied into the font's buffer so its glyphs can be
                            // scanned.
                            gFont.copyToBuffer(s, 0, length);
                            char[] chars = gFont.buffer;

                            int charCount = length;
                            char[] text = chars;
                            GlyphFont glyphFont = gFont;
                            int max = 0;
                            if(glyphFont.glyphs != null)
                            {
                                // max ends as the lowest glyph bottom (offsetY + height) across
                                // the string; e.g. bottoms 10 and 12 give 12 and move the marker
                                // down 6. Without glyphs the font height is used, and with neither
                                // it stays 0.
                                for(int n = 0; n < charCount; n++)
                                {
                                    Sprite sprite;
                                    if((sprite = glyphFont.getGlyph(text[n])) != null)
                                    {
                                        int bottom;
                                        if(max < (bottom = sprite.offsetY + sprite.height))
                                            max = bottom;
                                    }
                                }

                            } else
                            if(glyphFont.font != null)
                                max = glyphFont.font.getHeight();
                            iconY += max >> 1;
                            GameEngine.drawImageAligned(g, image, iconX, iconY, 3);
                        }
                    }
                }

                // The blink counter advances once per list paint, only while more-games is
                // enabled.
                if(GameMIDlet.moreGamesEnabled)
                    scrollTicks++;
            }
            if(arrowAbove)
            {
                // Here the upper arrow sits one item height above the first row, and the lower one
                // a font height plus padding below the last slot.
                int arrowY = slotPos[0].yOffset - LayoutConfig.itemHeight;
                g.setClip(slotPos[0].xOffset - (GameContext.arrowsImage.getWidth() >> 1) + 3, arrowY, GameContext.arrowsImage.getWidth() >> 1, GameContext.arrowsImage.getHeight());
                GameEngine.drawImageAligned(g, GameContext.arrowsImage, slotPos[0].xOffset + 3, arrowY, 17);
            }
            if(arrowBelow)
            {
                int arrowY = slotPos[slotPos.length - 1].yOffset + GameContext.fontHeight + LayoutConfig.padding;
                g.setClip(slotPos[0].xOffset - (GameContext.arrowsImage.getWidth() >> 1) + 3, arrowY, GameContext.arrowsImage.getWidth() >> 1, GameContext.arrowsImage.getHeight());
                GameEngine.drawImageAligned(g, GameContext.arrowsImage, slotPos[0].xOffset - (GameContext.arrowsImage.getWidth() >> 1) + 3, arrowY, 17);
            }
            g.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);
            // On entry 10 a locked selection hides the left soft key by passing -1.
            if(currentEntry == 10 && !GameContext.levelUnlocked[entries[currentEntry].selected])
                GameContext.drawSoftKeys(-1, entries[currentEntry].rightKey, g);
            else
                GameContext.drawSoftKeys(entries[currentEntry].leftKey, entries[currentEntry].rightKey, g);
        }
    }

    /**
     * Counts above visibleCount are ignored since the slot arrays are sized to it; a lower count
     * limits how many slots are filled and laid out.
     */
    public final void setSlotCount(int count)
    {
        if (count <= visibleCount)
            slotCount = count;
    }

    /**
     * Rebuilds all storage for count entries: visibleCount slots, a pool of 7 items and count
     * entries, then resets them; a count of 0 keeps the current storage.
     */
    public final void setEntryCount(int count)
    {
        if(count == 0)
            return;

        // release runs before itemCount and entryCount change, so it clears the old arrays by
        // their old sizes.
        release();
        layoutRect = new Rect();
        slotCount = visibleCount;
        slotIndex = new int[slotCount];
        slotPos = new Point[slotCount];

        int i;
        for(i = slotCount - 1; i >= 0; i--)
           slotPos[i] = new Point();

        itemCount = 7;
        items = new SelectionState[itemCount];

        for(i = itemCount - 1; i >= 0; i--)
            items[i] = new SelectionState();

        entryCount = count;
        entries = new Entry[entryCount];

        for (i = entryCount - 1; i >= 0; i--)
            entries[i] = new Entry();

        refresh();
    }
}
