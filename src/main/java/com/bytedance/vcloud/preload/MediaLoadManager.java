/*
 * Wraps one native preload engine behind a long handle. The constructor loads the native library
 * and creates the engine from the supplied IMediaLoadMDL, and every public method then forwards
 * its arguments to the matching native call along with that handle. If the library fails to load,
 * the handle stays 0 and each public method returns early: setters do nothing and getters return
 * fixed defaults. Callback objects (MDL, media, strategy, state supplier) are replaced by the
 * result of ZeusTransformUtils.wrapperContextForParams before they reach native code.
 */
package com.bytedance.vcloud.preload;

import android.util.Log;

import com.bytedance.pangle.transform.ZeusTransformUtils;

public class MediaLoadManager {

    public MediaLoadManager(IMediaLoadMDL mediaLoadMDL) {
        // The parameter is reassigned to the wrapped object, so _create receives the wrapper
        // rather than the caller's instance.
        IMediaLoadMDL wrappedMediaLoadMDL = (IMediaLoadMDL) ZeusTransformUtils.wrapperContextForParams(mediaLoadMDL, IMediaLoadMDL.class, "com.byted.dpsdksp");
        mediaLoadMDL = wrappedMediaLoadMDL;
        // Handle 0 marks a manager without an engine, and every public method checks it before
        // calling native code.
        this.nativeHandle = 0;
        this.running = false;
        // NativeLibraryLoader skips loading once it has succeeded, so creating several managers
        // loads the library only once; a failure is only logged there and leaves the handle at 0.
        NativeLibraryLoader.loadLibrary();
        if (!NativeLibraryLoader.loaded) {
            Log.i("MediaLoadManager", "load library fail.");
            return;
        }
        // _create is reached only after a successful load, because calling a native method whose
        // library is not loaded throws UnsatisfiedLinkError.
        this.nativeHandle = _create(mediaLoadMDL);
    }

    public void start() {
        if (this.nativeHandle == 0) {
            return;
        }
        _start(this.nativeHandle);
        // running is set only after _start returns, so an exception from the native call leaves it
        // unchanged.
        this.running = true;
    }

    public void stop() {
        if (this.nativeHandle == 0) {
            return;
        }
        _stop(this.nativeHandle);
        this.running = false;
    }

    public void setProbeType(int probeType) {
        if (this.nativeHandle == 0) {
            return;
        }
        _setProbeType(this.nativeHandle, probeType);
    }

    public int getProbeType() {
        if (this.nativeHandle == 0) {
            // With no engine, getters return fixed fallbacks: probe type 0 here, a 500 ms
            // interval, play task progress 1.0 and a null load strategy.
            return 0;
        }
        return _getProbeType(this.nativeHandle);
    }

    public void setIntervalMS(int intervalMS) {
        if (this.nativeHandle == 0) {
            return;
        }
        _setIntervalMS(this.nativeHandle, intervalMS);
    }

    public int getIntervalMS() {
        if (this.nativeHandle == 0) {
            return 500;
        }
        return _getIntervalMS(this.nativeHandle);
    }

    public void setPlayTaskProgress(float progress) {
        if (this.nativeHandle == 0) {
            return;
        }
        _setPlayTaskProgress(this.nativeHandle, progress);
    }

    public float getPlayTaskProgress() {
        if (this.nativeHandle == 0) {
            return 1.0f;
        }
        return _getPlayTaskProgress(this.nativeHandle);
    }

    /**
     * The task object itself is handed to native code; its media was already wrapped when the task
     * was constructed.
     */
    public void addPlayTask(MediaLoadTask task) {
        if (this.nativeHandle == 0) {
            return;
        }
        _addPlayTask(this.nativeHandle, task);
    }

    public void stopPlayTask(MediaLoadTask task) {
        if (this.nativeHandle == 0) {
            return;
        }
        _stopPlayTask(this.nativeHandle, task);
    }

    public void addMedia(IMediaLoadMedia media, String str) {
        // Wrapping happens before the handle check, so it runs even when the call is then dropped;
        // native code receives the wrapped media together with str.
        IMediaLoadMedia zlfake = (IMediaLoadMedia) ZeusTransformUtils.wrapperContextForParams(media, IMediaLoadMedia.class, "com.byted.dpsdksp");
        media = zlfake;
        if (this.nativeHandle == 0) {
            return;
        }
        _addMedia(this.nativeHandle, media, str);
    }

    public void removeMedia(IMediaLoadMedia media, String str) {
        // Same wrapping as addMedia, so the object passed to _removeMedia is a wrapper, not the
        // caller's instance.
        IMediaLoadMedia zlfake = (IMediaLoadMedia) ZeusTransformUtils.wrapperContextForParams(media, IMediaLoadMedia.class, "com.byted.dpsdksp");
        media = zlfake;
        if (this.nativeHandle == 0) {
            return;
        }
        _removeMedia(this.nativeHandle, media, str);
    }

    public void removeAllMedia(String str, int endTime) {
        if (this.nativeHandle == 0) {
            return;
        }
        _removeAllMedia(this.nativeHandle, str, endTime);
    }

    public void setLoadStrategy(IMediaLoadStrategy strategy) {
        // The strategy is wrapped before it is stored natively, so native code holds the wrapper
        // rather than the caller's instance.
        IMediaLoadStrategy zlfake = (IMediaLoadStrategy) ZeusTransformUtils.wrapperContextForParams(strategy, IMediaLoadStrategy.class, "com.byted.dpsdksp");
        strategy = zlfake;
        if (this.nativeHandle == 0) {
            return;
        }
        _setLoadStrategy(this.nativeHandle, strategy);
    }

    public IMediaLoadStrategy getLoadStrategy() {
        if (this.nativeHandle == 0) {
            // Callers must handle null here, since it is returned whenever there is no engine.
            return null;
        }
        return _getLoadStrategy(this.nativeHandle);
    }

    public void setStateSupplier(IMediaLoadStateSupplier supplier) {
        // The supplier is wrapped the same way as the other callback interfaces before being
        // passed to native code.
        IMediaLoadStateSupplier zlfake = (IMediaLoadStateSupplier) ZeusTransformUtils.wrapperContextForParams(supplier, IMediaLoadStateSupplier.class, "com.byted.dpsdksp");
        supplier = zlfake;
        if (this.nativeHandle == 0) {
            return;
        }
        _setStateSupplier(this.nativeHandle, supplier);
    }

    public void playerStall() {
        if (this.nativeHandle == 0) {
            return;
        }
        _playerStall(this.nativeHandle);
    }

    public void loadProgress(String str, int progress) {
        if (this.nativeHandle == 0) {
            return;
        }
        _loadProgress(this.nativeHandle, str, progress);
    }

    public void loadFail(String str, int errorCode) {
        if (this.nativeHandle == 0) {
            return;
        }
        _loadFail(this.nativeHandle, str, errorCode);
    }

    /**
     * Generic integer setting passed straight through; the meaning of each key is decided by
     * native code.
     */
    public void setIntValue(int key, int value) {
        if (this.nativeHandle == 0) {
            return;
        }
        _setIntValue(this.nativeHandle, key, value);
    }

    public void updatePreloadTaskMedia(String str, String fileKey) {
        if (this.nativeHandle == 0) {
            return;
        }
        _updatePreloadTaskMedia(this.nativeHandle, str, fileKey);
    }

    public void createScene(String sceneName) {
        if (this.nativeHandle == 0) {
            return;
        }
        _createScene(this.nativeHandle, sceneName);
    }

    public void destroySCene(String sceneName) {
        if (this.nativeHandle == 0) {
            return;
        }
        _destroyScene(this.nativeHandle, sceneName);
    }

    public void moveToScene(String sceneName) {
        if (this.nativeHandle == 0) {
            return;
        }
        _moveToScene(this.nativeHandle, sceneName);
    }

    /**
     * Native entry points; apart from _create, each takes the handle returned by _create as its
     * first argument.
     */
    private native long _create(IMediaLoadMDL mdl);

    private native void _start(long handle);

    private native void _stop(long handle);

    private native void _setProbeType(long handle, int type);

    private native int _getProbeType(long handle);

    private native void _setIntervalMS(long handle, int intervalMS);

    private native int _getIntervalMS(long handle);

    private native void _setPlayTaskProgress(long handle, float progress);

    private native float _getPlayTaskProgress(long handle);

    private native void _addPlayTask(long handle, MediaLoadTask task);

    private native void _stopPlayTask(long handle, MediaLoadTask task);

    private native void _addMedia(long handle, IMediaLoadMedia mdl, String str);

    private native void _removeMedia(long handle, IMediaLoadMedia mdl, String str);

    private native void _removeAllMedia(long handle, String str, int endTime);

    private native void _setLoadStrategy(long handle, IMediaLoadStrategy strategy);

    private native IMediaLoadStrategy _getLoadStrategy(long handle);

    private native void _setStateSupplier(long handle, IMediaLoadStateSupplier supplier);

    private native void _playerStall(long handle);

    private native void _loadProgress(long handle, String str, int progress);

    private native void _loadFail(long handle, String str, int errorCode);

    private native void _setIntValue(long handle, int key, int value);

    private native void _updatePreloadTaskMedia(long handle, String str, String fileKey);

    private native void _createScene(long handle, String sceneName);

    private native void _destroyScene(long handle, String sceneName);

    private native void _moveToScene(long handle, String sceneName);

    /**
     * Value returned by _create; 0 means no engine, either because the library failed to load or
     * because _create itself returned 0.
     */
    private long nativeHandle;
    /**
     * Set by start and cleared by stop, each only after its native call returns.
     */
    private boolean running;
}
