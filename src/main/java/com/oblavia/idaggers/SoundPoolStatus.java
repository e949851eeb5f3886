/*
 * Pairs a sound's SoundPool id with whether its load has completed.
 */
package com.oblavia.idaggers;

class SoundPoolStatus {
    int id;
    boolean loaded;
    
    public SoundPoolStatus(int id, boolean loaded) {
        this.id = id;
        this.loaded = loaded;
    }
}
