package org.tortevel.kaleidopaint;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts KaleidoPaintDrawingActivity and sends gestures to its view. Positions are in the model's
 * view units: (0, 0) is the view's centre and 1 is half the view's smaller side.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GestureTest {

    KaleidoPaintDrawingActivity activity;
    KaleidoPaintSurfaceView view;

    @Before
    public void startTheApp() {
        activity = Robolectric.buildActivity(KaleidoPaintDrawingActivity.class).setup().visible().get();
        // the content view has to be the drawing view
        view = (KaleidoPaintSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Sends one event with pointers 0, 1, ... at the given (x, y) pairs; a pointer action is the last one's. */
    void send(int action, double... xy) {
        int n = xy.length / 2;
        float w = view.getWidth(), h = view.getHeight(), m = Math.min(w, h);
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = (float) (xy[2 * i] * m + w) / 2;
            coords[i].y = h - (float) (xy[2 * i + 1] * m + h) / 2;
        }
        if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            action |= (n - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        }
        MotionEvent e = MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    void tap(double x, double y) {
        send(MotionEvent.ACTION_DOWN, x, y);
        send(MotionEvent.ACTION_UP, x, y);
    }

    void doubleTap(double x, double y) {
        tap(x, y);
        tap(x, y);
    }

    /** One finger down at the first point, moving through the others, up at the last. */
    void drag(double... path) {
        send(MotionEvent.ACTION_DOWN, path[0], path[1]);
        for (int i = 2; i < path.length; i += 2) {
            send(MotionEvent.ACTION_MOVE, path[i], path[i + 1]);
        }
        send(MotionEvent.ACTION_UP, path[path.length - 2], path[path.length - 1]);
    }

    /** Fingers go down one by one at from, move together to to, then lift, or are cancelled. */
    void reshape(boolean cancel, double[] from, double[] to) {
        send(MotionEvent.ACTION_DOWN, from[0], from[1]);
        for (int k = 4; k <= from.length; k += 2) {
            send(MotionEvent.ACTION_POINTER_DOWN, Arrays.copyOf(from, k));
        }
        send(MotionEvent.ACTION_MOVE, to);
        if (cancel) {
            send(MotionEvent.ACTION_CANCEL, to);
            return;
        }
        for (int k = to.length; k >= 4; k -= 2) {
            send(MotionEvent.ACTION_POINTER_UP, Arrays.copyOf(to, k));
        }
        send(MotionEvent.ACTION_UP, to[0], to[1]);
    }

    /** Lets the double-tap time pass. */
    void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    boolean editMode() {
        boolean theEditMode = KaleidoPaintJNIWrapper.drawing_is_in_edit_mode(activity.itsModel.lockModelData());
        activity.itsModel.unlockModelData();
        return theEditMode;
    }

    /** The editor that a tap at (x, y) showed, or null. */
    AlertDialog editorAfterTap(double x, double y) {
        tap(x, y);
        AlertDialog theDialog = ShadowAlertDialog.getLatestAlertDialog();
        return theDialog != null && theDialog.isShowing() ? theDialog : null;
    }
}
