/*
 * Checks the launch path under Robolectric. Without the expansion archive the launcher starts
 * nothing; with it, the archive is unpacked, the progress bar fills and the game activity starts.
 * A second test checks that the game activity forwards each lifecycle step to the engine once,
 * registers itself for surface callbacks and logs an analytics event.
 */
package com.oblavia.idaggers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.SurfaceView;

import org.dalsanex.lib.EngineOutput;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Rule
    public EngineOutput engine = new EngineOutput();

    @Test
    public void firstStartUnpacksTheArchiveInsideItsFolderThenStartsTheGame() throws Exception {
        // Without the archive the launcher stays: the game does not start with missing files.
        new File(MainHActivity.obbPath + MainHActivity.obbName).delete();
        APKExpansion launcher = Robolectric.buildActivity(APKExpansion.class).setup().get();
        // Waits for any unpacking thread, so the check below does not run before the thread could
        // start an activity.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof UNZipAPKExpansion) thread.join();
        }
        assertNull(shadowOf(launcher).peekNextStartedActivity());

        // Adds an entry whose name climbs out of the unpack folder.
        Start.putArchive("../outside.txt");
        launcher = Start.launch();

        // Every stub file must be unpacked, and nothing may be written at the climbing path.
        for (String name : new File("stubs/obb").list()) {
            assertTrue(name, new File(MainHActivity.unpackPath + name).exists());
        }
        assertFalse(new File(MainHActivity.unpackPath + "../outside.txt").exists());
        // A complete unpack leaves the progress bar at maxFiles.
        assertEquals(APKExpansion.maxFiles, launcher.unzipProgressBar.getProgress());
        assertEquals(MainHActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, engine.calls("nativeOnResume").size());
    }

    @Test
    public void gameScreenForwardsItsLifecycleAndRegistersTheSurface() {
        ActivityController<MainHActivity> controller =
                Robolectric.buildActivity(MainHActivity.class).setup();
        SurfaceView view = (SurfaceView) controller.get().findViewById(R.id.surfaceview_handroid);
        ShadowSurfaceView surface = Shadow.extract(view);
        // The activity itself must be a registered callback of the surface holder.
        assertTrue(surface.getFakeSurfaceHolder().getCallbacks().contains(controller.get()));

        controller.pause().stop().destroy();
        assertEquals(1, engine.calls("nativeOnCreate").size());
        for (String call : new String[] {"nativeOnResume", "nativeOnPause", "nativeOnStop",
                "nativeOnDestroy"}) {
            assertEquals(call, 1, engine.calls(call).size());
        }
        // The last argument of nativeOnCreate is the app's package name.
        assertTrue(engine.calls("nativeOnCreate").get(0).endsWith(", com.oblavia.idaggers)"));
        // The analytics library logs under this tag; a game duration event must have begun.
        String analytics = ShadowLog.getLogsForTag("MobclickAgent").toString();
        assertTrue(analytics, analytics.contains("onEventBegin GameDuration"));
    }
}
