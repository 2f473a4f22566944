package org.tortevel.geometrygamesshared;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * TorteVelSurfaceView shows the model through OpenGL ES 2, redrawing only when asked to by
 * requestRender().
 */
public class TorteVelSurfaceView extends GLSurfaceView {

    protected TorteVelModel itsModel;

    public TorteVelSurfaceView(Context context, TorteVelModel theModel) {
        super(context);
        itsModel = theModel;
        setEGLContextClientVersion(2);
        setRenderer(new TorteVelRenderer());
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }
}
