package com.welberex;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The surface GameView draws on. It hands everything on to the framework's GLSurfaceView, whose
 * nested types (Renderer, EGLContextFactory, EGLConfigChooser) it inherits.
 */
public class GLSurfaceView extends android.opengl.GLSurfaceView
{
    /**
     * Layout inflation calls this two-argument constructor, so the view can be declared in XML.
     */
    public GLSurfaceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
