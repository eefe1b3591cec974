/*
 * Runs a game canvas of a fixed 128x160 area. The constructor starts a thread that waits until the
 * canvas is first shown, then loops: it calls the subclass's update, paces frames between minDelay
 * and maxDelay, and draws through a clipped and possibly translated Graphics before flushing. Key
 * events from the UI thread go under lock into a back buffer, which updateKeyInput swaps into the
 * front buffer the game reads. Pause and resume notices are parked in pendingEvent, which the loop
 * consumes in processEvents and reports through onEvent. Static helpers cover big-endian buffer
 * serialization, record-store save data, a CRC trailer, a string table and image drawing.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public abstract class GameEngine
    extends GameCanvas
    implements Runnable {
  private static Thread loopThread;
  /**
   * Lifecycle flag shared by the UI thread and the loop thread: STATE_LOADING until run starts,
   * STATE_RUNNING while looping, and STATE_QUIT once onEvent(3) ran, after which notifyState and
   * the loop ignore everything.
   */
  private static volatile byte state;
  /**
   * Set by showNotify; run spins on it so no frame is processed before the canvas has been shown
   * once.
   */
  private static volatile boolean canvasShown;
  private long lastFrameTime;
  private MIDlet midlet;
  SoundPlayer handler;
  private static int[] crcTable;
  /**
   * Shared cursors for the read and write helpers; callers set the buffer and position first, and
   * nothing checks bounds, so running past the array throws ArrayIndexOutOfBoundsException.
   */
  public static byte[] inBuffer;
  public static byte[] outBuffer;
  public static int inPos;
  public static int outPos;
  /**
   * Holds needsRefresh while paused; the idle-timer path in run restores it after a resume.
   */
  boolean prevNeedsRefresh;
  boolean initDone;
  /**
   * Guards keyState and keyStateBack, which the UI thread changes in setKey while the loop thread
   * swaps them.
   */
  private Object lock;
  private static final int keyCodes[];
  private int currentDelay;
  private int minDelay;
  private int maxDelay;
  private boolean resetTiming;
  /**
   * Running sum of how many milliseconds frames came in under minDelay, kept within -500..500; run
   * sleeps once it passes 40.
   */
  private int lagAccumulator;
  private int configMinDelay;
  private int configMaxDelay;
  private int screenWidth;
  private int screenHeight;
  private int offsetX;
  private int offsetY;
  /**
   * Pause (1) or resume (2) waiting for the loop thread, or -1 when nothing is pending; written
   * and cleared while holding the loop thread's monitor.
   */
  private volatile int pendingEvent = -1;
  /**
   * Copied from needsPaint each frame so the black bars around a smaller screen area are redrawn
   * only after a size change or lifecycle event.
   */
  private volatile boolean letterbox;
  private volatile boolean needsPaint;
  private boolean idleTimerActive;
  private long idleTime;
  /**
   * Time of the last pause or resume request; processEvents waits until 750 ms have passed since
   * it before resuming.
   */
  private volatile long stateChangeTime;
  /**
   * 1 while the game is paused through processEvents, 2 otherwise, so entering pause runs its side
   * effects only once per pause.
   */
  private int loopState;

  // Maps key slots to device key codes; slots 16..25 are the digit keys '0'..'9'.
  static {
    keyCodes = new int[64];
    keyCodes[1] = -1;
    keyCodes[2] = -3;
    keyCodes[3] = 35;
    keyCodes[5] = -4;
    keyCodes[6] = -2;
    keyCodes[8] = -5;
    keyCodes[9] = -10;
    keyCodes[10] = 42;
    for (int i = 0; i < 10; i++) {
      keyCodes[i + 16] = i + 48;
    }
    keyCodes[27] = -6;
    keyCodes[29] = -7;
  }

  public abstract void render(Graphics graphics);

  public static void writeBoolean(boolean value) {
    GameEngine.writeByte( (byte) ( (value) ? 1 : 0));
  }

  public static void writeByte(byte value) {
    GameEngine.outBuffer[GameEngine.outPos++] = value;
  }

  public static void writeInt(int value) {
    GameEngine.outBuffer[GameEngine.outPos++] = (byte) (value >> 24);
    GameEngine.outBuffer[GameEngine.outPos++] = (byte) (value >> 16);
    GameEngine.outBuffer[GameEngine.outPos++] = (byte) (value >> 8);
    GameEngine.outBuffer[GameEngine.outPos++] = (byte) value;
  }

  /**
   * Writes a two-byte big-endian length, then one byte per char holding only its low 8 bits;
   * readString reads this layout back.
   */
  public static void writeString(String value) {
    int v = value.length();
    short v2 = (short) v;
    GameEngine.outBuffer[GameEngine.outPos++] = (byte) (v2 >> 8);
    GameEngine.outBuffer[GameEngine.outPos++] = (byte) v2;
    for (int i = 0; i < v; i++) {
      GameEngine.outBuffer[GameEngine.outPos++] = (byte) value.charAt(i);
    }
  }

  public static boolean readBoolean() {
    return (GameEngine.readByte() != 0) ? true : false;
  }

  public static byte readByte() {
    return GameEngine.inBuffer[GameEngine.inPos++];
  }

  public static int readInt() {
    // Rebuilds a big-endian int; the first byte needs no mask because its sign bits are shifted
    // out past bit 31.
    return GameEngine.inBuffer[GameEngine.inPos++] << 24
        | (GameEngine.inBuffer[GameEngine.inPos++] & 0xFF) << 16
        | (GameEngine.inBuffer[GameEngine.inPos++] & 0xFF) << 8
        | GameEngine.inBuffer[GameEngine.inPos++] & 0xFF;
  }

  public static String readString() {
    // The array length comes from the two-byte length prefix, and each following byte becomes a
    // char in 0..255.
    char chars[] = new char[ (char) (GameEngine.inBuffer[GameEngine.inPos++] << 8
                                     | GameEngine.inBuffer[GameEngine.inPos++] &
                                     0xFF)];
    for (int i = 0; i < chars.length; i++) {
      chars[i] = (char) (GameEngine.inBuffer[GameEngine.inPos + i] & 0xFF);
    }
    GameEngine.inPos += chars.length;
    return new String(chars);
  }

  /**
   * Inserts the decimal digits at the buffer's current end, each new digit placed in front of the
   * ones already written. Example for -42: '-' goes in and len moves to 1; then 42*52429>>>19 = 4,
   * so '2' is inserted; then 4 gives quotient 0 and '4' goes in front, giving "-42".
   */
  public static void appendInt(StringBuffer sb, int v) {
    int p = 0;
    int len = sb.length();
    if (v < 0) {
      v = -v;
      sb.insert(len++, '-');
    }
    while (true) {
      // The multiply-and-shift division by ten is used only below 65536, so larger magnitudes are
      // handed to StringBuffer.insert in one step.
      if (v >= 65536) {
        sb.insert(len, v);
        break;
      }
      int n = v * 52429 >>> 19; // v/10
      sb.insert(len, (char) (v - ( (n << 3) + (n << 1) ) + '0'));
      v = n;
      p--;
      if (v == 0) {
        while (p > 0) {
          p--;
          sb.insert(len, '0');
        }
        break;
      }
    }
  }

  /**
   * Concatenates every record of the store named "1" in record-id order. It returns null when the
   * store cannot be opened, including when it does not exist, or when any read throws; an empty
   * store gives a zero-length array.
   */
  public static byte[] readSaveData() {
    RecordStore f = null;
    byte[] data = null;
    try {
      if ( (f = RecordStore.openRecordStore(String.valueOf(1), false)) != null) {
        int size = 0;
        int numRecords = f.getNumRecords();
        for (int i = 1; i <= numRecords; i++) {
          size += f.getRecordSize(i);
        }
        data = new byte[size];
        size = 0;
        for (int i = 1; i <= numRecords; i++) {
          size += f.getRecord(i, data, size);
        }
      }
    }
    catch (Throwable t) {
      data = null;
    }
    if (f != null) {
      try {
        f.closeRecordStore();
      }
      catch (Throwable t) {}
    }
    return data;
  }

  /**
   * Replaces the store named "1": any existing store is deleted first, so null data just erases
   * the save and still returns true. Data is split into records of at most 36864 bytes; 80000
   * bytes become records of 36864, 36864 and 6272. Any failure returns false.
   */
  public static boolean writeSaveData(byte[] data) {
    String name = String.valueOf(1);
    RecordStore f = null;
    String[] recordStores;
    boolean ok = true;
    final int MAX_RECORD_SIZE = 36864;
    try {
      if ( (recordStores = RecordStore.listRecordStores()) != null) {
        for (int i = 0; i < recordStores.length; i++) {
          if (name.equals(recordStores[i])) {
            RecordStore.deleteRecordStore(name);
            break;
          }
        }
      }
      if (data != null) {
        f = RecordStore.openRecordStore(name, true);
        int numRecords = (data.length + MAX_RECORD_SIZE - 1) / MAX_RECORD_SIZE;
        int offset = 0;
        for (int i = 1; i <= numRecords; i++) {
          int len = data.length - offset;
          if (len > MAX_RECORD_SIZE) {
            len = MAX_RECORD_SIZE;
          }
          f.addRecord(data, offset, len);
          offset += len;
        }
      }
    }
    catch (Throwable t) {
      ok = false;
    }
    if (f != null) {
      try {
        f.closeRecordStore();
      }
      catch (Throwable t) {}
    }
    return ok;
  }

  private boolean loaded;
  boolean needsRefresh;
  private byte[] stringData;
  private char[] stringOffsets;

  /**
   * Raises needsRefresh only on the first call; later calls return early and leave it unchanged.
   */
  final synchronized void markLoaded() {
    if (!loaded) {
      loaded = true;
    }
    else {
      return;
    }
    needsRefresh = true;
  }

  /**
   * Looks up string id by its start offset and the next id's start offset, then decodes those
   * bytes as UTF-8; decoding errors yield null.
   */
  public final String getString(int id) {
    String s = null;
    int offset = stringOffsets[id];
    int length = stringOffsets[id + 1] - offset;
    if (stringOffsets[0] != 0) {
      length -= 2;
    }
    try {
      s = new String(stringData, offset, length, "UTF-8");
    }
    catch (Exception e) {}

    return s;
  }

  /**
   * Reads a resource holding a short count, then for each string a short length and its bytes. The
   * data array is the resource length minus two bytes for the count and two bytes per length.
   * Offsets are stored as chars, so total string bytes must stay below 65536. A resId of -1 only
   * clears the tables, and read errors are swallowed, leaving the tables partly filled.
   */
  public final void loadStrings(int resId) {
    stringData = null;
    stringOffsets = null;
    if (resId == -1) {
      return;
    }
    try {
      DataInputStream is = ResourceLoader.openStream(resId);
      stringOffsets = new char[is.readShort() + 1];
      stringData = new byte[ResourceLoader.getLength(resId) -
          (stringOffsets.length << 1)];
      char offset = '\0';
      int i;
      for (i = 0; i < stringOffsets.length - 1; i++) {
        stringOffsets[i] = offset;
        short len = is.readShort();
        if (len > 0) {
          is.readFully(stringData, offset, len);
        }
        offset += len;
      }
      stringOffsets[i] = offset;
    }
    catch (Exception e) {}
  }

  /**
   * Converts the anchor to a top-left position (20 is TOP|LEFT). Mask 34 covers VCENTER and
   * BOTTOM, and the shift halves the height only for VCENTER; mask 9 works the same way for
   * HCENTER and RIGHT. A 16x10 image with HCENTER|BOTTOM at (50,40) is drawn at (42,30).
   */
  public static void drawImageAligned(Graphics g, Image img, int x, int y,
                                      int anchor) {
    if ( (anchor & 34) != 0) {
      y -= img.getHeight() >> ( (anchor & 2) >> 1);
    }
    if ( (anchor & 9) != 0) {
      x -= img.getWidth() >> (anchor & 1);
    }
    g.drawImage(img, x, y, 20);
  }

  /**
   * Trims the pixel rectangle to the current clip and moves the start offset to match, so drawRGB
   * is asked only for visible pixels. Example: x = -3 against a clip starting at 0 skips three
   * source pixels per row and narrows w by 3.
   */
  public static void drawRgbClipped(Graphics g, int[] data, int offset,
                                    int width, int x, int y, int w, int h) {
    int _clipX = g.getClipX();
    int _clipY = g.getClipY();
    int _clipR = _clipX + g.getClipWidth();
    int _clipB = _clipY + g.getClipHeight();
    if (x < _clipX) {
      offset += _clipX - x;
      w -= _clipX - x;
      x = _clipX;
    }
    if (y < _clipY) {
      offset += (_clipY - y) * width;
      h -= _clipY - y;
      y = _clipY;
    }
    if (x + w > _clipR) {
      w = _clipR - x;
    }
    if (y + h > _clipB) {
      h = _clipB - y;
    }
    if (w > 0 && h > 0) {
      if (offset + h * width > data.length) {
        // the last row would run past the array: draw it separately
        if (h > 1) {
          h--;
          g.drawRGB(data, offset, width, x, y, w, h, true);
          offset += width * h;
          y += h;
        }
        // Only one row is read here, so a scan length of 0 is enough.
        g.drawRGB(data, offset, 0, x, y, w, 1, true);
      }
      else {
        g.drawRGB(data, offset, width, x, y, w, h, true);
      }
    }
  }

  public static void fillRoundRect(Graphics g, int x, int y, int width,
                                   int height,
                                   int arcWidth, int arcHeight) {
    g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
  }

  // Writes a CRC over all but the last four bytes into those last four bytes.
  public static void appendCrc32(byte[] data) {
    // Arrays shorter than four bytes make length negative, and the writes below then throw.
    int length = data.length - 4;
    if (crcTable == null) {
      // The standard CRC-32 table of the PNG format (reflected polynomial 0xEDB88320).
      crcTable = new int[256];
      for (int i = 0; i < 256; i++) {
        int c = i;
        for (int bit = 0; bit < 8; bit++) {
          c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
        }
        crcTable[i] = c;
      }
    }
    // The running value starts from a fixed seed rather than all ones, so a check of the trailer
    // must start from the same seed.
    int crc = -1269336406;
    for (int i = 0; i < length; i++) {
      crc = (crc >>> 8) ^ crcTable[ (crc ^ data[i]) & 255];
    }
    crc ^= -1;
    data[length] = (byte) (crc >> 24);
    data[length + 1] = (byte) (crc >> 16);
    data[length + 2] = (byte) (crc >> 8);
    data[length + 3] = (byte) crc;
  }

  /**
   * The argument named offset is passed as getRGB's scan length, and pixels are written from index
   * 0 of rgbData.
   */
  public static void readImageRgb(Image image, int[] rgbData, int offset,
                                  int x, int y, int width,
                                  int height) {
    image.getRGB(rgbData, 0, offset, x, y, width, height);
  }

  // Key state bytes: low 6 bits count presses, bit 6 marks held, the sign bit marks released.
  private byte[] keyState;
  /**
   * Back buffer filled by key events between frames; the game reads only keyState.
   */
  private byte[] keyStateBack;
  private static final byte KEY_PRESSED_REPEATED = 64;
  private static final byte KEY_TIME_BITS = 63;

  /**
   * Swaps the buffers so the game sees the events gathered since the last call. The new back
   * buffer keeps only bit 6, so a key still down stays marked held while its press count starts
   * again at zero. Example: after a press the back slot holds 65; after the swap the front holds
   * 65 and the back 64.
   */
  public final void updateKeyInput() {
    synchronized (lock) {
      byte[] temp = keyState;
      keyState = keyStateBack;
      keyStateBack = temp;
      for (int i = 0; i < keyStateBack.length; i++) {
        keyStateBack[i] = (byte) (keyState[i] & KEY_PRESSED_REPEATED);
        if ( (keyState[i] & KEY_TIME_BITS) != 0) {
          keyState[i] |= KEY_PRESSED_REPEATED;
        }
      }
    }
  }

  /**
   * Clears the front state of slots 1..63 and queues a release for every key marked held, so the
   * next updateKeyInput reports those keys as released.
   */
  public final void resetKeyState() {
    synchronized (lock) {
      for (int i = 1; i < keyState.length; i++) {
        if ( (keyState[i] & KEY_PRESSED_REPEATED) != 0) {
          keyStateBack[i] = KEY_PRESSED_HISTORY;
        }
        else {
          keyStateBack[i] = 0;
        }
        keyState[i] = 0;
      }
    }
  }

  private static final byte KEY_PRESSED_HISTORY = -128;

  /**
   * True when the slot's press count is nonzero, which after updateKeyInput means presses recorded
   * since the previous swap.
   */
  public final boolean isKeyHeld(byte keyCode) {
    return testKeyBit(keyCode, KEY_TIME_BITS);
  }

  /**
   * True when the slot's sign bit is set, that is, a release was recorded since the previous swap.
   */
  public final boolean isKeyTapped(byte keyCode) {
    return testKeyBit(keyCode, KEY_PRESSED_HISTORY);
  }

  /**
   * keyCode here is a slot index; 0 and values outside 0..63 read as not set.
   */
  private boolean testKeyBit(byte keyCode, byte mask) {
    int idx = keyCode;
    if (keyCode != 0 && idx < 64 && idx >= 0) {
      if (idx < 0) {
        idx = 63 - idx;
      }
    }
    else {
      idx = -1;
    }
    byte k = 0;
    if (idx >= 0) {
      k = keyState[idx];
    }
    return (k & mask) != 0;
  }

  protected void keyPressed(int keyCode) {
    setKey(keyCode, true);
    super.keyPressed(keyCode);
  }

  protected void keyReleased(int keyCode) {
    setKey(keyCode, false);
    super.keyReleased(keyCode);
  }

  /**
   * Repeats are passed on without being recorded, so auto-repeat never adds to a slot's press
   * count.
   */
  protected void keyRepeated(int keyCode) {
    super.keyRepeated(keyCode);
  }

  /**
   * Scans every slot, since the device code is matched by value. Zero is rejected first, so empty
   * table entries never match. A press counts only when the back slot is not already held, and its
   * count stops at 63. A release is recorded only for a held slot and keeps the count.
   */
  private void setKey(final int keyCode, final boolean pressed) {
    if (keyCode == 0) {
      return;
    }
    synchronized (lock) {
      for (int k = 1; k < keyCodes.length; k++) {
        if (keyCodes[k] == keyCode && (pressed == false ||
                                       (keyStateBack[k] & KEY_PRESSED_REPEATED) == 0)) {
          byte lastTime = (byte) (keyStateBack[k] & KEY_TIME_BITS);
          if (pressed) {
            if (lastTime < KEY_TIME_BITS) {
              lastTime++;
            }
            keyStateBack[k] = (byte) (KEY_PRESSED_REPEATED | lastTime);
          }
          else {
            if ( (keyStateBack[k] & KEY_PRESSED_REPEATED) != 0) {
              keyStateBack[k] = (byte) (KEY_PRESSED_HISTORY | lastTime);
            }
          }
        }
      }
    }
  }

  // The shortest time a frame of the loop takes, in milliseconds.
  public final void setFrameDelay(int delay) {
    minDelay = delay;
  }

  /**
   * Also sets resetTiming, so the next frame restarts pacing from minDelay with an empty lag sum.
   */
  public final void resetFrameTiming() {
    currentDelay = minDelay;
    resetTiming = true;
  }

  // MicroEmulator shows a GameCanvas through paint, which draws the off-screen buffer.
  public final void paint(Graphics g) {
    super.paint(g);
  }

  /**
   * Forces the letterbox bars to be redrawn on the next frame.
   */
  protected void sizeChanged(int w, int h) {
    needsPaint = true;
  }

  // Events: 0 start, 1 pause, 2 resume, 3 quit.
  public void onEvent(int event) {
    // Quitting is idempotent: the second call returns at once. Clearing loopThread also makes
    // processEvents and notifyState stop using its monitor.
    if (event == 3) {
      if (GameEngine.state == GameEngine.STATE_QUIT) {
        return;
      }
      GameEngine.state = GameEngine.STATE_QUIT;
      GameEngine.loopThread = null;
      ResourceLoader.reset();
      if (handler != null) {
        handler.close();
      }
      midlet.notifyDestroyed();
      return;
    }
    else if (event == 0 ||
             event == 1 ||
             event == 2) {
      // Lifecycle changes redraw the borders, restart frame pacing and turn held keys into
      // releases, so no input carries across a pause.
      needsPaint = true;
      resetTiming = true;
      resetKeyState();
    }
  }

  public final void hideNotify() {
    notifyState(1);
  }

  public final void showNotify() {
    notifyState(2);
    canvasShown = true;
  }

  /**
   * Events other than pause and resume go straight to onEvent. Pause and resume are only parked
   * for the loop thread, and only while running, together with a timestamp for the resume delay.
   */
  public final void notifyState(int event) {
    if (GameEngine.state == GameEngine.STATE_QUIT) {
      return;
    }
    if (event == 3) {
      onEvent(event);
      return;
    }
    else {
      if (event != 1 &&
          event != 2) {
        onEvent(event);
        return;
      }
      if (GameEngine.state != GameEngine.STATE_RUNNING) {
        return;
      }
      if (event == 1) {
        if (handler != null) {
          handler.deviceLost = false;
        }
      }
      Thread t = GameEngine.loopThread;
      if (t == null) {
        pendingEvent = event;
        stateChangeTime = System.currentTimeMillis();
        return;
      }
      synchronized (t) {
        pendingEvent = event;
        stateChangeTime = System.currentTimeMillis();
      }
    }
  }

  public final boolean openUrl(final String url) {
    return tryOpenUrl(url);
  }

  private boolean tryOpenUrl(final String url) {
    boolean res = true;
    if (handler != null) {
      handler.update();
    }
    try {
      // platformRequest returning true means the MIDlet must exit before the request is served, so
      // the game quits. The result is false only when the request throws.
      if (midlet.platformRequest(url)) {
        notifyState(3);
      }
    }
    catch (Throwable t) {
      res = false;
    }
    return res;
  }

  public GameEngine(MIDlet midlet) {
    // The thread starts before the delay limits are clamped, which run tolerates because it first
    // waits for the canvas to be shown.
    super(false);
    lock = new Object();
    keyState = new byte[64];
    keyStateBack = new byte[64];
    currentDelay = 10;
    minDelay = 10;
    maxDelay = 100;
    configMinDelay = minDelay;
    configMaxDelay = maxDelay;
    loopState = 2;
    super.setFullScreenMode(true);
    this.midlet = midlet;
    state = STATE_LOADING;
    canvasShown = false;
    loopThread = new Thread(this);
    loopThread.start();
    // Puts the configured limits in order and keeps minDelay at least 0 and maxDelay at least 1;
    // the defaults give 10 and 100.
    minDelay = Math.min(configMinDelay, configMaxDelay);
    minDelay = Math.max(minDelay, 0);
    maxDelay = Math.max(configMinDelay, configMaxDelay);
    maxDelay = Math.max(maxDelay, 1);
    needsPaint = true;
    computePaintRect();
    // Raising a negative offset by one before the arithmetic halving rounds toward zero, for
    // example -3 becomes -1 rather than -2.
    if (offsetX < 0) {
      offsetX++;
    }
    if (offsetY < 0) {
      offsetY++;
    }
    offsetX >>= 1;
    offsetY >>= 1;
  }

  public final boolean isKeyDown(byte keyCode) {
    return isKeyHeld(keyCode);
  }

  // Handles pending pause/resume requests; a resume waits until the canvas has been shown for a while.
  private void processEvents() {
    while (true) {
      if (pendingEvent == -1) {
        // With nothing pending, a pauseFlag set by other code is reported once as event 5.
        if (pauseFlag) {
          pauseFlag = false;
          onEvent(5);
        }
        return;
      }
      // The first pause request of a pause updates the sound handler, records the first load and
      // stashes needsRefresh before calling onEvent(1).
      if (loopState != 1) {
        if (handler != null) {
          handler.update();
        }
        if (!initDone) {
          initDone = true;
          markLoaded();
          prevNeedsRefresh = needsRefresh;
          needsRefresh = false;
        }
        onEvent(1);
        loopState = 1;
      }
      Thread t = loopThread;
      if (t == null) {
        return;
      }
      synchronized (t) {
        if (pendingEvent == 1) {
          pendingEvent = -1;
        }
      }
      // A resume first waits for the canvas to be visible, then until 750 ms have passed since the
      // last request, so quick hide and show pairs settle first.
      while (pendingEvent == 2 && !isShown()) {
        sleepMs(50);
      }
      while (pendingEvent == 2 && isShown()) {
        if ( (int) (System.currentTimeMillis() - stateChangeTime) <
            750) {
          sleepMs(250);
          continue;
        }
        synchronized (t) {
          if (pendingEvent != 2) {
            continue;
          }
          pendingEvent = -1;
        }
        // Starting idleTime at 500 makes the first resumed frame check isToneReady at once.
        idleTimerActive = true;
        idleTime = 500L;
        if (handler != null) {
          handler.update();
        }
        onEvent(2);
        loopState = 2;
      }
    }
  }

  public abstract void update();

  /**
   * Only waits of 50 ms or more yield first; an interrupt just ends the sleep early.
   */
  private static void sleepMs(int ms) {
    if (ms <= 0) {
      return;
    }
    if (ms >= 50) {
      Thread.yield();
    }
    try {
      Thread.sleep(ms);
    }
    catch (InterruptedException ex) {}
  }

  volatile boolean pauseFlag;

  public final void run() {
    while ( (canvasShown) == false) {
      GameEngine.sleepMs(50);
    }
    GameEngine.state = GameEngine.STATE_RUNNING;
    onEvent(0);
    while (GameEngine.state != GameEngine.STATE_QUIT) {
      processEvents();
      if (!isShown()) {
        sleepMs(100);
        resetTiming = true;
      }
      else {
        // Pacing: expectedD is the elapsed time, raised to minDelay when the frame was faster, and
        // delta is how much faster it was, clamped to 250. Example with minDelay 10 and frames of
        // 4 ms: delta is 6 per frame, so after seven frames the sum is 42, the frame adds 4 and
        // sleeps 46/8 = 5 ms, then subtracts the time measured since the last frame.
        long _currentTime = System.currentTimeMillis();
        if (resetTiming) {
          resetTiming = false;
          currentDelay = minDelay;
          lagAccumulator = 0;
        }
        else {
          int expectedD = minDelay;
          int realD = (int) (_currentTime - lastFrameTime);
          if (realD < minDelay) {
            expectedD = minDelay;
          }
          else {
            expectedD = realD;
          }
          if (realD < 0) {
            realD = 0;
          }
          int delta = expectedD - realD;
          if (delta > 250) {
            delta = 250;
          }
          else if (delta < -250) {
            delta = -250;
          }
          lagAccumulator += delta;
          if (lagAccumulator > 500) {
            lagAccumulator = 500;
          }
          else if (lagAccumulator < -500) {
            lagAccumulator = -500;
          }
          if (lagAccumulator > 40) {
            lagAccumulator -= -realD;
            sleepMs(lagAccumulator / 8);
            _currentTime = System.currentTimeMillis();
            int subD = (int) (_currentTime - lastFrameTime);
            if (subD < 0) {
              subD = 0;
            }
            lagAccumulator -= subD;
          }
          // currentDelay, the time step handed to the idle timer, never exceeds maxDelay however
          // long the frame took.
          if (expectedD > maxDelay) {
            expectedD = maxDelay;
          }
          currentDelay = expectedD;
        }
        lastFrameTime = _currentTime;
        if (idleTimerActive && handler != null) {
          idleTime += currentDelay;
          // If the sound handler is not ready yet, the timer restarts and is checked again after
          // another 500 ms of frame time.
          if (idleTime >= 500L) {
            idleTime = 0L;
            if (handler.isToneReady()) {
              idleTimerActive = false;
              initDone = false;
              handler.update();
              needsRefresh = prevNeedsRefresh;
              onEvent(5);
            }
          }
        }
        update();
        // update or the sound handler may have quit the game, and then the loop ends before
        // drawing.
        if (GameEngine.state == GameEngine.STATE_QUIT) {
          return;
        }
        if (handler != null && isShown()) {
          handler.run();
        }
        if (GameEngine.state == GameEngine.STATE_QUIT) {
          return;
        }
        if (isShown()) {
          letterbox = needsPaint;
          needsPaint = false;
          Graphics g = getGraphics();
          // Without a Graphics the paint request is kept for the next frame.
          if (g == null) {
            needsPaint = true;
          }
          else {
            // The canvas is treated as 128x160. When the game area differs, it is centred with
            // offsetX and offsetY, and the uncovered edges are filled black (setColor ignores the
            // alpha byte). Example: a 150-pixel-high area gives (160-150+1)>>>1 = 5 rows of bar at
            // the bottom.
            int _width = 128;
            int _height = 160;
            if ( (_width == screenWidth &&
                  _height == screenHeight) == false) {
              if (letterbox) {
                int y = (_height - screenHeight + 1) >>> 1;
                g.setColor(-16777216);
                if (y > 0) {
                  if (offsetY > 0) {
                    g.fillRect(0, 0, _width, offsetY);
                  }
                  g.fillRect(0, _height - y, _width, y);
                }
                y = (_width - screenWidth + 1) >>> 1;
                if (y > 0) {
                  if (offsetX > 0) {
                    g.fillRect(0, offsetY, offsetX, screenHeight);
                  }
                  g.fillRect(_width - y, offsetY,
                             y, screenHeight);
                }
              }
              g.translate(offsetX, offsetY);
            }
            // The clip limits render to the game area whether or not the origin was moved.
            g.setClip(0, 0, screenWidth, screenHeight);
            render(g);
          }
          flushGraphics();
        }
      }
      Thread.yield();
    }
  }

  /**
   * Sets the game area to the full 128x160 with no offset, so the letterbox branch in run is
   * skipped.
   */
  private void computePaintRect() {
    screenWidth = 128;
    screenHeight = 160;
    offsetX = 0;
    offsetY = 0;
  }

  /**
   * The byte values are only compared with each other; run treats every value but STATE_QUIT as a
   * reason to keep looping.
   */
  private static final byte STATE_LOADING = 0;
  private static final byte STATE_RUNNING = 3;
  private static final byte STATE_QUIT = 4;
}
