/*
 * Drives the game activity under Robolectric and checks, through the EngineOutput rule, which
 * native calls reach the engine. The tests cover surface callbacks, multi-touch events,
 * configuration changes, device queries, the alert dialog and the back-key exit dialog. Each test
 * builds a fresh activity in its fields and reads the engine's recorded calls by name.
 */
package com.oblavia.idaggers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dalsanex.lib.EngineOutput;
import org.dalsanex.lib.StellaActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    /**
     * Records the native calls as text lines, which the tests filter by name.
     */
    @Rule public EngineOutput engine = new EngineOutput();

    private final ActivityController<MainHActivity> controller = Robolectric.buildActivity(MainHActivity.class).setup();
    private final MainHActivity activity = controller.get();
    /**
     * The surface view whose holder callbacks and touch dispatch the tests drive.
     */
    private final SurfaceView view = (SurfaceView) activity.findViewById(R.id.surfaceview_handroid);

    @Test
    public void surfaceCallbacksReachEngine() {
        // Robolectric's fake holder has no real surface, so each callback is invoked by hand.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(1, 320, 480);
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        // Each surface event must reach the engine exactly once.
        assertEquals(1, engine.calls("nativeSurfaceCreated").size());
        assertEquals(1, engine.calls("nativeSurfaceChanged").size());
        assertEquals(1, engine.calls("nativeSurfaceDestroyed").size());
    }

    /**
     * The pointer id given to index 0 in touch; later pointers get consecutive ids.
     */
    private int firstId = 0;

    /**
     * xy holds x,y pairs, one pair per pointer, so four numbers make a two-pointer event.
     */
    private void touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = firstId + i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Zero times, meta state, button state, device id, edge flags, source and flags, with
        // precision 1 on both axes.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void touchesReachEngineWithEveryPointer() {
        touch(MotionEvent.ACTION_DOWN, 10, 20);
        // The pointer index goes into the action's upper bits, so this is a second finger landing
        // at index 1.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 30, 40);
        touch(MotionEvent.ACTION_MOVE, 11, 21, 31.5f, 41);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 11, 21, 31.5f, 41);
        touch(MotionEvent.ACTION_UP, 11, 21);
        touch(MotionEvent.ACTION_CANCEL, 12, 22);
        // The first of two fingers has lifted, so ids 1 and 2 stand at indexes 0 and 1.
        firstId = 1;
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 30, 40);
        List<String> actions = new ArrayList<String>();
        for (String line : engine.lines()) {
            if (line.startsWith("nativeAction")) actions.add(line);
        }
        // The expected lines show the first argument is the acting pointer's id, not its index:
        // index 1 gives id 1 here and id 2 in the last line, where ids start at 1. The second
        // argument is the pointer count.
        assertEquals(Arrays.asList("nativeActionDown(0, 1, [10], [20])",
                "nativeActionPointerDown(1, 2, [10, 30], [20, 40])",
                "nativeActionMove(0, 2, [11, 31.5], [21, 41])",
                "nativeActionPointerUp(1, 2, [11, 31.5], [21, 41])",
                "nativeActionUp(0, 1, [11], [21])",
                "nativeActionCancel(0, 1, [12], [22])",
                "nativeActionPointerDown(2, 2, [10, 30], [20, 40])"), actions);
    }

    @Test
    public void configurationChangeAndDeviceQueries() {
        // Landscape reaches the engine as 2, the Configuration value for landscape orientation.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(Arrays.asList("nativeOnConfigurationChanged(2)"), engine.calls("nativeOnConfigurationChanged"));
        RuntimeEnvironment.setQualifiers("+fr-rCA");
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("35123");
        // The device id query is answered only after this permission is granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        ShadowBuild.setManufacturer("acme");
        ShadowBuild.setModel("x1");
        assertEquals(2, StellaActivity.getOrientation());
        assertEquals(2, StellaActivity.getConfigOrientation());
        assertEquals(Surface.ROTATION_90, StellaActivity.getRotation());
        assertEquals(Surface.ROTATION_90, StellaActivity.getDisplayRotation());
        assertEquals("35123", StellaActivity.getTMDeviceID());
        assertEquals("com.oblavia.idaggers", StellaActivity.packageName());
        // Manufacturer and model are joined with a hyphen.
        assertEquals("acme-x1", StellaActivity.getDeviceModel());
        // The country comes before the language.
        assertEquals("CA-fr", StellaActivity.getLocale());
        assertEquals("fr", StellaActivity.getLanguage());
    }

    @Test
    public void alertMessageOkCallsEngine() {
        StellaActivity.alertMessage("level locked");
        // The dialog is posted to the main looper, so it is run before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Stella SDK", shadowOf(dialog).getTitle().toString());
        assertEquals("level locked", shadowOf(dialog).getMessage().toString());
        // Showing the dialog alone must not call the engine.
        assertTrue(engine.calls("nativeHandleAlertMessageOKPressed").isEmpty());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, engine.calls("nativeHandleAlertMessageOKPressed").size());
    }

    /**
     * A full back-key press, down then up, must raise the exit prompt.
     */
    private void answerBack(int button) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("exit game?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backKeyNoKeepsGameYesQuits() {
        answerBack(DialogInterface.BUTTON_NEGATIVE);
        // Declining keeps the activity; accepting finishes it.
        assertFalse(activity.isFinishing());
        answerBack(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
