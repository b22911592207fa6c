package com.welberex;

import android.app.Application;

/**
 * Base of the game's Application class.
 */
public class GameApp extends Application
{
}
