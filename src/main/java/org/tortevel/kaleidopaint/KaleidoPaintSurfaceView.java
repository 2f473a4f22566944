/*
 * Turns Android touch events on the painting surface into calls on the native KaleidoPaint model
 * through KaleidoPaintJNIWrapper, using a small state machine held in itsTouchStatus. A single
 * finger stays a potential tap until it travels past a dp threshold; after that it becomes a
 * stroke, reported as began, moved and ended. A second finger switches to a reshaping mode that
 * reports up to three finger positions together with their previous ones. Each native call is
 * bracketed by lockModelData and unlockModelData, receives the pointer that lockModelData returns,
 * and is followed by requestRender. Taps go to userTappedDrawingAt, which either edits a control
 * point or uses a CountDownTimer to tell single taps from double taps.
 */
package org.tortevel.kaleidopaint;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.MotionEvent;

import org.tortevel.geometrygamesshared.TorteVelModel;
import org.tortevel.geometrygamesshared.TorteVelSurfaceView;

/**
 * KaleidoPaintSurfaceView is a child of TorteVelSurfaceView that is
 * specific to KaleidoPaint.
 *
 * It tracks four touch states: no touch, one finger down, one finger
 * in motion, and multi-finger reshaping.
 *
 * Single and double taps are handled in userTappedDrawingAt.
 */


public class KaleidoPaintSurfaceView extends TorteVelSurfaceView {

    /**
     * Touch states: NONE until a finger lands, ONE_FINGER_DOWN while it may still be a tap,
     * ONE_FINGER_MOVING once it has travelled past the threshold, and RESHAPING once a second
     * finger has joined a first finger that had not yet moved.
     */
    private static final int TOUCHES_NONE = 0;
    private static final int TOUCHES_ONE_FINGER_DOWN = 1;
    private static final int TOUCHES_ONE_FINGER_MOVING = 2;
    private static final int TOUCHES_RESHAPING = 3;

    /**
     * Last reported pointer IDs and positions, with y already flipped, used for reshaping. They
     * are indexed by slot rather than by ID and sized three because at most three fingers are
     * tracked. They are refilled on pointer down, on pointer up and after each reshaping move.
     */
    private int itsPreviousPointerID[] = new int[3];
    private float itsPreviousPointerX[] = {0.0f, 0.0f, 0.0f};
    private float itsPreviousPointerY[] = {0.0f, 0.0f, 0.0f};
    /**
     * Where the first finger landed, with y measured up from the bottom; it is kept so touch_began
     * can be sent with the true start point once the threshold is crossed.
     */
    private float x0, y0;
    private float itsMotionThresholdPx;            // threshold set in the constructor from MOTION_THRESHOLD_DP

    /**
     * Non-null only while a first drawing tap is waiting to be confirmed as a single tap or turned
     * into a double tap.
     */
    private CountDownTimer itsTapTimer;
    private static final float MOTION_THRESHOLD_DP = 8f; // don't count motion unless it exceeds this threshold

    private int itsTouchStatus = TOUCHES_NONE;

    public KaleidoPaintSurfaceView(Context context) {
        this(context, null);
    }

    public KaleidoPaintSurfaceView(Context context, TorteVelModel theModel) {
        super(context, theModel);
        // Convert the motion threshold from dp to px
        itsMotionThresholdPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MOTION_THRESHOLD_DP, context.getResources().getDisplayMetrics());
    }

    /**
     * Manages touch events
     */
    public boolean onTouchEvent(MotionEvent e) {

        int i, j;

        // Scratch arrays for one reshaping move, sized to match the three tracked slots.
        int theCurrentPointerID[] = new int[3];
        float theCurrentPointerX[] = new float[3];
        float theCurrentPointerY[] = new float[3];
        float thePreviousPointerX[] = new float[3];
        float thePreviousPointerY[] = new float[3];

        long theModelPointer;

        float x, y;
        // View size in pixels, passed along with every position to the native calls.
        float w = getWidth();
        float h = getHeight();
        int theCount = 0;

        // getActionMasked strips the pointer index, so POINTER_DOWN and POINTER_UP match here
        // whichever finger changed.
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down is recorded only from NONE; in any other state it is ignored.
                switch (itsTouchStatus) {
                    case TOUCHES_NONE:
                        x0 = e.getX();
                        y0 = e.getY();
                        // Flip y so it is measured from the bottom edge, as is every position sent
                        // to the native side; e.g. a touch at y=100 in a 1000 px tall view becomes
                        // 900.
                        y0 = h - y0;
                        itsTouchStatus = TOUCHES_ONE_FINGER_DOWN;
                        break;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                switch (itsTouchStatus) {
                    case TOUCHES_ONE_FINGER_DOWN:
                        x = e.getX();
                        y = e.getY();
                        y = h - y;
                        float theDeltaX = x - x0;
                        float theDeltaY = y - y0;
                        float theDistanceSquared = theDeltaX * theDeltaX + theDeltaY * theDeltaY;
                        // Comparing squared distances avoids a square root. With an 8 dp threshold
                        // on a density-2 screen (16 px, squared 256), a move of (10, 12) px gives
                        // 244 and stays a potential tap, while (12, 12) gives 288 and starts a
                        // stroke.
                        if (theDistanceSquared >= itsMotionThresholdPx * itsMotionThresholdPx) {
                            theModelPointer = itsModel.lockModelData();
                            // The stroke begins at the saved landing point, not the current one,
                            // so the movement made within the threshold is not lost.
                            KaleidoPaintJNIWrapper.touch_began(theModelPointer, x0, y0, w, h);
                            KaleidoPaintJNIWrapper.touch_moved(theModelPointer, x, y, w, h);
                            itsModel.unlockModelData();
                            requestRender();
                            itsTouchStatus = TOUCHES_ONE_FINGER_MOVING;
                        }
                        break;

                    case TOUCHES_ONE_FINGER_MOVING:
                        // POINTER_DOWN has no MOVING case, so extra fingers leave the state at
                        // MOVING and their moves are dropped here until only one finger remains.
                        if (e.getPointerCount() == 1) {     // need to check because of multiple-finger touches still being processed
                            x = e.getX();
                            y = e.getY();
                            y = h - y;
                            theModelPointer = itsModel.lockModelData();
                            KaleidoPaintJNIWrapper.touch_moved(theModelPointer, x, y, w, h);
                            itsModel.unlockModelData();
                            requestRender();
                        }
                        break;

                    case TOUCHES_RESHAPING:
                        // With more than three fingers the move is skipped and the saved previous
                        // positions are left as they were.
                        if (e.getPointerCount() <= 3) {
                            for (i = 0; i < e.getPointerCount(); i++) {
                                theCurrentPointerID[i] = e.getPointerId(i);
                                theCurrentPointerX[i] = e.getX(i);
                                theCurrentPointerY[i] = h - e.getY(i);
                                // A finger whose ID has no saved match keeps a previous position
                                // of (0, 0).
                                thePreviousPointerX[i] = 0;
                                thePreviousPointerY[i] = 0;
                                // Matching is by pointer ID because slot order can change between
                                // events: if the previous IDs were [0, 1] and the current ones are
                                // [1, 0], slot 0 gets the old position of slot 1, and slot 1 gets
                                // the old position of slot 0.
                                for (j = 0; j < e.getPointerCount(); j++) {
                                    if (theCurrentPointerID[i] == itsPreviousPointerID[j]) {
                                        thePreviousPointerX[i] = itsPreviousPointerX[j];
                                        thePreviousPointerY[i] = itsPreviousPointerY[j];
                                    }
                                }
                            }
                            theModelPointer = itsModel.lockModelData();
                            KaleidoPaintJNIWrapper.multi_touch_moved(theModelPointer, e.getPointerCount(), thePreviousPointerX, thePreviousPointerY, theCurrentPointerX, theCurrentPointerY, w, h);
                            itsModel.unlockModelData();
                            // Save this event's positions as the previous ones for the next move.
                            for (i = 0; i < e.getPointerCount(); i++) {
                                itsPreviousPointerID[i] = theCurrentPointerID[i];
                                itsPreviousPointerX[i] = theCurrentPointerX[i];
                                itsPreviousPointerY[i] = theCurrentPointerY[i];
                            }
                            requestRender();
                        }
                        break;
                }
                break;

            case MotionEvent.ACTION_UP:
                switch (itsTouchStatus) {
                    // The finger lifted before crossing the threshold, so it counts as a tap at
                    // the lift point.
                    case TOUCHES_ONE_FINGER_DOWN:
                        itsTouchStatus = TOUCHES_NONE;
                        x = e.getX();
                        y = e.getY();
                        y = h - y;
                        userTappedDrawingAt(x, y, w, h);
                        break;
                    case TOUCHES_ONE_FINGER_MOVING:
                        itsTouchStatus = TOUCHES_NONE;
                        x = e.getX();
                        y = e.getY();
                        y = h - y;
                        theModelPointer = itsModel.lockModelData();
                        KaleidoPaintJNIWrapper.touch_ended(theModelPointer, x, y, w, h);
                        itsModel.unlockModelData();
                        requestRender();
                        break;
                    case TOUCHES_RESHAPING:
                        itsTouchStatus = TOUCHES_NONE;
                        theModelPointer = itsModel.lockModelData();
                        KaleidoPaintJNIWrapper.multi_touch_ended(theModelPointer);
                        itsModel.unlockModelData();
                        requestRender();
                        break;
                }
                // refresh the options menu
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).invalidateOptionsMenu();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                switch (itsTouchStatus) {
                    case TOUCHES_ONE_FINGER_MOVING:
                        itsTouchStatus = TOUCHES_NONE;
                        theModelPointer = itsModel.lockModelData();
                        KaleidoPaintJNIWrapper.touch_cancelled(theModelPointer);
                        itsModel.unlockModelData();
                        requestRender();
                        break;
                    case TOUCHES_RESHAPING:
                        itsTouchStatus = TOUCHES_NONE;
                        theModelPointer = itsModel.lockModelData();
                        KaleidoPaintJNIWrapper.multi_touch_cancelled(theModelPointer);
                        itsModel.unlockModelData();
                        requestRender();
                        break;
                    // Nothing reached the native side before the threshold was crossed, so only
                    // the state is reset; the other two states send their own cancel call.
                    case TOUCHES_ONE_FINGER_DOWN:
                        itsTouchStatus = TOUCHES_NONE;
                        break;
                }
                // refresh the options menu
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).invalidateOptionsMenu();
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                switch (itsTouchStatus) {
                    // A second finger arriving before the first has moved turns the touch into
                    // reshaping; the positions of all current fingers become the starting previous
                    // values.
                    case TOUCHES_ONE_FINGER_DOWN:
                        theModelPointer = itsModel.lockModelData();
                        KaleidoPaintJNIWrapper.multi_touch_began(theModelPointer);
                        itsModel.unlockModelData();
                        if (e.getPointerCount() <= 3) {
                            for (i = 0; i < e.getPointerCount(); i++) {
                                itsPreviousPointerID[i] = e.getPointerId(i);
                                itsPreviousPointerX[i] = e.getX(i);
                                itsPreviousPointerY[i] = h - e.getY(i);
                            }
                        }
                        itsTouchStatus = TOUCHES_RESHAPING;
                        break;
                    // Another finger joining refills the saved slots from the current fingers, so
                    // the next move compares against these positions.
                    case TOUCHES_RESHAPING:
                        if (e.getPointerCount() <= 3) {
                            for (i = 0; i < e.getPointerCount(); i++) {
                                itsPreviousPointerID[i] = e.getPointerId(i);
                                itsPreviousPointerX[i] = e.getX(i);
                                itsPreviousPointerY[i] = h - e.getY(i);
                            }
                        }
                        break;
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // note on an up event the up finger is also in the event
                switch (itsTouchStatus) {
                    case TOUCHES_RESHAPING:
                        // The limit is four because the lifting finger is still counted; it is
                        // skipped by its action index, so the remaining fingers are packed into
                        // slots starting at 0.
                        if (e.getPointerCount() <= 4) {
                            theCount = 0;
                            for (i = 0; i < e.getPointerCount(); i++) {
                                if (i != e.getActionIndex() && theCount < 3) {
                                    itsPreviousPointerID[theCount] = e.getPointerId(i);
                                    itsPreviousPointerX[theCount] = e.getX(i);
                                    itsPreviousPointerY[theCount] = h - e.getY(i);
                                    theCount++;
                                }
                            }
                        }
                        break;
                }
                break;
        }
        // Every event is consumed, so the view keeps receiving the rest of each gesture.
        return true;
    }

    /**
     * Trigger actions when the drawing is touched.
     * @param aTouchX the x coordinate of the touch.
     * @param aTouchY the y coordinate of the touch.
     * @param aViewWidth current width of the drawing.
     * @param aViewHeight current height of the drawing.
     */
    protected void userTappedDrawingAt(float aTouchX, float aTouchY, float aViewWidth, float aViewHeight) {
        long theModelPointer;

        // Edit mode is read under its own lock, and the lock is released before the tap is
        // handled.
        theModelPointer = itsModel.lockModelData();
        boolean theDrawingIsInEditMode = KaleidoPaintJNIWrapper.drawing_is_in_edit_mode(theModelPointer);
        itsModel.unlockModelData();
        if (theDrawingIsInEditMode) {
            // In edit mode, a tap on a control point shows the editor
            theModelPointer = itsModel.lockModelData();
            boolean theTapHitAControlPoint = KaleidoPaintJNIWrapper.single_tap_for_editing(theModelPointer, aTouchX, aTouchY, aViewWidth, aViewHeight);
            itsModel.unlockModelData();

            if (theTapHitAControlPoint) {
                // The editor opens only when the view's context is the drawing activity; a render
                // is requested either way once a control point was hit.
                if (getContext() instanceof KaleidoPaintDrawingActivity) {
                    ((KaleidoPaintDrawingActivity) getContext()).showEditor();
                }
                requestRender();
            }
        } else {
            if (itsTapTimer != null) {         // second tap arrived in time: handle double tap
                itsTapTimer.cancel();
                itsTapTimer = null;
                // The pointer from lockModelData is passed straight in, and the unlock on the next
                // line pairs with it.
                KaleidoPaintJNIWrapper.double_tap_for_drawing(itsModel.lockModelData());
                itsModel.unlockModelData();
                requestRender();

                // refresh the options menu
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).invalidateOptionsMenu();
                }

            } else {
                // Record the tap and treat it as a single tap unless a second tap follows within the double tap time
                theModelPointer = itsModel.lockModelData();
                // The tap position is handed over now; onFinish later confirms it as a single tap
                // without passing the coordinates again.
                KaleidoPaintJNIWrapper.raw_tap_for_drawing(theModelPointer, aTouchX, aTouchY, aViewWidth, aViewHeight);
                itsModel.unlockModelData();

                // The native double-tap time is in seconds and is scaled to milliseconds; e.g. 0.3
                // becomes 300 ms.
                long theDoubleTapTime = (long) (1000 * KaleidoPaintJNIWrapper.get_double_tap_time());
                // The tick interval is twice the total duration, so onTick never fires before
                // onFinish, and only onFinish does any work.
                itsTapTimer = new CountDownTimer(theDoubleTapTime,
                        2 * theDoubleTapTime) {
                    public void onTick(long millisUntilFinished) {
                    }

                    // Runs when the window passes with no second tap; clearing itsTapTimer lets
                    // the next tap open a fresh window instead of being treated as a double tap.
                    public void onFinish() {
                        long theModelPointer = itsModel.lockModelData();
                        KaleidoPaintJNIWrapper.single_tap_for_drawing(theModelPointer);
                        itsModel.unlockModelData();
                        requestRender();
                        itsTapTimer = null;
                        // refresh the options menu
                        if (getContext() instanceof Activity) {
                            ((Activity) getContext()).invalidateOptionsMenu();
                        }
                    }
                };
                itsTapTimer.start();
            }
        }
    }
}
