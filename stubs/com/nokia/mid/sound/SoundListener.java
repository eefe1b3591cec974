/*
 * Stand-in for the Nokia device's sound API (com.nokia.mid.sound): see Sound.
 */
package com.nokia.mid.sound;

public interface SoundListener {
    void soundStateChanged(Sound sound, int event);
}
