/*
 * Connects an OpenGL ES 2.0 surface to a native game engine and relays the engine's requests to
 * MainActivity. StartNativeInit runs nativeInit once on a background thread while holding
 * mRendererLock. Until that finishes, lifecycle, GL-init and resize calls only store state or do
 * nothing. Once native init has ended, renderGame finishes GL setup, replays the saved surface
 * size, and then each frame runs one queued task, passes on any pending edited text, and updates
 * or stands by. Data from other threads reaches the frame loop through a copy-on-write task queue
 * and an edit string guarded by mEditLock; most other public methods forward to the activity.
 */
package com.welberex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.welberex.mediaplayer.MoviePlayerActivity;
import com.welberex.mediaplayer.MoviesSubtitleItem;
import com.welberex.pack.ResFileReader;
import com.welberex.socialconnect.FacebookSC;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

@TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
public class GameView extends GLSurfaceView 
{
	private static final String LOG_TAG = "GameView";
    /**
     * Receives the GL extension string from glSurfaceCreated each time a surface is created while
     * mGLInited is still false.
     */
    public interface GameViewCB{
    	void OnGLReady(String glExtensions);
    }
    /**
     * Null until Init runs, so Init must come before any method that uses the activity, including
     * GetImageFromText and StartNativeInit.
     */
    private MainActivity mActivity = null;
    private GameViewCB m_cb;
    /**
     * Serialises native calls across the init thread, the frame loop and the lifecycle forwarders.
     * It is also exposed through Lock and Unlock, and every lock call must be paired with an
     * unlock.
     */
    private ReentrantLock     mRendererLock = new ReentrantLock();
    /**
     * Set only inside initOpenGL after nativeInitGL. It decides whether renderGame does setup or a
     * normal frame, and whether glSurfaceCreated treats the surface as a restore.
     */
    private AtomicBoolean mGLInited = new AtomicBoolean(false);
    /**
     * compareAndSet on this flag lets StartNativeInit start the init thread at most once, even if
     * an early return prevents it from finishing.
     */
    private AtomicBoolean mNativeInitStarted = new AtomicBoolean(false);
    /**
     * Set after nativeInit returns. Every native lifecycle forwarder and initOpenGL check it
     * first, so before this point those calls silently do nothing.
     */
    private AtomicBoolean mNativeInitEnded = new AtomicBoolean(false);
    /**
     * Set by PlayMovieFromPack and cleared in onResume; it is what IsMoviePlaying reports.
     */
    private boolean			mPlayingMovie = false;
    
    /**
     * Config and size recorded before GL is initialised so that renderGame can replay them once
     * native init allows GL setup.
     */
    private EGLConfig 		mGLConfig = null;
    private int 			mWidth = 0;
    private int				mHeight = 0;
    private boolean 		m_keyboardShowed = false;
    
    /**
     * Indexed by textureCompressionType minus one in getDataPackName; type 0 means no suffix.
     */
    private static String[] dataPackSuffix = {
    	"etc",
		"pvrtc",
		"atc",
		"dxt"
    };
    
    private FlurryRewardAPI flurryRewardAPI;    
    /**
     * Read by getDataPackName on every call, and read once by the init thread when it calls
     * nativeInit.
     */
    private int  textureCompressionType = 0;
    /**
     * Captured from the first surface created and kept for later surfaces. The init thread reads
     * whatever value it holds when it runs.
     */
    private String m_glExtensionsString = null;

    /**
     * Latest text handed in by OnEditTextChanged, waiting for the next renderGame frame; a newer
     * value overwrites an undelivered one.
     */
    private String	mEditString = null;
    private ReentrantLock mEditLock = new ReentrantLock();

    /**
     * Requests exactly 8-bit red, green, blue and alpha, with at least 16 depth bits and no
     * stencil minimum. It renders continuously and, from API 11, keeps the EGL context across
     * pauses.
     */
    @SuppressLint("NewApi")
	public GameView(Context context, AttributeSet attrs) 
    {
            super(context, attrs);
            setEGLContextFactory(new ContextFactory());
            setEGLConfigChooser( new ConfigChooser(8, 8, 8, 8, 16, 0));
            setRenderer(new GameRenderer(this));
            setRenderMode(RENDERMODE_CONTINUOUSLY );
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                setPreserveEGLContextOnPause(true);
    }
    
    /**
     * Creates contexts for client version 2 that share no objects with any other context.
     */
    private static class ContextFactory implements GLSurfaceView.EGLContextFactory 
    {
            private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
            public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) 
            {
                    Log.w("gameview", "creating OpenGL ES 2.0 context");
                    // Errors left over from earlier calls are drained first, so the log after
                    // creation only reports errors from eglCreateContext.
                    checkEglError("Before eglCreateContext", egl);
                    // Attribute list made of key and value pairs, ending with EGL_NONE.
                    int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
                    EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attrib_list);
                    checkEglError("After eglCreateContext", egl);
                    return context;
            }

            public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) 
            {
                    egl.eglDestroyContext(display, context);
            }
    }

    /**
     * Picks an OpenGL ES 2.0 config with exactly the given colour sizes and at least the given
     * depth and stencil sizes.
     */
    private static class ConfigChooser implements GLSurfaceView.EGLConfigChooser 
    {
            /**
             * Renderable-type bit that limits the query to configs usable with OpenGL ES 2.0.
             */
            private static int EGL_OPENGL_ES2_BIT = 4;
            private int mRedSize, mGreenSize, mBlueSize, mAlphaSize, mDepthSize, mStencilSize;

            public ConfigChooser(int r, int g, int b, int a, int depth, int stencil) 
            {
                    mRedSize = r;
                    mGreenSize = g;
                    mBlueSize = b;
                    mAlphaSize = a;
                    mDepthSize = depth;
                    mStencilSize = stencil;
            }

            public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) 
            {
                    // eglChooseConfig takes every size as a minimum.
                    int[] attribs = {
                            EGL10.EGL_RED_SIZE, mRedSize,
                            EGL10.EGL_GREEN_SIZE, mGreenSize,
                            EGL10.EGL_BLUE_SIZE, mBlueSize,
                            EGL10.EGL_ALPHA_SIZE, mAlphaSize,
                            EGL10.EGL_DEPTH_SIZE, mDepthSize,
                            EGL10.EGL_STENCIL_SIZE, mStencilSize,
                            EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                            EGL10.EGL_NONE };
                    int[] num = new int[1];
                    // This first call passes a null array only to learn how many configs match.
                    // The second call fills an array of that size.
                    egl.eglChooseConfig(display, attribs, null, 0, num);
                    // Math.max keeps the array size from going negative if the count is not filled
                    // in sensibly.
                    EGLConfig[] configs = new EGLConfig[Math.max(num[0], 0)];
                    egl.eglChooseConfig(display, attribs, configs, configs.length, num);
                    // Returns the first listed config whose colour sizes equal the request
                    // exactly; depth and stencil stay minimums. For example, a config with 10-bit
                    // red and 8-bit alpha passes eglChooseConfig but is skipped here.
                    for (int i = 0; i < num[0]; ++i) 
                    {
                            EGLConfig config = configs[i];
                            if (getAttrib(egl, display, config, EGL10.EGL_RED_SIZE) == mRedSize
                                    && getAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE) == mGreenSize
                                    && getAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE) == mBlueSize
                                    && getAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE) == mAlphaSize)
                                    return config;
                    }
                    // There is no fallback to a looser match, so a device without an exact 8-8-8-8
                    // ES2 config makes surface setup throw.
                    throw new IllegalArgumentException("No OpenGL ES 2.0 config matches");
            }

            private static int getAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attrib) 
            {
                    int[] value = new int[1];
                    // Returns -1 when the query fails, which never equals a requested size, so
                    // that config is skipped.
                    return egl.eglGetConfigAttrib(display, config, attrib, value) ? value[0] : -1;
            }
    }
        
    /**
     * Calls eglGetError until it reports EGL_SUCCESS and logs each error in hex; it never throws,
     * so the caller always continues.
     */
    private static void checkEglError(String prompt, EGL10 egl) 
    {
            int error;
            while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) 
            {
                    Log.e("gameview", String.format("%s: EGL error: 0x%x", prompt, error));
            }
    }
        
    /**
     * Renders text into PNG bytes by laying out an off-screen TextView and drawing it onto a
     * bitmap of its measured size. A null text or an unparseable fontColor throws before any
     * drawing.
     */
    public byte[] GetImageFromText( String text, 
    								String fontName, 
    								int fontSize, 
    								int horAlignment, 
    								boolean isShort, 
    								int objectWidth, 
    								int objectHeight,
    								String fontColor ) {

    	// An empty string would measure to zero width, and Bitmap.createBitmap throws on a zero
    	// dimension, so a single space is drawn instead.
    	if( text.equals( "" ) )
    		text = " ";

	    TextView textView = new TextView( mActivity );
	    textView.setTextSize( TypedValue.COMPLEX_UNIT_PX, fontSize );
	    textView.setTextColor( Color.parseColor( fontColor ) );
	    textView.setBackgroundColor( Color.TRANSPARENT );
	
	    {	// Setting typeface
		    boolean hasFont = false;
	        try {
	            // A font is used only if fonts/<fontName>.ttf is listed in the assets. If listing
	            // fails, the default typeface is kept.
	            hasFont = Arrays.asList(mActivity.getAssets().list("fonts")).contains(fontName + ".ttf");
	        } catch (IOException e) {
	        }
	    
		    if( hasFont )
		    {
				Typeface tf = Typeface.createFromAsset( mActivity.getAssets(), "fonts/" + fontName + ".ttf" );
				Log.v("image text", "typeface created: " + fontName);
				textView.setTypeface( tf, Typeface.NORMAL );
		    }
		    else
		    {
				Log.v("image text", "typeface not created: " + fontName);
		    }
	    }
	
	    textView.setText( text.subSequence( 0, text.length() ) );
	    textView.setMaxWidth( objectWidth );
	    // Short text is limited to one line and cut at the end with an ellipsis when it is wider
	    // than objectWidth.
	    if( isShort )
	    {
	        textView.setSingleLine(); 
	        textView.setEllipsize( TextUtils.TruncateAt.END );
		}
	
		// The raw sizes are used as measure specs. A plain positive int carries no mode bits,
		// which is MeasureSpec.UNSPECIFIED, so the size comes from the content, with width capped
		// by setMaxWidth.
		textView.measure( objectWidth, objectHeight );
    	int width = textView.getMeasuredWidth(); 
        int height = textView.getMeasuredHeight(); 
        
        // ARGB_8888 with a transparent background keeps areas without text see-through in the
        // result.
        Bitmap bitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
	    Canvas canvas = new Canvas( bitmap );
	    
	    // The view has never been attached to a window, so it is laid out by hand at the measured
	    // size before drawing.
	    textView.layout( 0, 0, width, height );
	    textView.draw( canvas );

	    
	    ByteArrayOutputStream stream = new ByteArrayOutputStream();
	    // PNG is lossless, so the quality argument has no effect.
	    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
	    return stream.toByteArray();
	}

    /**
     * Must run before StartNativeInit and before any surface callback, because both the activity
     * and the callback are dereferenced there.
     */
    void Init(MainActivity context, GameViewCB cb)
    {
        mActivity = context;
        m_cb = cb;
    }

    /**
     * Runs once; later calls fail the compareAndSet and return at once.
     */
    public void StartNativeInit()
    {
        if(mNativeInitStarted.compareAndSet(false, true))
        {
            // On the first call native init has not ended yet, so this onStart forwards nothing.
            onStart();
            
            File filesDir = mActivity.getFilesDir();
            // Returning here leaves mNativeInitStarted true, so later calls also do nothing and
            // native init never runs.
            if (filesDir == null)
            {
                Log.e(LOG_TAG, "Can't getFilesDir(), maybe SD Card problem");
                return;
            }
            
            String dataDir = filesDir.getPath();

            // Builds <filesDir>/<app_name>/user; mkdirs creates any missing parents, and its
            // result is not checked.
            String appDataDir = dataDir + "/" + mActivity.getResources().getString(R.string.app_name);
            String userDataDir = appDataDir + "/user";

            File userDataDirFile = new File(userDataDir, "");
            userDataDirFile.mkdirs();
            
            File allDataDirFile = new File(appDataDir, "");
            allDataDirFile.mkdirs();
            
            // Features are collected on the calling thread and captured as a final array for the
            // init thread.
            final String[] supportedFeatures = SupportedFeaturesHelper.getSupportedFeatures();
            
            Thread thread = new Thread()
            {
                @Override
                public void run()
                {
                    // The lock is held for the whole of nativeInit, so any other native call that
                    // takes it waits until init returns.
                    mRendererLock.lock();
            
                    nativeInit(
                    		AppData.GetPackFilesManager().GetSupportedLanguage(), 
                    		AppData.GetPackFilesManager().GetDataFolder(),
                            userDataDir,
                            AppData.GetPackFilesManager().GetPlatformType(),
                            textureCompressionType,
                            m_glExtensionsString,
                            mActivity.GetUniqueId(),
                            supportedFeatures
                            );
        
                    
                    mRendererLock.unlock();
                    
                    // Set after the unlock, so a call that gets the lock in between still sees
                    // init as unfinished and skips its native work.
                    mNativeInitEnded.set(true);
                }
            };
            thread.start();
        }
    }
    
    /**
     * Lets callers outside this class hold the renderer lock around their own native calls.
     */
    public void Lock()
    {
        mRendererLock.lock();
    }
        
    public void Unlock()
    {
        mRendererLock.unlock();
    }
    
    public boolean IsNativeInited()
    {
        return mNativeInitEnded.get();
    }

    public void StopLogos(boolean hide_game_logo)
    {
        mActivity.StopLogos(hide_game_logo);
    }
    
    public void SetProgressValue(double val)
    {
        mActivity.SetProgressValue(val);
    }

    /**
     * This forwarder and the ones like it catch every Throwable, print it and carry on, so
     * failures in the activity never reach the caller.
     */
    public void OpenEmailApp()
    {
        try{
            mActivity.showNewsSubscriber();
        }catch(Throwable e){
            e.printStackTrace();
        }
    }

    public void ShowBrowser(String url, int urlID)
    {
        try{
            mActivity.ShowBrowser(url, urlID);
        } catch(Throwable e){
            e.printStackTrace();
        }
    }

    public boolean CopyToClipboard(String text)
    {
        try{
            mActivity.CopyToClipboard(text);
            // Returns true only when the activity call completes without throwing.
            return true;
        } catch(Throwable e){
            e.printStackTrace();
        }
        return false;
    }
        
    //FEATURE_INAPP_PURCHASE
    public void EnableInAppPurchases()
    {
        mActivity.EnableInAppPurchases();
    }

    public boolean RequestPurchase(String strPurchaseId)
    {
        Log.d("Purchase", "RequestPurchase:"+strPurchaseId);
        return mActivity.RequestPurchase(strPurchaseId);
    }

    public boolean RestorePurchase()
    {
        Log.d("Purchase", "RestorePurchase:");
        return mActivity.RestorePurchase();
    }

    /**
     * The lifecycle forwarders below all follow one pattern: call native code only after init has
     * ended, and only while holding mRendererLock.
     */
    public void onStart()
    {
        if(mNativeInitEnded.get())
        {
            mRendererLock.lock();
            nativeOnStart();
            mRendererLock.unlock();
        }
    }

    public void onStop()
    {
        if(mNativeInitEnded.get())
        {
            mRendererLock.lock();
            nativeOnStop();
            mRendererLock.unlock();
        }
    }
    
    @Override
    public void onPause()
    {
        // The superclass pause runs before the engine is told, whether or not native init has
        // ended.
        super.onPause();

        if(mNativeInitEnded.get())
        {
            mRendererLock.lock();
            nativeOnPause();
            mRendererLock.unlock();
        }
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Coming back to this view after the movie activity counts as the end of playback.
        mPlayingMovie = false;
        if(mNativeInitEnded.get())
        {
            mRendererLock.lock();
            nativeOnResume();
            mRendererLock.unlock();
        }
    }
    
    public void onFocusChanged(boolean hasFocus)
    {
        if(mNativeInitEnded.get())
        {
            mRendererLock.lock();
            nativeOnFocusChanged(hasFocus);
            mRendererLock.unlock();
        }
    }
    
    public String getDataPackName(String name)
    {
        // Types 1 to 4 pick a suffix, using type minus one as the index, so type 2 gives
        // "name_pvrtc". Type 0, negative types and types above 4 return the name unchanged.
        return (textureCompressionType <= dataPackSuffix.length && textureCompressionType > 0) ? name +'_' + dataPackSuffix[textureCompressionType - 1] :  name;
    }

    public void setTextureCompressionType( int type )
    {
    	// To affect nativeInit, this must be set before the init thread reads the field.
    	// getDataPackName reads the current value on every call.
    	this.textureCompressionType = type;
    }

    /**
     * Asks the activity to show the game view while GL setup has not happened yet, and starts the
     * loading screen once it has.
     */
    public void afterLogos()
    {
        if(!mGLInited.get())
            mActivity.requestShowGameView();
        else 
            mActivity.launchLoadingScreen();
    }
    
    /**
     * The config argument is not used. Before native init ends this does nothing, so renderGame
     * retries it every frame.
     */
    public void initOpenGL(EGLConfig config)
    {
        if(mNativeInitEnded.get())
        {
             mRendererLock.lock();
             Log.w(LOG_TAG, "EGL INIT");
             nativeInitGL();
             mGLInited.set(true);
             mRendererLock.unlock();
        }
    }
    
    public void showGameLayout()
    {
        // Posts the call to the activity's UI thread, so it returns before the layout changes.
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mActivity.showGameLayout();
            }
        });
    }
    
    /**
     * Frames before native init ends run setup that does nothing: initOpenGL skips, and resizeGame
     * only stores mWidth and mHeight again. On the first later frame, initOpenGL sets mGLInited,
     * and resizeGame then passes the saved size to nativeResize.
     */
    public void renderGame()
    {
        if(!mGLInited.get())
        {
             initOpenGL(mGLConfig);
             resizeGame(mWidth, mHeight);
        }
    	else
    	{
            // At most one queued task runs per frame, and it runs before the renderer lock is
            // taken.
            ExecuteGlThreadTask();
            mRendererLock.lock();

            // The edit lock is held only to hand over and clear the string, so the UI side is
            // blocked for a moment at most.
            mEditLock.lock();
            if (mEditString != null)
            {
                nativeOnTextEdited(mEditString);
                mEditString = null;
            }
            mEditLock.unlock();

    	    // While the activity window lacks focus, the engine gets standby calls instead of
    	    // updates.
    	    if (!mActivity.hasWindowFocus())
    	    {
    	        // stand by mode
                nativeStandBy();
    	    }
    	    else
    	    {
        		nativeUpdate();
    	    }
            mRendererLock.unlock();
    	}
    }
    
    public void glSurfaceCreated( GL10 gl, EGLConfig config ) 
    {
        // Only the first surface's extension string is kept.
        if (m_glExtensionsString == null){
            m_glExtensionsString = gl.glGetString(GL10.GL_EXTENSIONS);
        }
        // A surface created after GL init is a restore: the restore task goes to the front of the
        // queue so the next frame handles it before other tasks.
        if(mGLInited.get()){               
            AddGlThreadTask(GlThreadTasks.GTT_OnContextRestored, true);
            requestRender();
        } 
        else
        {
            // Before GL init, the config is saved and the callback is given the extension string;
            // each surface created in this state repeats that.
            mGLConfig = config;
            m_cb.OnGLReady(m_glExtensionsString);
        }
    }
    
    public void onContextLost() 
    {
        nativeContextLost();
    }

    /**
     * Before GL init, this only records the size for renderGame to replay. After GL init, it
     * passes the size to native code together with the platform resource size, and ignores
     * nativeResize's result.
     */
    public void resizeGame(int width, int height)
    {
        if(!mGLInited.get())
        {
            mWidth = width;
            mHeight = height;
        }
    	else
    	{
            mRendererLock.lock();
            Log.w(LOG_TAG, "EGL RESIZE " + width +":"+ height);
            Point resSize = AppData.GetPackFilesManager().GetPlatformResourceSize();
            nativeResize(width, height, resSize.x, resSize.y );

            mRendererLock.unlock();
    	}
    }

    /**
     * A copy-on-write list lets tasks be added while the frame loop reads and removes them, at the
     * cost of copying the list on every change.
     */
    List<GlThreadTasks> m_aGlThreadTasks = new CopyOnWriteArrayList<GlThreadTasks>();
    void AddGlThreadTask(GlThreadTasks task)
    {
        AddGlThreadTask(task, false);
    }
    void AddGlThreadTask(GlThreadTasks task, boolean bToBegin)
    {
        Log.d(LOG_TAG, "qqq: AddGlThreadTask " + task);
        
        // Index 0 is the next task GetGlThreadTask returns.
        if(bToBegin)
            m_aGlThreadTasks.add(0, task);
        else        
            m_aGlThreadTasks.add(task);
    }
    
    /**
     * Takes the head task, then removes all other copies of it, so duplicates run once. For
     * example, [PauseMusic, ResumeMusic, PauseMusic] returns PauseMusic and leaves [ResumeMusic].
     * An empty queue gives GTT_NONE.
     */
    GlThreadTasks GetGlThreadTask()
    {
        GlThreadTasks ret = GlThreadTasks.GTT_NONE;
        if(!m_aGlThreadTasks.isEmpty()){
            ret = m_aGlThreadTasks.get(0);
            m_aGlThreadTasks.remove(0);
            
            
            Log.d(LOG_TAG, "qqq: GetGlThreadTask " + ret);
            
            while(m_aGlThreadTasks.remove(ret));    
        }
        return ret;
    }

    enum GlThreadTasks{
        GTT_NONE,
        GTT_ResumeMusic,
        GTT_PauseMusic,
        GTT_OnContextRestored,
    };
    
    void ExecuteGlThreadTask()
    {
        GlThreadTasks task = GetGlThreadTask();
        switch(task)
        {
            case GTT_ResumeMusic:
                nativeOnResumeMusic();
                break;
            case GTT_PauseMusic:
                nativeOnPauseMusic();
                break;
            // A restored context is reported to the engine as context loss, through onContextLost.
            case GTT_OnContextRestored:
                onContextLost();
                break;

            case GTT_NONE:
            default:      
                break;
        }
    }
        
	/**
	 * Home is consumed without reaching the engine. Back goes to the engine with its action code
	 * and is consumed. Other keys use default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_HOME:
            	return true;
            case KeyEvent.KEYCODE_BACK:
                nativeOnKeyEvent(event.getAction(), event.getKeyCode(), event.getUnicodeChar());
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
	}
	
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        switch(keyCode)
        {
            // Back key-up is forwarded just like key-down, so the engine sees both halves of the
            // press.
            case KeyEvent.KEYCODE_BACK:
                nativeOnKeyEvent(event.getAction(), event.getKeyCode(), event.getUnicodeChar());
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }
	
    /**
     * Touches go to the engine as 0 for down, 1 for up or cancel, and 2 for move, each with
     * coordinates and pointer id. Unhandled actions return false.
     */
    @Override 
    public boolean onTouchEvent(MotionEvent event) 
    {
        boolean bRes = true;

        // Masking removes the pointer-index bits, so a second finger going down, 0x0105, matches
        // ACTION_POINTER_DOWN (5).
        int event_action = event.getAction() & MotionEvent.ACTION_MASK;
        switch(event_action)
        {
            case MotionEvent.ACTION_DOWN:
            {
                nativeOnTouchEvent(0, event.getX(), event.getY(), event.getPointerId(0));
                break;
            }
            case MotionEvent.ACTION_UP:
            // Cancel is reported as an up. Touch tracks are cleared only when the last pointer
            // leaves, not on ACTION_POINTER_UP.
            case MotionEvent.ACTION_CANCEL:
            {
                nativeOnTouchEvent(1, event.getX(), event.getY(), event.getPointerId(0));
                nativeClearTouchTracks();
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
            {
                // The index sits in the high byte. For action 0x0105, (0x0105 & 0xff00) >> 8 gives
                // index 1, whose coordinates and id are reported.
                int pointer_index = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                nativeOnTouchEvent(0, event.getX(pointer_index), event.getY(pointer_index), event.getPointerId(pointer_index));
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
            {
                int pointer_index = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                nativeOnTouchEvent(1, event.getX(pointer_index), event.getY(pointer_index), event.getPointerId(pointer_index));
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                // One move event can carry several pointers, so each pointer's position is
                // reported separately.
                for (int i = 0; i < event.getPointerCount(); ++i)
                {
                    nativeOnTouchEvent(2, event.getX(i), event.getY(i), event.getPointerId(i));
                }
                break;
            }
            default:
            {
                bRes = false;
                break;
            }
        }
        
        return bRes;
    }

    //Native
    private native void nativeStandBy();
    private native void nativeUpdate();
    private native void nativeClearTouchTracks();
    private native void nativeContextLost();
    private native void nativeOnTouchEvent(int action, float x, float y, int pointerId);
    private native int nativeResize(int width, int height, int resWidth, int resHeight);    
    private native void nativeInitGL();
    private native void nativeInit(String language, String dataFolder, String userDataDir, int platformType, int textureCompressionType, String glExtensions, String uniqueId, String[] supportedFeatures);
    public native String nativeGetProfileName();
    public native int nativeOnDestroy();
    private native int nativeOnPause();
    private native int nativeOnResume();
    public native int nativeOnFocusChanged(boolean hasFocus);
    public native void nativeOnRewardComplete();
    public native void nativeOnSponsorpayOffers(int status, String offers); 
    public native void nativeOnSponsorpayCurrency(int status, String vcId, double amount, String vcName); 
    public native void nativeOnSponsorpayFeatures(int status, String[] features); 
    public native void nativeOnReward(long count);
    public native void nativeOnRated(int choice);
    public native void nativeOnPurchase(int responseCode, String purchaseStatus, int productIds, String signedData);
    public native void nativeOnPurchaseError(String productId, String message);
    public native void nativeOnSubmitHighscore(int code, String id, boolean success);
    public native void nativeOnSubmitAchievement(String achievementID, boolean success);
    public native int nativeOnRetrieveScore(double[] scores);
    public native void nativeOnPauseMusic();
    public native void nativeOnResumeMusic();
    public native void nativeOnMoreGamesDataReceived();
    public native void nativeOnKeyEvent(int type, int code, int character);
    public native void nativeOnRestoreTransactionResponse(int responseCode);
    public native void nativeOnFacebookActionCompleted(Bundle bundle);
    public native void nativeOnStart();
    private native void nativeOnTextEdited( String text );
    public native void nativeOnStop();
    public native int nativeOnGlobalTimestamp(long currentTimeMillis);
    public native String nativeGetPurchaseNameById(String strProductId);
    //END Native
    
    public int getScreenDPI(){
    	// Returns the density bucket from the activity's display metrics, not the physical DPI of
    	// the panel.
    	DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
    	return dm.densityDpi;
    }
    
    //RATE
    public void ShowToRatingRequest(boolean showChoice)
    {
        try{
            mActivity.showRateMyApp(showChoice);
        } catch (Throwable e){e.printStackTrace();}
    }
    
    //GAME CENTER API
    public void GameFeedHide()
    {
        try{
            mActivity.GameFeedHide();
        } catch (Throwable e){e.printStackTrace();}
    }

    public void GameFeedShow()
    {
        try{
            mActivity.GameFeedShow();
        } catch (Throwable e){e.printStackTrace();}
    }
    
	public void EnableGameCenterAPI(int api)
	{
        try{
            // Skipped entirely when IsAmazonVersion reports true. Values 0 and 1 both call the
            // same enabling method, and any other value does nothing.
            if(!mActivity.IsAmazonVersion())
            {
                switch(api)
                {
                    case 0:
                        mActivity.EnableOpenFeint();
                        break;
                    case 1:
                        mActivity.EnableOpenFeint();
                        break;

                    default:
                        break;
                }
            
            }
        } catch (Throwable e){e.printStackTrace();}
	}
	public void ShowDashboard(int api, int winID)
	{
        try{
            if(!mActivity.IsAmazonVersion())
            {
                switch(api)
                {
                    default:
                        break;
                }
            }
        } catch (Throwable e){e.printStackTrace();}
	}
	
	public void SubmitAchievement(int api, String achieve)
	{
        try{
            if(!mActivity.IsAmazonVersion())
            {
                switch(api)
                {
                    default:
                        break;
                }
            }
        } catch (Throwable e){e.printStackTrace();}
	}
	
	public void SubmitHighscore(int api, int score, String leaderboard)
	{
        try{
            if(!mActivity.IsAmazonVersion())
            {
                switch(api)
                {
                    default:
                        break;
                }
            }
        }catch(Throwable e){e.printStackTrace();}
	}
	
	public void RetrieveScore(int api, int range, int leaderBoardId)
	{
	}
	
    // UI
    public void OnEditTextChanged( String s )
    {
        // Only the newest string is kept; renderGame passes it to native code on its next frame
        // and then clears it.
        mEditLock.lock();
        mEditString = s;
        mEditLock.unlock();
    }
    public void showEditText()
    {
    	mActivity.showEditText();
    }
    public void hideEditText()
    {
    	mActivity.hideEditText();
    }
    public boolean isGameViewShown()
    {
    	return mActivity.isGameViewShown();
    }
    
    public void ShowAarkiOffers(int productId)
    {
    }
    
    public void RequestAarkiRewards(int productId)
    {
    }

    public void ShowFlurryOffers(String offersPlace)
    {
        try{
            mActivity.ShowFlurryOffers(offersPlace);
        } catch (Throwable e){e.printStackTrace();}
    }
    
    public void EnableFlurryRewardAPI(){}
    public void RequestFlurryRewards(long lastInstallTime)
    {
        try{
            mActivity.RequestRewards(this, lastInstallTime);
        } catch (Throwable e){e.printStackTrace();}
    }
    

    public void InstallExternalApk(File file)
    {
        mActivity.InstallExternalApk(mActivity, file);
    }
    
    public void PlayMovieFromPack(String packName, int offset, int size, ArrayList<MoviesSubtitleItem> subtitles, float volume) 
    {
        // Set before the player is started, so IsMoviePlaying is true from this call until this
        // view's next onResume.
        mPlayingMovie = true;

        // The player receives the pack name, byte offset, length and volume as extras, and the
        // subtitles as a parcelable list.
        Bundle bundle = new Bundle();
        bundle.putString("packName", packName);
        bundle.putInt("offset", offset);
        bundle.putInt("size", size);
        bundle.putFloat("volume", volume);
        
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.setClassName(getContext(), MoviePlayerActivity.class.getName());
        intent.putExtras(bundle);
        intent.putParcelableArrayListExtra("subtitles", subtitles);
        // Starting the activity is posted to the UI thread, so this method returns before the
        // player opens.
        mActivity.runOnUiThread(new Runnable(){
            @Override
            public void run()
            {
                getContext().startActivity(intent);
            }});
    }

    public void StopMovie()
    {
        
    }

    public boolean IsMoviePlaying()
    {
        return mPlayingMovie;
    }
    
    public FacebookSC GetFacebookSC()
    {
        return mActivity.GetFacebookSC();
    }
    
    public void ReportToAppsFlyerAPI(String product_name, String product_price)
    {
    }
    
    public void RequestGlobalTimestamp(String strNtpServerName){
    }
    
	public long GetCurrentTimeMillis()
	{
		return System.currentTimeMillis();
	}
	
	public void OpenSendMessageWindow(String body, String subject)
	{
        try{
            mActivity.OpenSendMessageWindow(body, subject);
        } catch (Throwable e){e.printStackTrace();}
	}


    public void UnpackAndInstallWallpaper(String strResId)
    {
        String strDataFolder = AppData.GetPackFilesManager().GetDataFolder();
        AssetFileDescriptor assets_fd;
        try {
            // Any IOException while opening the pack ends the method without installing anything.
            assets_fd = AppData.GetPackFilesManager().GetAssetFileDescriptor("dataWallpapers.afgpack", null);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        
        if(assets_fd == null)
        {
            Log.e(LOG_TAG, "xxx: can not load wallpapers!");
        }
        else 
        {
            ResFileReader packReader;
            try{
                packReader = new ResFileReader(assets_fd.createInputStream());
            } catch (FileNotFoundException e){
                e.printStackTrace();
                return;
            } catch (IOException e){
                e.printStackTrace();
                return; 
            }
            // The resource named strResId is extracted into the data folder as strResId + ".apk";
            // for example, "wall1" becomes wall1.apk.
            File outFile = new File(strDataFolder, strResId + ".apk");
            packReader.ExtructResource(strResId, outFile);
            packReader.Close();
            
            // These file checks only log their results; installation goes ahead either way.
            if(outFile.isFile() && outFile.canRead()){
                Log.d(LOG_TAG, "xxx: outFile.isFile true");
            }else {
                Log.d(LOG_TAG, "xxx: outFile.isFile false");
            }
            
            if(outFile.canWrite()){
                Log.d(LOG_TAG, "xxx: can write it!");
            }else {
                Log.e(LOG_TAG, "xxx: can not write it!!!!!!");
            }
            
            InstallExternalApk(outFile);
            // deleteOnExit only removes the file when the virtual machine shuts down normally, so
            // the file stays in place while the installer runs.
            outFile.deleteOnExit();
        }
    }
    
    
    public int Twitter_Authenticate(String strUser, String strPass){
        return 0;
    }
    public int Twitter_SendMessage(String strMessage){
        return 0;
    }
    public void Twitter_Logout(){}
    public boolean Twitter_IsAuthValid(){
        return false;
    }
    
    public int Sposorpay_RequestRewards(String strAppID,
            String strSecretKey,
            String strSecurityToken,
            String strPlayer,
            String strOfferTypes)
    {
        Log.d(LOG_TAG, "Sposorpay_RequestRewards");
        try{
            // Returns 0 when the activity call throws, just as the unreached fallback does.
            return mActivity.SponsorPayCallRewarder(strAppID, strSecretKey, strSecurityToken, strPlayer, strOfferTypes);
        } catch (Throwable e){e.printStackTrace();}
        return 0;
    }
    
    public int Sposorpay_RequestCurrency(String strAppID, String strSecurityToken, String strPlayer)
    {
        Log.d(LOG_TAG, "Sposorpay_RequestCurrency");
        try{
            return mActivity.SponsorPayGetCurrency(strAppID, strSecurityToken, strPlayer);
        } catch (Throwable e){
        	Log.e(LOG_TAG, "Exception at mActivity.SponsorPayGetCurrency: " + e);
        	e.printStackTrace();
    	}
        return 0;
    }
    
    public int Sposorpay_RequestFeatures(String strAppID, String strPlayer, String strSecurityToken)
    {
        Log.d(LOG_TAG, "Sposorpay_RequestFeatures");
        // Unlike the neighbouring methods, this one catches nothing, so exceptions from the
        // activity reach the caller.
        return mActivity.SponsorPayRequestFeatureUnlockStatus(strAppID, strPlayer, strSecurityToken);
    }
    
    public void Sposorpay_ShowSponsorPayFeatureUnlockWall(String strAppID, String strSecurityToken, String strPlayer, String strOfferTypes, String unlockItemId, String unlockItemName)
    {
        Log.d(LOG_TAG, "Sposorpay_ShowSponsorPayFeatureUnlockWall");
        mActivity.ShowSponsorPayFeatureUnlockWall(strAppID, strSecurityToken, strPlayer, strOfferTypes, unlockItemId, unlockItemName);
    }
    
    public void Sposorpay_ShowOfferwall(String strAppID, String strSecurityToken, String strPlayer, String strOfferTypes)
    {
        Log.d(LOG_TAG, "Sposorpay_ShowOfferwall");
        try{
            mActivity.ShowSponsorPayOfferwall(strAppID, strSecurityToken, strPlayer, strOfferTypes);
        } catch (Throwable e){
        	Log.e(LOG_TAG, "Exception at mActivity.ShowSponsorPayOfferwall: " + e);
        	e.printStackTrace();
    	}
    }
    
    public void HeyZapChekin(String strText){
    }

	public String GetPurchaseNameById(String strProductId){
	    return nativeGetPurchaseNameById(strProductId);
	}
	
	public void terminateGame() {
		mActivity.terminateGame();
	}

	public void startMoreGamesModule(){
	}
	public void showInterstitial(final String location) {
		mActivity.showInterstitial(location);
	}
	public void showInterstitial(){
		this.showInterstitial(null);
	}
	
	/**
	 * The flag is set before the keyboard is shown, so that onCreateInputConnection and
	 * onCheckIsTextEditor already report this view as editable.
	 */
	public void ShowSoftKeyboard(boolean keyboardShowed)
	{
	    m_keyboardShowed = keyboardShowed;
	    InputMethodManager inputManager = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Showing uses toggleSoftInput with SHOW_FORCED. Hiding targets this view's window token.
        if(keyboardShowed)
            inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        else
            inputManager.hideSoftInputFromWindow(getWindowToken(), 0);
	}
	
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs)
	{
	    // With the keyboard flag off there is no input connection, so the input method cannot
	    // attach to this view.
	    if(!m_keyboardShowed)
	        return null;
	    outAttrs.actionLabel = "";
	    outAttrs.hintText = "";
	    outAttrs.initialCapsMode = 0;
	    outAttrs.initialSelStart = -1;
	    outAttrs.initialSelEnd = -1;
	    outAttrs.label = "";
	    outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI;
	    // TYPE_NULL asks the input method to send plain key events rather than rich text edits.
	    // Together with a BaseInputConnection that is not a full editor, those key events reach
	    // this view's key handlers.
	    outAttrs.inputType  = EditorInfo.TYPE_NULL;
	    return new BaseInputConnection(this, false);
	}
	
	
	@Override
	public boolean onCheckIsTextEditor()
	{
	    // The view counts as a text editor only while the game has asked for the soft keyboard.
	    return m_keyboardShowed;
	}
}
