/*
 * Keeps two score tables of slotCount entries, one per GameContext.mode value, in one save record
 * together with the saved level, saved score, unlock flags and StateSlot.flags. The constructor
 * reads that record through GameEngine's read cursor, and saveScores writes it back in the same
 * field order, so a field added to one must be added to the other at the same position.
 * insertScore places a score, sorts its table in descending order, marks the entry for
 * highlighting and saves. paint then draws either the table or a message screen, chosen by stateId
 * and the scene manager's stage.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HighScoreScreen extends Updater {
    private GameContext game;
    /**
     * Entries per table; it also sets how many label, int and byte groups the save record holds
     * per mode, so changing it changes the record layout.
     */
    public static int slotCount = 3;
    /**
     * Indexed as [mode][position]; a null entry is an empty slot, and insertScore fills the first
     * null slot it finds.
     */
    private StateSlot[][] scores;
    /**
     * Label given to a new entry according to its position at insertion time; only the first
     * slotCount names are used.
     */
    private String[] defaultNames = {"Player 1", "Player 2", "Player 3", "Player 4", "Player 5", "Player 6", "Player 7", "Player 8", "Player 9", "Player 10"};
    private MainCanvas display;
    /**
     * Counts painted frames in which an arrow used its blink-on image; once it passes 5, both
     * GameScreen blink flags are cleared.
     */
    private int blinkCounter = 0;
    /**
     * Frame counter that makes the highlighted row blink; see the highlight branch in paint.
     */
    private int highlightCounter = 0;
    private Image rightBlinkOff;
    private Image rightBlinkOn;
    private Image leftBlinkOn;
    private Image leftBlinkOff;
    /**
     * Set by insertScore when an entry is added or raised; paint then blinks the matching row and
     * shows right soft key 6 instead of 1 in states 5 and 6.
     */
    public static boolean highlightPending;

    public HighScoreScreen(MainCanvas disp, GameContext gameCxt) {
        display = disp;
        scores = new StateSlot[2][slotCount];
        game = gameCxt;

        // Reading is cursor-based, so the field order below must match saveScores byte for byte:
        // level, savedScore, flags, three unlock booleans, then label/int/byte per slot.
        GameEngine.inPos = 0;
        // The assignment and the null test share one expression: a null buffer means no record was
        // read, and the else branch runs instead.
        if ((GameEngine.inBuffer = GameEngine.readSaveData()) != null) {
            GameContext.level = GameEngine.readByte();
            GameContext.savedScore = GameEngine.readInt();
            StateSlot.flags = GameEngine.readByte();
            for (int g = 0; g < 3; g++) {
                GameContext.levelUnlocked[g] = GameEngine.readBoolean();
                System.out.println(new StringBuffer("StateCommonData.pLevelUnlocked[i]----load--i").append(g).append("--").append(GameContext.levelUnlocked[g]).toString());
            }
            System.out.println(new StringBuffer("loadgame.level...").append(GameContext.level).toString());
            //Loading scores
            for (int m = 0; m < 2; m++) {
                for (int s = 0; s < scores[m].length; s++) {
                    String name = GameEngine.readString();
                    int sc = GameEngine.readInt();
                    byte lv = GameEngine.readByte();
                    // All three fields of every slot are read even when the label is empty, which
                    // keeps the cursor aligned with saveScores, since it writes empty slots as an
                    // empty label, 0 and 0; such slots stay null.
                    if (!name.equals("") && scores[m][s] == null) {
                        scores[m][s] = new StateSlot();
                        scores[m][s].label = name;
                        scores[m][s].value = sc;
                        scores[m][s].mode = lv;
                        System.out.println(new StringBuffer("loadgame.level...").append(m).append(" ").append(s).append(" ").append(scores[m][s].label).append(" ").append(scores[m][s].value).toString());
                    }
                }
            }
            return;
        } else {
            System.out.println("Unable to load");
            for (int m = 0; m < 2; m++) {
                for (int l = 0; l < scores[GameContext.mode].length; l++) {
                    if (scores[m][l] != null) {
                        scores[m][l].reset();
                    }
                }
            }
        }
    }

    public final void start() {
        System.currentTimeMillis();
        tick();
        new BaseScreen();
    }

    /**
     * Places score into the table for scoreType, a mode index. If a slot is empty, the first one
     * gets the score, the default name for that position and its position as mode byte. If all are
     * full, only the last entry is changed, and only when score beats it, keeping its label and
     * mode byte. Both cases set StateSlot.flags to the entry's mode byte, which paint matches to
     * find the row to highlight after sorting has moved it.
     */
    public final void insertScore(int score, int scoreType) {
        boolean newEntry = false;
        for (int j = 0; j < scores[scoreType].length; j++) {
            if (scores[scoreType][j] != null) {
                //overflow
                if (j == scores[scoreType].length - 1) {
                    if (scores[scoreType][j].value < score) {
                        scores[scoreType][j].value = score;
                        StateSlot.flags = scores[scoreType][j].mode;
                        highlightPending = true;
                    }
                    GameScreen.currentScreen = 5;
                    GameContext.menuSelection = 0;
                    BaseScreen.requestStage(1);
                    newEntry = true;
                }
            } else {//first empty slot
                scores[scoreType][j] = new StateSlot();
                scores[scoreType][j].label = defaultNames[j];
                scores[scoreType][j].value = score;
                scores[scoreType][j].mode = (byte) j;
                StateSlot.flags = (byte) j;
                GameScreen.currentScreen = 5;
                GameContext.menuSelection = 0;
                BaseScreen.requestStage(1);
                highlightPending = true;
                newEntry = true;
                break;
            }
        }
        //sorting
        for (int i = 0; i < scores[scoreType].length; i++) {
            for (int k = i + 1; k < scores[scoreType].length; k++) {
                if (scores[scoreType][i] != null && scores[scoreType][k] != null) {
                    if (scores[scoreType][i].value < scores[scoreType][k].value) {
                        StateSlot temp = scores[scoreType][i];
                        scores[scoreType][i] = scores[scoreType][k];
                        scores[scoreType][k] = temp;
                    }
                }
            }
        }
        if (newEntry) {
            saveScores();
        }
    }

    /**
     * Both glyph tables are loaded together when either one is missing; the title uses spriteTable
     * and all other text uses imageTable.
     */
    public final void paint(Graphics g, int stateId) {
        if (MainCanvas.spriteTable == null || MainCanvas.tileTable == null) {
            MainCanvas.spriteTable = ResourceLoader.loadGlyphs(2050);
            MainCanvas.tileTable = ResourceLoader.loadGlyphs(2049);
        }
        int centerX = GameContext.screenWidth >> 1;
        int centerY = GameContext.screenHeight >> 1;
        MainCanvas.loader.setFont(MainCanvas.imageTable);
        int titleHeight = MainCanvas.loader.getHeight();
        MainCanvas.loader.setFont(MainCanvas.imageTable);
        int rowHeight = MainCanvas.loader.getHeight();
        // The name column is as wide as "rolan", then comes a fifteen-space gap, then a score
        // column as wide as "99999", all centred as one block starting at startX. Both heights
        // come from imageTable, so with a 12-pixel font titleY is 10 + 12 + 12 + 24 = 58.
        int blankWidth = MainCanvas.loader.stringWidth("               ");
        int col1Width = MainCanvas.loader.stringWidth("rolan");
        int col2Width = MainCanvas.loader.stringWidth("99999");
        int totalWidth = blankWidth + col1Width + col2Width;
        int titleY = 10 + titleHeight + rowHeight + (rowHeight << 1);
        int startX = (GameContext.screenWidth - (totalWidth)) >> 1;
        String header = null;
        // States 5 on stage 1 and 13 on stage 2 show string 20 in mode 0 and string 21 otherwise,
        // upper-cased; states 6 on stage 1 and 17 on stage 2 show string 50. Any other state and
        // stage pair leaves header null, and the drawing below needs a header.
        if ((stateId == 5 && display.sceneManager.getStage() == 1) || (stateId == 13&&display.sceneManager.getStage()==2)) {
            int headerIdx = GameContext.mode == 0 ? 20 : 21;
            if(stateId==5&&display.sceneManager.getStage()==1){
            header = display.getString(headerIdx).toUpperCase();
            }else{
                header = display.getString(headerIdx).toUpperCase();
            }
        } else if ((stateId == 6 && display.sceneManager.getStage() == 1)||(stateId == 17&&display.sceneManager.getStage() == 2)) {
            header = display.getString(50);
        }
        MainCanvas.loader.setFont(MainCanvas.spriteTable);
        // Anchor 17 is HCENTER|TOP, so the title is centred 10 pixels from the top.
        MainCanvas.loader.drawString(g, header.toUpperCase(), (GameContext.screenWidth >> 1), 10, 17);
        // Every header except string 50 gets blinking arrows at 13 pixels plus half the title
        // width from the centre. The left arrow's left edge and the right arrow's right edge sit
        // there; for example, a 100-pixel title puts them 63 pixels to either side.
        if (!header.toUpperCase().equals(MainCanvas.strings.get(50).toUpperCase())) {
            MainCanvas.loader.stringWidth(header);
            int arrowPos = MainCanvas.loader.stringWidth(header) >> 1;
            arrowPos = 13 + arrowPos;
            // The four arrow images are loaded on first use and kept for later frames.
            if (leftBlinkOn == null) {
                leftBlinkOn = ResourceLoader.loadImage(34816);
            }
            if (leftBlinkOff == null) {
                leftBlinkOff = ResourceLoader.loadImage(34817);
            }
            if (rightBlinkOn == null) {
                rightBlinkOn = ResourceLoader.loadImage(34822);
            }
            if (rightBlinkOff == null) {
                rightBlinkOff = ResourceLoader.loadImage(34823);
            }
            if (GameScreen.softKeyLeft) {
                // This y centres the arrow on a line fontHeight tall that starts at y 10; the
                // height of the on image is used for both blink states.
                GameEngine.drawImageAligned(g, leftBlinkOn, ((GameContext.screenWidth) >> 1) - arrowPos, 10 + ((GameContext.fontHeight - leftBlinkOn.getHeight()) >> 1), 20);
                blinkCounter++;
            } else {
                GameEngine.drawImageAligned(g, leftBlinkOff, ((GameContext.screenWidth) >> 1) - arrowPos, 10 + ((GameContext.fontHeight - leftBlinkOn.getHeight()) >> 1), 20);
            }

            //Code for blinking the right key indicator
            if (GameScreen.softKeyRight) {
                GameEngine.drawImageAligned(g, rightBlinkOn, ((GameContext.screenWidth) >> 1) + arrowPos, 10 + ((GameContext.fontHeight - leftBlinkOn.getHeight()) >> 1), 24);
                blinkCounter++;
            } else {
                GameEngine.drawImageAligned(g, rightBlinkOff, ((GameContext.screenWidth) >> 1) + arrowPos, 10 + ((GameContext.fontHeight - leftBlinkOn.getHeight()) >> 1), 24);
            }
            g.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);

            // After more than five blink-on frames, both flags are cleared and the off images
            // return.
            if (blinkCounter > 5) {
                GameScreen.softKeyLeft = false;
                GameScreen.softKeyRight = false;
                blinkCounter = 0;
            }
        }
        MainCanvas.loader.setFont(MainCanvas.imageTable);
        String nameTitle = display.getString(36);
        int nameTitleWidth = MainCanvas.loader.stringWidth(nameTitle);
        String scoreTitle = display.getString(43);
        int scoreTitleWidth = MainCanvas.loader.stringWidth(scoreTitle);
        // String 36 is centred over the name column and string 43 over the score column, half a
        // row below the title.
        int nameTitleX = startX + ((col1Width - nameTitleWidth) >> 1);
        int scoreTitleX = startX + col1Width + blankWidth + ((col2Width - scoreTitleWidth) >> 1);
        MainCanvas.loader.drawString(g, nameTitle, nameTitleX, 10 + titleHeight + (rowHeight >> 1), 20);
        MainCanvas.loader.drawString(g, scoreTitle, scoreTitleX, 10 + titleHeight + (rowHeight >> 1), 20);
        // A message screen replaces the table in states 5 and 13 when position 0 of the current
        // mode's table is empty, and in states 6 and 17 at all times.
        if (((stateId == 5 || stateId == 13) && this.scores[GameContext.mode][0] == null) || stateId == 6 || stateId == 17) {
            //Drawing the message screen
            if (SlotBank.label.equals("YES") && (stateId == 6 || stateId == 17) || stateId == 5 || stateId == 13) {
                MainCanvas.loader.setFont(MainCanvas.imageTable);
                int top = centerY - MainCanvas.loader.getHeight();
                MainCanvas.loader.drawString(g, MainCanvas.strings.get(41), centerX, top, 17);
                // States 5 and 6 get right key 6 while highlightPending holds and right key 1
                // otherwise; states 13 and 17 get left key 6 and no right key.
                if (stateId == 5 || stateId == 6) {
                    if (highlightPending) {
                        GameContext.drawSoftKeys(-1, 6, g);
                    } else {
                        GameContext.drawSoftKeys(-1, 1, g);
                    }
                } else {
                    GameContext.drawSoftKeys(6, -1, g);
                }
            } else {
                g.setColor(0);
                g.fillRect(0, 0, GameContext.screenWidth, GameContext.screenHeight);
                MainCanvas.loader.setFont(MainCanvas.imageTable);
                MainCanvas.loader.drawString(g, SlotBank.label, GameContext.screenWidth >> 1, GameContext.screenHeight >> 1, 17);
                if (stateId == 17) {
                    GameContext.drawSoftKeys(-1, 6, g);
                } else if (stateId == 6) {
                    GameContext.drawSoftKeys(-1, 1, g);
                }
            }
        } else {
            int headerY = titleY;

            if ((stateId == 5 && display.sceneManager.getStage() == 1)||(stateId == 13&&display.sceneManager.getStage()==2)) {
                // Each filled row sits at titleY + k * rowHeight, with the name centred under the
                // name title. The score is right-aligned by starting it its own width to the left
                // of startX + totalWidth; for example, startX 20, totalWidth 180 and a 30-pixel
                // score give x 170.
                for (int k = 0; k < scores[GameContext.mode].length; k++) {
                    if (scores[GameContext.mode][k] != null) {
                        MainCanvas.loader.setFont(MainCanvas.imageTable);
                        // The highlighted row is the one whose mode byte equals StateSlot.flags,
                        // while highlightPending holds and the table shown is the one for
                        // currentMode. It is drawn with a "* " prefix while highlightCounter is
                        // below 6 and hidden from 6 through 13, where the counter resets to 0 and
                        // is then incremented. After the first cycle the row therefore shows for 5
                        // frames and hides for 8.
                        if (StateSlot.flags == scores[GameContext.mode][k].mode && highlightPending && GameContext.currentMode == GameContext.mode) {
                            if (highlightCounter < 6) {
                                MainCanvas.loader.drawString(g, new StringBuffer("* ").append(scores[GameContext.mode][k].label).toString(), nameTitleX + (nameTitleWidth >> 1), headerY + (rowHeight * k), 17);
                                int scoreX = startX + totalWidth - MainCanvas.loader.stringWidth(new StringBuffer().append(scores[GameContext.mode][k].value).toString());
                                MainCanvas.loader.drawString(g, new StringBuffer().append(scores[GameContext.mode][k].value).toString(), scoreX, headerY + (rowHeight * k), 20);
                            } else if (highlightCounter > 12) {
                                highlightCounter = 0;
                            }
                            highlightCounter++;
                        } else {
                            MainCanvas.loader.drawString(g, scores[GameContext.mode][k].label, nameTitleX + (nameTitleWidth >> 1), headerY + (rowHeight * k), 17);
                            int scoreX = startX + totalWidth - MainCanvas.loader.stringWidth(new StringBuffer().append(scores[GameContext.mode][k].value).toString());
                            MainCanvas.loader.drawString(g, new StringBuffer().append(scores[GameContext.mode][k].value).toString(), scoreX, headerY + (rowHeight * k), 20);
                        }
                    }
                }
                // State 13 adds left key 35 in mode 0 and otherwise shows right key 6 only; state
                // 5 follows the same highlightPending rule as the message screen.
                if (stateId == 13) {
                    if (GameContext.mode == 0) {
                        GameContext.drawSoftKeys(35, 6, g);
                    } else {
                        GameContext.drawSoftKeys(-1, 6, g);
                    }
                } else if (stateId == 5) {
                    if (highlightPending) {
                        GameContext.drawSoftKeys(-1, 6, g);
                    } else {
                        GameContext.drawSoftKeys(-1, 1, g);
                    }
                }
            } else if ((stateId == 6 && display.sceneManager.getStage() == 1)||(stateId == 17&&display.sceneManager.getStage()==2)) {
                // Uses the same "YES" test as the message branch: without it the screen is blanked
                // and SlotBank.label is shown centred, with soft keys chosen by state as above.
                if (SlotBank.label.equals("YES")) {
                    for (int k = 0; k < game.slotBank.slots.length; k++) {
                        if (game.slotBank.slots[k] != null && k < 0) {
                            MainCanvas.loader.setFont(MainCanvas.imageTable);
                            MainCanvas.loader.drawString(g, game.slotBank.slots[k].label, startX, headerY + (rowHeight * k), 20);
                            int scoreX = startX + totalWidth - MainCanvas.loader.stringWidth(new StringBuffer().append(game.slotBank.slots[k].value).toString());
                            MainCanvas.loader.drawString(g, new StringBuffer().append(game.slotBank.slots[k].value).toString(), scoreX, headerY + (rowHeight * k), 20);
                        }
                    }
                    if (stateId == 17) {
                        GameContext.drawSoftKeys(-1, 6, g);
                    } else if (stateId == 6) {
                        GameContext.drawSoftKeys(-1, 1, g);
                    }
                } else {
                    g.setColor(0);
                    g.fillRect(0, 0, GameContext.screenWidth, GameContext.screenHeight);
                    MainCanvas.loader.setFont(MainCanvas.imageTable);
                    MainCanvas.loader.drawString(g, SlotBank.label, GameContext.screenWidth >> 1, GameContext.screenHeight >> 1, 17);
                    if (stateId == 17) {
                        GameContext.drawSoftKeys(-1, 6, g);
                    } else if (stateId == 6) {
                        GameContext.drawSoftKeys(-1, 1, g);
                    }
                }
            }
        }
    }

    /**
     * Returns level, resume level, saved score and bonus to 0 and empties both tables. Only memory
     * changes; the cleared state reaches the save record the next time saveScores runs.
     */
    public final void clearScores() {
        GameContext.resumeLevel = 0;
        GameContext.level = 0;
        GameContext.savedScore = 0;
        GameContext.bonus = 0;
        for (int m = 0; m < 2; m++) {
            for (int i = 0; i < scores[GameContext.mode].length; i++) {
                if (scores[m][i] != null) {
                    scores[m][i].reset();
                }
            }
        }
        for (int m = 0; m < 2; m++) {
            for (int i = 0; i < scores[m].length; i++) {
                if (scores[m][i] != null) {
                    scores[m][i] = null;
                }
            }
        }
    }

    public final void saveScores() {
        // Each save rewrites the whole record from position 0 of a fresh 512-byte buffer.
        GameEngine.outPos = 0;
        GameEngine.outBuffer = new byte[512];
        // Outside mode 1, the saved level is taken from resumeLevel and the saved score from resumeScore; a
        // zero resumeLevel clears savedScore.
        if (GameContext.mode != 1) {
            GameContext.level = GameContext.resumeLevel;
            if (GameContext.resumeLevel == 0) {
                GameContext.savedScore = 0;
            } else {
                GameContext.savedScore = game.resumeScore;
            }
        }
        // In mode 1 the current level and savedScore are written as they are; the order of the
        // writes from here on must match the read order in the constructor.
        GameEngine.writeByte(GameContext.level);
        GameEngine.writeInt(GameContext.savedScore);
        GameEngine.writeByte(StateSlot.flags);
        for (int l = 0; l < 3; l++) {
            GameEngine.writeBoolean(GameContext.levelUnlocked[l]);
        }
        for (int l = 0; l < 3; l++) {
            System.out.println(new StringBuffer("StateCommonData.pLevelUnlocked[i]--save-----").append(GameContext.levelUnlocked[l]).toString());
        }
        //High scores
        for (int m = 0; m < 2; m++) {
            for (int k = 0; k < scores[m].length; k++) {
                if (scores[m][k] != null) {
                    GameEngine.writeString(scores[m][k].label);
                    GameEngine.writeInt(scores[m][k].value);
                    GameEngine.writeByte(scores[m][k].mode);
                    System.out.println(new StringBuffer("loadgame.level...").append(m).append(" ").append(k).append(" ").append(scores[m][k].label).append(" ").append(scores[m][k].value).toString());
                } else {
                    GameEngine.writeString("");
                    GameEngine.writeInt(0);
                    GameEngine.writeByte((byte) 0);
                }
            }
        }
        GameEngine.writeSaveData(GameEngine.outBuffer);
        // After writing, in-memory savedScore is restored from resumeScore when resumeLevel is non-zero.
        if (GameContext.mode != 1) {
            if (GameContext.resumeLevel == 0) {
                GameContext.level = GameContext.resumeLevel;
                GameContext.savedScore = 0;
            } else {
                GameContext.savedScore = game.resumeScore;
            }
        }
    }
}
