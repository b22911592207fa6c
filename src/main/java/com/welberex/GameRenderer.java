/*
 * Renderer that forwards each surface callback to the GameView: frames to renderGame, size changes
 * to resizeGame, and surface creation to glSurfaceCreated with the GL and config objects.
 */
package com.welberex;

import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer
{
	private GameView mGameView = null;
	private static final String LOG_TAG="GameRenderer";

	public GameRenderer( GameView v )
	{
		mGameView = v;
	}

	@Override 
	public void onDrawFrame(GL10 gl)
	{
		mGameView.renderGame();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		Log.d(LOG_TAG,"onSurfaceChanged");
		mGameView.resizeGame(width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		Log.d(LOG_TAG,"onSurfaceCreated");
		mGameView.glSurfaceCreated(gl,config);
	}
}
