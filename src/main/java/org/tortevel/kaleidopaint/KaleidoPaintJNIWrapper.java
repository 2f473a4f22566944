/*
 * Declares the entry points into the kaleidopaint native library. All but alloc_model_data and
 * get_double_tap_time take the model pointer that alloc_model_data returned; callers get it from
 * TorteVelModel.lockModelData and unlock once the call returns. Gestures arrive as began, moved,
 * ended and cancelled calls, for one finger and for several.
 */
package org.tortevel.kaleidopaint;

/**
 * KaleidoPaintJNIWrapper hands the view's gestures to the drawing model in the native library.
 * Positions are in pixels with the origin at the bottom-left, with the view's width w and height h.
 */
public class KaleidoPaintJNIWrapper {

    static {
        // Runs once, when the class is initialised and before any native method here is bound; a
        // missing library makes initialisation fail with UnsatisfiedLinkError.
        System.loadLibrary("kaleidopaint");
    }

    public static native long alloc_model_data();

    public static native void touch_began(long aModelData, float x, float y, float w, float h);
    public static native void touch_moved(long aModelData, float x, float y, float w, float h);
    public static native void touch_ended(long aModelData, float x, float y, float w, float h);
    public static native void touch_cancelled(long aModelData);

    public static native void multi_touch_began(long aModelData);
    public static native void multi_touch_moved(long aModelData, int aCount, float[] aPreviousX, float[] aPreviousY,
                                                float[] aCurrentX, float[] aCurrentY, float w, float h);
    public static native void multi_touch_ended(long aModelData);
    public static native void multi_touch_cancelled(long aModelData);

    public static native boolean drawing_is_in_edit_mode(long aModelData);
    public static native boolean single_tap_for_editing(long aModelData, float x, float y, float w, float h);
    public static native void delete_selected_control_point(long aModelData);
    public static native void exit_edit_mode(long aModelData);

    public static native void raw_tap_for_drawing(long aModelData, float x, float y, float w, float h);
    public static native void single_tap_for_drawing(long aModelData);
    public static native void double_tap_for_drawing(long aModelData);
    /**
     * DrawingTest lets 400 ms of main-looper time pass for a lone tap to count on its own rather
     * than as the first half of a double tap.
     */
    public static native double get_double_tap_time();
}
