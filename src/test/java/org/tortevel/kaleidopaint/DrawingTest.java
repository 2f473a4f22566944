/*
 * Draws through GestureTest's helpers in view units and probes the result with double taps: a miss
 * must leave edit mode off, so misses followed by one hit show both where points are and where
 * they are not.
 */
package org.tortevel.kaleidopaint;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;

/**
 * What is drawn is read back through the double tap: it enters edit mode only on a kept point.
 */
public class DrawingTest extends GestureTest {

    @Test
    public void aStrokeKeepsThePointWhereTheFingerWentDown() {
        drag(-0.5, 0.2, 0.0, 0.2);
        doubleTap(-0.5, 0.2);
        assertTrue(editMode());
    }

    @Test
    public void aSingleTapAddsADotOnceTheDoubleTapTimeHasPassed() {
        tap(0.3, -0.3);
        // Without this wait, the next double tap's first tap would pair with this one instead of
        // leaving it as a dot.
        idle();
        doubleTap(0.3, -0.3);
        assertTrue(editMode());
    }

    @Test
    public void aDoubleTapEntersEditModeOnlyOnAStrokeAndMakesNoDot() {
        drag(-0.5, 0.2, 0.0, 0.2);
        doubleTap(0.5, -0.5);
        idle();
        // The first double tap missed, and repeating it after the double-tap time shows that it
        // left no dot behind.
        doubleTap(0.5, -0.5);
        assertFalse(editMode());
        doubleTap(0.0, 0.2);
        assertTrue(editMode());
    }

    @Test
    public void twoFingersTurnAndScaleWhatWasDrawnBeforeButNotWhatIsDrawnAfter() {
        drag(0.2, 0.0, 0.2, 0.4);
        // (-0.2, 0), (0.2, 0) to (0, -0.4), (0, 0.4): a quarter turn about the centre, doubled
        reshape(false, new double[] {-0.2, 0, 0.2, 0}, new double[] {0, -0.4, 0, 0.4});
        drag(-0.5, -0.5, -0.5, -0.1);
        // The stroke's start (0.2, 0) turns to (0, 0.2) and doubles to (0, 0.4), so the old spot
        // misses and the new one hits.
        doubleTap(0.2, 0.0);
        assertFalse(editMode());
        doubleTap(0.0, 0.4);
        assertTrue(editMode());
        // The stroke drawn after the reshape still starts at (-0.5, -0.5), where a tap in edit
        // mode opens the editor.
        assertNotNull(editorAfterTap(-0.5, -0.5));
    }

    @Test
    public void threeFingersShearAfterTheLastReshapeAndACancelledReshapePutsItBack() {
        drag(0.2, 0.2, 0.2, -0.2);
        reshape(false, new double[] {-0.4, -0.4, 0.4, -0.4}, new double[] {-0.4, -0.2, 0.4, -0.2});
        // the shear (x, y) -> (x + y, y) after the move up by 0.2 takes (0.2, 0.2) to (0.6, 0.4)
        reshape(false, new double[] {0, 0, 0.4, 0, 0, 0.4}, new double[] {0, 0, 0.4, 0, 0.4, 0.4});
        // Had this move up by 0.4 been kept, the point would be at (0.6, 0.8); tapping there
        // misses because the cancel undid it.
        reshape(true, new double[] {-0.4, -0.4, 0.4, -0.4}, new double[] {-0.4, 0, 0.4, 0});
        doubleTap(0.2, 0.2);
        doubleTap(0.6, 0.8);
        assertFalse(editMode());
        doubleTap(0.6, 0.4);
        assertTrue(editMode());
    }

    @Test
    public void threeFingersInALineMoveTheDrawingByTheTwoFingerRule() {
        drag(0.2, 0.2, 0.6, 0.2);
        // All three fingers move up by 0.4 and lie on one line, so they cannot fix an affine map;
        // the drawing just moves up, taking (0.2, 0.2) to (0.2, 0.6).
        reshape(false, new double[] {-0.4, 0, 0, 0, 0.4, 0}, new double[] {-0.4, 0.4, 0, 0.4, 0.4, 0.4});
        doubleTap(0.2, 0.6);
        assertTrue(editMode());
    }

    @Test
    public void aSmallMoveStaysATapAndACancelledStrokeLeavesNothing() {
        send(MotionEvent.ACTION_DOWN, -0.5, 0.2);
        send(MotionEvent.ACTION_MOVE, 0.0, 0.2);
        send(MotionEvent.ACTION_CANCEL, 0.0, 0.2);
        // under the 8 dp motion threshold: 5 px
        double theSmallMove = 10.0 / Math.min(view.getWidth(), view.getHeight());
        send(MotionEvent.ACTION_DOWN, 0.5, -0.5);
        send(MotionEvent.ACTION_MOVE, 0.5 + theSmallMove, -0.5);
        send(MotionEvent.ACTION_UP, 0.5 + theSmallMove, -0.5);
        tap(0.5, -0.5);     // the second tap of a double tap, which hits nothing
        idle();
        // A short stroke here would have kept a point, so this miss shows that the small move
        // stayed a tap.
        doubleTap(0.5, -0.5);
        // Its start keeps no point, so the cancelled stroke left nothing.
        doubleTap(-0.5, 0.2);
        assertFalse(editMode());
    }
}
