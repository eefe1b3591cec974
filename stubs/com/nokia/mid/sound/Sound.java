/*
 * Stand-in for the Nokia device's sound API (com.nokia.mid.sound), which no package registry
 * serves and MicroEmulator does not have. It holds the members the game calls and produces no
 * sound: it only keeps the state that a Nokia phone would report and tells the listener.
 */
package com.nokia.mid.sound;

public class Sound {
    public static final int FORMAT_TONE = 1;
    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;
    public static final int SOUND_UNINITIALIZED = 3;

    private int state = SOUND_STOPPED;
    private SoundListener listener;

    public Sound(byte[] data, int type) {
    }

    public void setSoundListener(SoundListener listener) {
        this.listener = listener;
    }

    /**
     * Plays nothing, so the sound is over at once.
     */
    public void play(int loop) {
        // A Nokia device reports SOUND_PLAYING first; here only SOUND_STOPPED is sent.
        setState(SOUND_STOPPED);
    }

    public void stop() {
        setState(SOUND_STOPPED);
    }

    public void release() {
        setState(SOUND_UNINITIALIZED);
    }

    public int getState() {
        return state;
    }

    private void setState(int newState) {
        state = newState;
        if (listener != null) {
            listener.soundStateChanged(this, newState);
        }
    }
}
