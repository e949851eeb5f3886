/*
 * Drives the game activity's sound handling through text messages such as
 * "playBackgroundMusic;theme.ogg" and checks the MediaPlayer and SoundPool shadows. It covers
 * looping music and its pause, resume and stop commands, requests queued before playback starts,
 * release on destroy, and sound effects that play only once loaded and are rate limited.
 */
package com.oblavia.idaggers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
    private final ActivityController<MainHActivity> controller = Robolectric.buildActivity(MainHActivity.class).setup();
    private final MainHActivity activity = controller.get();

    /**
     * Posts the message and runs the main looper, so its effect can be checked at once.
     */
    private static void send(String message) {
        MainHActivity.sendMessage(message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backgroundMusicLoopsAndObeysCommands() {
        // Collects every MediaPlayer the activity creates, in creation order.
        final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        DataSource theme = DataSource.toDataSource(MainHActivity.unpackPath + "theme.ogg");
        // A 60000 ms track with no preparation delay, so playback can start during the same idle.
        ShadowMediaPlayer.addMediaInfo(theme, new ShadowMediaPlayer.MediaInfo(60000, 0));
        send("playBackgroundMusic");
        send("rewindBackgroundMusic;theme.ogg");
        // A play without a file name and a rewind before any play create no player.
        assertTrue(players.isEmpty());
        send("playBackgroundMusic;theme.ogg");
        ShadowMediaPlayer player = shadowOf(players.get(0));
        assertEquals(theme, player.getDataSource());
        assertEquals(State.STARTED, player.getState());
        assertTrue(players.get(0).isLooping());
        send("pauseBackgroundMusic");
        assertEquals(State.PAUSED, player.getState());
        send("resumeBackgroundMusic");
        assertEquals(State.STARTED, player.getState());
        send("stopBackgroundMusic");
        send("resumeBackgroundMusic");
        // After a stop, resume does not restart the released player.
        assertEquals(State.END, player.getState());
        // A stop, then a second play, before the track is prepared.
        MainHActivity.sendMessage("playBackgroundMusic;theme.ogg");
        MainHActivity.sendMessage("stopBackgroundMusic");
        MainHActivity.sendMessage("playBackgroundMusic;theme.ogg");
        MainHActivity.sendMessage("playBackgroundMusic;theme.ogg");
        shadowOf(Looper.getMainLooper()).idle();
        // The later play releases the third player and only the last one plays.
        assertEquals(State.END, shadowOf(players.get(2)).getState());
        assertEquals(State.STARTED, shadowOf(players.get(3)).getState());
        controller.destroy();
        // Destroying the activity releases the playing track.
        assertEquals(State.END, shadowOf(players.get(3)).getState());
    }

    @Test
    public void soundEffectPlaysOnceLoadedWithRateLimit() throws Exception {
        String hit = MainHActivity.unpackPath + "hit.ogg";
        String dagger = MainHActivity.unpackPath + "dagger_throw.ogg";
        send("playSoundEffect;dagger_throw.ogg");
        send("playSoundEffect;hit.ogg");
        // soundPool is private, so its shadow is reached through reflection.
        Field field = MainHActivity.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) field.get(activity));
        assertFalse(pool.wasPathPlayed(hit));
        pool.notifyPathLoaded(hit, true);
        // The load notification plays the pending effect once.
        assertEquals(1, pool.getPathPlaybacks(hit).size());
        send("playSoundEffect;hit.ogg");
        // A repeat right away is ignored by the rate limit.
        assertEquals(1, pool.getPathPlaybacks(hit).size());
        // Waits longer than the rate limit, so the next request plays.
        Thread.sleep(600);
        send("playSoundEffect;hit.ogg");
        assertEquals(2, pool.getPathPlaybacks(hit).size());
        // hit.ogg loaded at once after the dagger request: the dagger name was neither loaded nor counted.
        assertFalse(pool.wasPathPlayed(dagger));
    }
}
