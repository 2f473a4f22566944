/*
 * Starts the app and checks that it launches in drawing mode, then tests the control-point editor:
 * each editor test draws, enters edit mode with a double tap on a kept point, then taps with
 * editorAfterTap and presses a dialog button through press.
 */
package org.tortevel.kaleidopaint;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;

public class KaleidoPaintDrawingActivityTest extends GestureTest {

    @Test
    public void startsWithTheDrawingViewInDrawingMode() {
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
        assertFalse(editMode());
    }

    @Test
    public void aTapOnAControlPointInEditModeShowsTheEditor() {
        drag(-0.5, 0.2, 0.0, 0.2);
        doubleTap(-0.5, 0.2);
        // The stroke's end (0, 0.2) is a control point as well as its start.
        assertNotNull(editorAfterTap(0.0, 0.2));
    }

    @Test
    public void aTapInEditModeThatHitsNoControlPointShowsNoEditor() {
        drag(-0.5, 0.2, 0.0, 0.2);
        doubleTap(-0.5, 0.2);
        assertNull(editorAfterTap(0.5, -0.5));
    }

    @Test
    public void deleteRemovesJustTheSelectedPoint() {
        drag(-0.6, 0.2, -0.2, 0.2, 0.2, 0.2);
        doubleTap(-0.6, 0.2);
        press(editorAfterTap(-0.6, 0.2), AlertDialog.BUTTON_NEGATIVE);
        assertNull(editorAfterTap(-0.6, 0.2));
        // The three-point stroke keeps its middle point (-0.2, 0.2) after its first point is
        // deleted.
        assertNotNull(editorAfterTap(-0.2, 0.2));
    }

    @Test
    public void deletingADotsOnlyPointEndsEditMode() {
        tap(0.3, -0.3);
        idle();
        doubleTap(0.3, -0.3);
        press(editorAfterTap(0.3, -0.3), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(editMode());
    }

    @Test
    public void doneEndsEditMode() {
        drag(-0.5, 0.2, 0.0, 0.2);
        doubleTap(-0.5, 0.2);
        press(editorAfterTap(-0.5, 0.2), AlertDialog.BUTTON_POSITIVE);
        assertFalse(editMode());
    }

    private void press(AlertDialog anEditor, int aButton) {
        anEditor.getButton(aButton).performClick();
        // Idling the main looper runs what the click posted to it, so the native call and
        // modelChanged have happened before the next check.
        shadowOf(getMainLooper()).idle();
    }
}
