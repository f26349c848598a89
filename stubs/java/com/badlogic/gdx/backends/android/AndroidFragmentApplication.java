// Stand-in for libGDX's Android backend fragment (gdx-backend-android needs Android's native libraries and GL): runs the ApplicationListener on the main thread against a GL that draws nothing.
package com.badlogic.gdx.backends.android;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

public class AndroidFragmentApplication extends Fragment {

    /** The host activity implements this; Gdx.app.exit() ends up here. */
    public interface Callbacks {
        void exit();
    }

    private static final long FRAME_MILLIS = 16;
    private static final int MAX_POINTERS = 20;

    private ApplicationListener mListener;
    private GdxView mGdxView;
    private AssetManager mAssets;
    private float mDensity;
    private boolean mCreated;
    private boolean mPaused;
    private long mFrameId;
    private long mEventTime;
    private InputProcessor mInputProcessor;
    private final boolean[] mTouched = new boolean[MAX_POINTERS];
    private final int[] mTouchX = new int[MAX_POINTERS];
    private final int[] mTouchY = new int[MAX_POINTERS];
    private final List<Runnable> mRunnables = new ArrayList<>();
    private final List<LifecycleListener> mLifecycleListeners = new ArrayList<>();
    private int mHandles;

    private Application mApplication;
    private Graphics mGraphics;
    private Input mInput;
    private Files mFiles;
    private GL20 mGL;

    /**
     * Returns the view that shows the listener; the listener is created once the view has a size.
     */
    public View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config) {
        GdxNativesLoader.load();
        mListener = listener;
        mAssets = requireActivity().getAssets();
        mDensity = getResources().getDisplayMetrics().density;
        // The config argument is never read, unlike libGDX, which takes its GL and input settings
        // from it; Application, Graphics, Input, Files and GL20 are dynamic proxies answered by
        // StandInHandler rather than libGDX's Android classes, and Gdx.gl30 is always null.
        mApplication = standIn(Application.class);
        mGraphics = standIn(Graphics.class);
        mInput = standIn(Input.class);
        mFiles = standIn(Files.class);
        mGL = standIn(GL20.class);
        useThisApplication();
        // A plain View takes the place of libGDX's GL surface view, so nothing is drawn; create,
        // resize and render run on the main thread from GdxView rather than on a separate GL
        // render thread as in libGDX.
        mGdxView = new GdxView(requireActivity());
        return mGdxView;
    }

    private void useThisApplication() {
        Gdx.app = mApplication;
        Gdx.graphics = mGraphics;
        Gdx.input = mInput;
        Gdx.files = mFiles;
        Gdx.gl = mGL;
        Gdx.gl20 = mGL;
        Gdx.gl30 = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mListener != null && mPaused) {
            mPaused = false;
            useThisApplication();
            if (mCreated) {
                for (LifecycleListener lifecycleListener : lifecycleListeners()) {
                    lifecycleListener.resume();
                }
                mListener.resume();
            }
            mGdxView.scheduleFrame();
        }
    }

    @Override
    public void onPause() {
        if (mListener != null && !mPaused) {
            mPaused = true;
            if (mCreated) {
                for (LifecycleListener lifecycleListener : lifecycleListeners()) {
                    lifecycleListener.pause();
                }
                mListener.pause();
            }
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mListener != null && mCreated) {
            for (LifecycleListener lifecycleListener : lifecycleListeners()) {
                lifecycleListener.dispose();
            }
            mListener.dispose();
            mCreated = false;
        }
        super.onDestroy();
    }

    private List<LifecycleListener> lifecycleListeners() {
        synchronized (mLifecycleListeners) {
            return new ArrayList<>(mLifecycleListeners);
        }
    }

    /**
     * Posted runnables run at the start of the next frame on the main thread; a runnable posted
     * during a frame waits for the one after, since the list is copied and cleared before any of
     * them run.
     */
    private void renderFrame() {
        List<Runnable> runnables;
        synchronized (mRunnables) {
            runnables = new ArrayList<>(mRunnables);
            mRunnables.clear();
        }
        for (Runnable runnable : runnables) {
            runnable.run();
        }
        mListener.render();
        mFrameId++;
    }

    @SuppressWarnings("unchecked")
    private <T> T standIn(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new StandInHandler());
    }

    /**
     * Answers the members of Application, Graphics, Input, Files and GL20 that libGDX's core
     * calls; every other member does nothing and returns zero, false or null.
     */
    private class StandInHandler implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            switch (method.getName()) {
                // Object
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                case "toString":
                    return "stand-in " + method.getDeclaringClass().getSimpleName();
                // Application
                case "getApplicationListener":
                    return mListener;
                case "getGraphics":
                    return mGraphics;
                case "getInput":
                    return mInput;
                case "getFiles":
                    return mFiles;
                case "getType":
                    return method.getReturnType() == Application.ApplicationType.class
                            ? Application.ApplicationType.Android : Graphics.GraphicsType.AndroidGL;
                case "getVersion":
                    return Build.VERSION.SDK_INT;
                case "log":
                case "debug":
                    Log.i((String) args[0], (String) args[1]);
                    return null;
                case "error":
                    Log.e((String) args[0], (String) args[1], args.length > 2 ? (Throwable) args[2] : null);
                    return null;
                case "postRunnable":
                    synchronized (mRunnables) {
                        mRunnables.add((Runnable) args[0]);
                    }
                    return null;
                case "exit":
                    if (getActivity() instanceof Callbacks) {
                        requireActivity().runOnUiThread(((Callbacks) getActivity())::exit);
                    }
                    return null;
                case "addLifecycleListener":
                    synchronized (mLifecycleListeners) {
                        mLifecycleListeners.add((LifecycleListener) args[0]);
                    }
                    return null;
                case "removeLifecycleListener":
                    synchronized (mLifecycleListeners) {
                        mLifecycleListeners.remove(args[0]);
                    }
                    return null;
                // Graphics
                case "getWidth":
                case "getBackBufferWidth":
                    return mGdxView.getWidth();
                case "getHeight":
                case "getBackBufferHeight":
                    return mGdxView.getHeight();
                case "getDensity":
                    return mDensity;
                case "getGL20":
                    return mGL;
                case "getBufferFormat":
                    return new Graphics.BufferFormat(8, 8, 8, 8, 16, 0, 0, false);
                case "getDeltaTime":
                case "getRawDeltaTime":
                    // Delta time is fixed at 0.016 seconds every frame, where libGDX measures the
                    // time between frames.
                    return FRAME_MILLIS / 1000f;
                case "getFrameId":
                    return mFrameId;
                case "isContinuousRendering":
                    return true;
                // Input
                case "setInputProcessor":
                    mInputProcessor = (InputProcessor) args[0];
                    return null;
                case "getInputProcessor":
                    return mInputProcessor;
                case "getCurrentEventTime":
                    return mEventTime;
                case "isTouched":
                    if (args == null) {
                        for (boolean touched : mTouched) {
                            if (touched) {
                                return true;
                            }
                        }
                        return false;
                    }
                    return (int) args[0] < MAX_POINTERS && mTouched[(int) args[0]];
                case "getX":
                    return mTouchX[args == null ? 0 : (int) args[0]];
                case "getY":
                    return mTouchY[args == null ? 0 : (int) args[0]];
                // Files
                case "internal":
                    return new AssetFileHandle((String) args[0]);
                case "getFileHandle":
                    // Only internal files are served, read from the APK's assets; every other file
                    // type gives null, unlike libGDX, which also handles classpath, external,
                    // absolute and local files.
                    if (args[1] == Files.FileType.Internal) {
                        return new AssetFileHandle((String) args[0]);
                    }
                    return null;
                // GL20
                case "glGetShaderiv":
                    ((IntBuffer) args[2]).put(0, (int) args[1] == GL20.GL_COMPILE_STATUS ? 1 : 0);
                    return null;
                case "glGetProgramiv":
                    ((IntBuffer) args[2]).put(0, (int) args[1] == GL20.GL_LINK_STATUS ? 1 : 0);
                    return null;
                case "glGetIntegerv":
                    ((IntBuffer) args[1]).put(0, (int) args[0] == GL20.GL_MAX_TEXTURE_SIZE ? 4096 : 0);
                    return null;
                case "glGetString":
                case "glGetShaderInfoLog":
                case "glGetProgramInfoLog":
                    return "";
            }
            Class<?> returnType = method.getReturnType();
            // glGenTexture, glCreateShader, ... hand out new non-zero handles
            if (returnType == int.class && (method.getName().startsWith("glGen") || method.getName().startsWith("glCreate"))) {
                return ++mHandles;
            }
            if (method.getName().startsWith("glGen") && args != null && args.length == 2 && args[1] instanceof IntBuffer) {
                IntBuffer handles = (IntBuffer) args[1];
                for (int i = 0; i < (int) args[0]; i++) {
                    handles.put(handles.position() + i, ++mHandles);
                }
                return null;
            }
            if (returnType == boolean.class) {
                return false;
            }
            if (returnType == int.class) {
                return 0;
            }
            if (returnType == long.class) {
                return 0L;
            }
            if (returnType == float.class) {
                return 0f;
            }
            return null;
        }
    }

    /**
     * An internal file of libGDX: read from the APK's assets.
     */
    private class AssetFileHandle extends FileHandle {

        AssetFileHandle(String fileName) {
            super(fileName.replace('\\', '/'), Files.FileType.Internal);
        }

        @Override
        public InputStream read() {
            try {
                return mAssets.open(file.getPath());
            } catch (IOException e) {
                throw new GdxRuntimeException("Error reading file: " + file.getPath() + " (Internal)", e);
            }
        }

        @Override
        public boolean exists() {
            try {
                mAssets.open(file.getPath()).close();
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }

    /**
     * Creates and renders the listener once it has a size, about 60 frames a second while the
     * fragment is resumed, and hands its touches to the input processor.
     */
    private class GdxView extends View {

        private final Runnable mFrame = new Runnable() {
            @Override
            public void run() {
                if (mCreated && !mPaused && isAttachedToWindow()) {
                    renderFrame();
                    postDelayed(this, FRAME_MILLIS);
                }
            }
        };

        GdxView(Context context) {
            super(context);
            setFocusable(true);
        }

        void scheduleFrame() {
            removeCallbacks(mFrame);
            post(mFrame);
        }

        @Override
        protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
            super.onSizeChanged(width, height, oldWidth, oldHeight);
            if (width <= 0 || height <= 0) {
                return;
            }
            useThisApplication();
            if (!mCreated) {
                mListener.create();
                mCreated = true;
            }
            mListener.resize(width, height);
            scheduleFrame();
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            if (mCreated) {
                scheduleFrame();
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            removeCallbacks(mFrame);
            super.onDetachedFromWindow();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (mInputProcessor == null) {
                return true;
            }
            // Touches reach the input processor at once on the main thread, where libGDX queues
            // them and hands them over on its render thread; with no processor set, touch state is
            // not recorded at all.
            mEventTime = event.getEventTime() * 1000000L;
            int index = event.getActionIndex();
            int pointer = event.getPointerId(index);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (touch(pointer, event, index, true)) {
                        mInputProcessor.touchDown(mTouchX[pointer], mTouchY[pointer], pointer, Input.Buttons.LEFT);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    for (int i = 0; i < event.getPointerCount(); i++) {
                        int id = event.getPointerId(i);
                        if (touch(id, event, i, true)) {
                            mInputProcessor.touchDragged(mTouchX[id], mTouchY[id], id);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (touch(pointer, event, index, false)) {
                        mInputProcessor.touchUp(mTouchX[pointer], mTouchY[pointer], pointer, Input.Buttons.LEFT);
                    }
                    break;
            }
            return true;
        }

        private boolean touch(int pointer, MotionEvent event, int index, boolean touched) {
            if (pointer >= MAX_POINTERS) {
                return false;
            }
            mTouched[pointer] = touched;
            mTouchX[pointer] = (int) event.getX(index);
            mTouchY[pointer] = (int) event.getY(index);
            return true;
        }
    }
}
