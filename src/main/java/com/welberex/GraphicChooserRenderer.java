/*
 * Minimal GLSurfaceView renderer: it clears every frame, sizes the viewport to the whole surface
 * and, when the GL surface is created, passes the driver's extension string to a callback so the
 * caller can decide how to start graphics.
 */
package com.welberex;

import android.opengl.GLSurfaceView.Renderer;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GraphicChooserRenderer implements Renderer 
{
	public static interface GraphicChooserRendererCB 
	{
		public void launchGraphics(String szExtensions);
	}
	final String LOG_TAG = "Graphic Chooser Renderer";
    GraphicChooserRendererCB m_cb;
	public GraphicChooserRenderer(GraphicChooserRendererCB cb)
	{
		super();
		Log.d(LOG_TAG, "GraphicChooserRenderer called");
		m_cb= cb;
	}
	@Override
	public void onDrawFrame(GL10 gl) 
	{
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) 
	{
		gl.glViewport(0, 0, width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	{
		// Runs again each time the GL context is recreated, so launchGraphics can be called more
		// than once, and m_cb must not be null.
		m_cb.launchGraphics(gl.glGetString(GL10.GL_EXTENSIONS));
	}
}
