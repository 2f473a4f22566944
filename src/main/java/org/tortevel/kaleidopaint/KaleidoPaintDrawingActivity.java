/*
 * Creates the native model data, keeps it in a TorteVelModel and shows it through a
 * KaleidoPaintSurfaceView as the whole content view. Each of the editor dialog's two buttons makes
 * one native call on the model and then calls modelChanged, which asks the view to redraw and the
 * options menu to be rebuilt.
 */
package org.tortevel.kaleidopaint;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import org.tortevel.geometrygamesshared.TorteVelModel;

/**
 * KaleidoPaintDrawingActivity is the app's start: it makes the model and shows the drawing.
 */
public class KaleidoPaintDrawingActivity extends Activity {

    TorteVelModel itsModel;
    KaleidoPaintSurfaceView itsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first use of KaleidoPaintJNIWrapper initialises that class, which loads the native
        // library before alloc_model_data runs.
        itsModel = new TorteVelModel(KaleidoPaintJNIWrapper.alloc_model_data());
        itsView = new KaleidoPaintSurfaceView(this, itsModel);
        setContentView(itsView);
    }

    /**
     * Shows the editor for the control point that the last tap in edit mode selected.
     */
    public void showEditor() {
        new AlertDialog.Builder(this)
                .setTitle("Control point")
                .setNegativeButton("Delete", (dialog, which) -> {
                    // The argument takes the lock before the native call starts, and the next line
                    // releases it once the call returns.
                    KaleidoPaintJNIWrapper.delete_selected_control_point(itsModel.lockModelData());
                    itsModel.unlockModelData();
                    modelChanged();
                })
                .setPositiveButton("Done", (dialog, which) -> {
                    KaleidoPaintJNIWrapper.exit_edit_mode(itsModel.lockModelData());
                    itsModel.unlockModelData();
                    modelChanged();
                })
                .show();
    }

    private void modelChanged() {
        // The view redraws only when asked, so without this the change would not appear.
        itsView.requestRender();
        invalidateOptionsMenu();
    }
}
