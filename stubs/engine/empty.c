/* Stand-in for the engine's support libraries (gnustl_shared, amagic, openal, webp): empty, so that
 * the game activity's System.loadLibrary calls succeed. */
