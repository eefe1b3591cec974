/*
 * Wraps a string into lines no wider than the screen minus a margin on each side and shows
 * visibleRows of them. Each scroll call moves the text one line, and arrows mark the edges that
 * can still scroll. setText must run before paint, because it creates the TextBlock, sets the row
 * count and decides whether scrolling is possible; scroll then shifts scrollOffset, which paint
 * adds to the text's y.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollText {
    public int marginX; //x - offset
    private int visibleRows = 10; //max visible
    private Rect textBox;
    private TextBlock lineBuffer;
    private int lineHeight = 0;
    /**
     * Always zero or negative; each step moves the text up or down by one whole line.
     */
    private int scrollOffset = 0;
    private boolean canScrollUp;
    private boolean canScrollDown;
    private boolean scrollable = false;

    public ScrollText() {
        textBox = new Rect();
        // Margins are 20 pixels from a width of 240 up and 10 below that, so a 176-pixel screen
        // gives a 156-pixel text box.
        if (GameContext.screenWidth >= 240) {
            marginX = 20;
        } else {
            marginX = 10;
        }
        textBox.width = GameContext.screenWidth - 2 * marginX;
        resetScroll();
    }

    private void resetScroll() {
        scrollOffset = 0;
        scrollable = false;
    }

    public final void paint(Graphics g, int yOffset) {
        // The clip limits the text to visibleRows font lines. The up arrow goes two arrow heights
        // above yOffset and the down arrow one arrow height below the rows, each centred on half
        // the width of the arrows image.
        int contentHeight = GameContext.lineHeight * visibleRows;
        int centerX = (GameContext.screenWidth - textBox.width) >> 1;

        MainCanvas.loader.setFont(MainCanvas.imageTable);
        g.setClip(centerX, yOffset, textBox.width, MainCanvas.loader.getHeight() * (visibleRows));
        lineBuffer.draw(g, (GameContext.screenWidth >> 1) - (textBox.width >> 1), yOffset + scrollOffset, Graphics.LEFT);

        if (canScrollUp) {
            drawArrow(g, ((GameContext.screenWidth - (GameContext.arrowsImage.getWidth() >> 1)) >> 1), yOffset - (GameContext.arrowsImage.getHeight() << 1), true);
        }
        if (canScrollDown) {
            drawArrow(g, ((GameContext.screenWidth - (GameContext.arrowsImage.getWidth() >> 1)) >> 1), yOffset + contentHeight + GameContext.arrowsImage.getHeight(), false);
        }
    }

    public final void setText(String text, int availableHeight) {
        // availableHeight is a row count, not a pixel height.
        this.visibleRows = availableHeight;
        if (lineBuffer == null) {
            lineBuffer = new TextBlock();
        } else {
            resetScroll();
            lineBuffer.reset();
        }

        MainCanvas.loader.setFont(MainCanvas.imageTable);
        lineHeight = MainCanvas.loader.getHeight();
        //need to change <br>s
        StringBuffer sb;
        StringTable.replaceAll(sb = new StringBuffer(text), "<br>", "\n");
        //wrap text
        lineBuffer.wrap(MainCanvas.loader, sb.toString(), textBox.width);

        // Scrolling starts at the top, so only the down arrow is enabled; for example, 14 wrapped
        // lines in 10 rows turns scrolling on.
        if (MainCanvas.loader.getHeight() * (lineBuffer.getLineCount()) > MainCanvas.loader.getHeight() * (visibleRows)) {
            scrollable = true;
            canScrollUp = false;
            canScrollDown = true;
        } else {
            scrollable = false;
            canScrollUp = false;
            canScrollDown = false;
        }
    }

    public final void scroll(boolean scrollUp) {
        if (!scrollable) {
            return;
        }

        if (scrollUp) {//scroll up clicked
            if (canScrollUp) {
                scrollOffset += lineHeight;
                // Scrolling up stops at 0, the top of the text.
                if (scrollOffset >= 0) {
                    scrollOffset = 0;
                    canScrollDown = true;
                    canScrollUp = false;
                } else {
                    canScrollUp = true;
                    canScrollDown = true;
                }
            }
        } else {//scroll down clicked
            int absLineH = this.lineHeight;
            if (canScrollDown) {
                scrollOffset -= lineHeight;
                // Scrolling down stops once the offset reaches -(lineHeight * (lines - rows));
                // with 12-pixel lines, 14 lines and 10 rows that is -48, reached after four
                // presses.
                if (scrollOffset <= -(absLineH * (lineBuffer.getLineCount() - visibleRows))) {
                    canScrollDown = false;
                    canScrollUp = true;
                } else {
                    canScrollUp = true;
                    canScrollDown = true;
                }
            }
        }
    }

    //draws both up and down arrows
    private static void drawArrow(Graphics g, int x, int y, boolean arrowUp) {
        // arrowsImage holds both arrows side by side; the clip shows one half, and the down arrow is
        // shifted left by half a width.
        g.setClip(x, y, GameContext.arrowsImage.getWidth() >> 1, GameContext.arrowsImage.getHeight());
        if (arrowUp) {//up arrow
            GameEngine.drawImageAligned(g, GameContext.arrowsImage, x, y, Graphics.LEFT | Graphics.TOP);
        } else {                    //down arrow
            GameEngine.drawImageAligned(g, GameContext.arrowsImage, x - (GameContext.arrowsImage.getWidth() >> 1), y, Graphics.LEFT | Graphics.TOP);
        }
    }
}
