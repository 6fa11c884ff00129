/*
 * Draws video frames from a VideoTexture with OpenGL ES 2.0, first onto each extra EGL surface in
 * its surface map and then onto the texture's own surface, optionally passing the frame through a
 * SuperResolver first. initPrograms builds two shader programs: one samples the external OES
 * texture using the texture's transform matrix, and the other samples the plain 2D texture that
 * super resolution produces. applySrConfig runs from handleMessage and creates or replaces the
 * SuperResolver. drawTexture later reads that resolver and the srInitFailed flag to choose which
 * program draws each frame.
 */
package com.bytedance.sdk.dp.proguard.render;

import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Message;
import android.view.Surface;

import com.bytedance.pangle.transform.ZeusTransformUtils;

import java.util.Map;

/**
 * Shares shader locations, buffers, the handler and the current-object id with FrameRenderer, and
 * fills or uses them in initPrograms and the draw methods.
 */
public class SuperResRenderer extends FrameRenderer {

    /**
     * Positions and texture coordinates pass through unchanged because the transform matrix is
     * handed to SuperResolver.process rather than to this program.
     */
    private final String plainVertexSource = "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n" + "varying vec2 vTextureCoord;\n"
            + "void main() {\n" + "  gl_Position =  aPosition;\n" + "  vTextureCoord = aTextureCoord.xy;\n"
            + "}\n";

    // Simple fragment shader for use with General Texture
    private final String plainFragmentSource = "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n" + "uniform sampler2D sTexture;\n" + "void main() {\n"
            + "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" + "}\n";

    // Simple vertex shader for use with OES Texture
    private final String oesVertexSource = "uniform mat4 uSTMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n" + "void main() {\n" + "  gl_Position = aPosition;\n"
            + "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" + "}\n";

    // Simple fragment shader for use with OES Texture
    private final String oesFragmentSource = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n" + "varying vec2 vTextureCoord;\n"
            + "uniform samplerExternalOES sTexture;\n" + "void main() {\n"
            + "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" + "}\n";

    /**
     * Only ever set to null here, in release.
     */
    private static SuperResRenderer sInstance;

    /**
     * Set by applySrConfig when SuperResolver.init fails. applySuperResolution consumes it once,
     * setting status 1 on the next texture it sees and clearing it, so the failure is reported a
     * single time.
     */
    private boolean srInitFailed = false;

    /**
     * Null means super resolution is unavailable. The renderer owns the instance and releases it
     * before replacing or dropping it.
     */
    protected SuperResolver superResolver = null;
    /**
     * Starts at 3, which drawTexture does not treat as an SR type (only 0 and 1 are), so frames
     * stay on the OES path until applySrConfig initialises a resolver of another type.
     */
    protected int srAlgType = 3;

    public SuperResRenderer(boolean configSupport, int algType) {
        super(configSupport, algType);
    }

    /**
     * Stops at the first location that comes back as -1 after reporting error 0, so any later
     * locations are left as they were.
     */
    private void initOesProgram() {
        oesProgram = ShaderCompiler.linkProgram(
                ShaderCompiler.compileShader(GLES20.GL_VERTEX_SHADER, oesVertexSource),
                ShaderCompiler.compileShader(GLES20.GL_FRAGMENT_SHADER, oesFragmentSource), null);
        GLES20.glUseProgram(oesProgram);

        oesPositionLocation = GLES20.glGetAttribLocation(oesProgram, "aPosition");
        if (oesPositionLocation == -1) {
            reportError(0, "Could not get attrib location for vPosition");
            return;
        }

        oesTexCoordLocation = GLES20.glGetAttribLocation(oesProgram, "aTextureCoord");
        if (oesTexCoordLocation == -1) {
            reportError(0, "Could not get attrib location for aTextureCoord");
            return;
        }

        oesMatrixLocation = GLES20.glGetUniformLocation(oesProgram, "uSTMatrix");
        if (oesMatrixLocation == -1) {
            reportError(0, "Could not get attrib location for uSTMatrix");
        }
    }

    private void initPlainProgram() {
        // Without SR support the plain program is never built; drawTexture2d is then unreachable
        // because applySR also requires srSupported.
        if (!srSupported) {
            return;
        }

        plainProgram = ShaderCompiler.linkProgram(
                ShaderCompiler.compileShader(GLES20.GL_VERTEX_SHADER, plainVertexSource),
                ShaderCompiler.compileShader(GLES20.GL_FRAGMENT_SHADER, plainFragmentSource), null);
        GLES20.glUseProgram(plainProgram);

        plainPositionLocation = GLES20.glGetAttribLocation(plainProgram, "aPosition");
        if (plainPositionLocation == -1) {
            reportError(0, "Could not get attrib location for aPosition");
            return;
        }

        plainTexCoordLocation = GLES20.glGetAttribLocation(plainProgram, "aTextureCoord");
        if (plainTexCoordLocation == -1) {
            reportError(0, "Could not get attrib location for aTextureCoord");
        }
    }

    /**
     * Release all of resources.
     */
    @Override
    public synchronized void release() {
        // Parent resources go first, then the static reference is dropped.
        super.release();
        sInstance = null;
    }

    /**
     * Apply super resolution based on oes texture
     */
    private int applySuperResolution(int texture, VideoTexture surfaceTexture, boolean oesConverted) {
        // Returns the id of the resolver's output texture, or -1 to tell drawTexture to draw the
        // original OES frame instead.
        int w = surfaceTexture.width();
        int h = surfaceTexture.height();
        // With no resolver, a pending init failure is flagged on this texture once, and the frame
        // falls back.
        if (this.superResolver == null) {
            if (srInitFailed) {
                surfaceTexture.setStatus(1);
                srInitFailed = false;
            }

            return -1;
        }

        // Fails when the texture cannot be sized to its own current width and height.
        if (!surfaceTexture.ensureSize(w, h)) {
            return -1;
        }

        // The transform matrix goes into process, so the SR output is drawn later without one.
        surfaceTexture.getTransformMatrix(transformMatrix);
        int srTexture = this.superResolver.process(texture, w, h, transformMatrix, oesConverted);
        // process's return value only signals failure (-1 sets status 2); the texture actually
        // drawn comes from getOutputTexture.
        if (srTexture == -1) {
            LogProxy.logMessage(tag, "process SR failed");
            surfaceTexture.setStatus(2);
            return -1;
        }

        return this.superResolver.getOutputTexture();
    }

    @Override
    public boolean drawTexture(VideoTexture surfaceTexture) {
        // Null, released, paused or unready textures return false without drawing anything.
        if (surfaceTexture == null) {
            LogProxy.logMessage(tag, "surface texture is null not draw");
            return false;
        }

        // The lock covers both the released check and updateTexImage, and finally drops it even on
        // the early return.
        try {
            surfaceTexture.lock();
            if (surfaceTexture.isReleased()) {
                LogProxy.logMessage(tag, "surface texture is released not draw");
                return false;
            }

            surfaceTexture.updateTexImage();
        } finally {
            surfaceTexture.unlock();
        }

        if (surfaceTexture.isPaused()) {
            LogProxy.logMessage(tag, "texture" + surfaceTexture + " is paused");
            return false;
        }

        // An unready texture that has a Surface is rebuilt here unless a message with what 4 is
        // already queued on handler; either way drawing then continues.
        if (!surfaceTexture.isReady()) {
            if (surfaceTexture.getSurface() == null) {
                LogProxy.logMessage(tag, "texture : " + surfaceTexture + " not set surface");
                return false;
            }

            if (!handler.hasMessages(4)) {
                LogProxy.logMessage(tag, "texture : " + surfaceTexture + ", retry create");
                boolean done = surfaceTexture.createSurface(false, EGL14.EGL_NO_SURFACE);
                if (!done) {
                    LogProxy.logMessage(tag, "texture : " + surfaceTexture + ", retry failed");
                    return false;
                }
            }
        }

        // The counter's current value is the texture id to draw. It is reset only on the two paths
        // below that reach it, and not on the early returns above.
        ResettableCounter counter = surfaceTexture.getCounter();
        int texture = counter.current();

        boolean applySR = false;
        // SR runs only for types 0 or 1, with support and source type 1. Any -1 result keeps the
        // OES texture id, so the frame is still drawn unenhanced.
        if (srAlgType == 0 || 1 == srAlgType) {
            if (srSupported && surfaceTexture.getSourceType() == 1) {
                int srTexture = applySuperResolution(texture, surfaceTexture, true);
                if (srTexture != -1) {
                    applySR = true;
                    LogProxy.logMessage(tag, "sr process success");
                    texture = srTexture;
                } else {
                    LogProxy.logMessage(tag, "ocl sr failed");
                }
            }
        }

        boolean switchContext = false;
        // Each extra EGL surface is bound, drawn at its own size and unbound. switchContext
        // records that another surface was current, so the texture's own surface must be made
        // current again before the final draw.
        for (Object item : surfaceTexture.getSurfaceMap().entrySet()) {
            EGLSurface eglSurface = (EGLSurface) ZeusTransformUtils.preCheckCast(((Map.Entry) ZeusTransformUtils.preCheckCast(item,
                    Map.Entry.class, "com.byted.dpsdksp")).getValue(), EGLSurface.class, "com.byted.dpsdksp");
            surfaceTexture.bindSurface(eglSurface);
            int width = surfaceTexture.surfaceWidth(eglSurface);
            int height = surfaceTexture.surfaceHeight(eglSurface);
            drawFrame(texture, surfaceTexture, applySR, width, height);
            surfaceTexture.unbindSurface(eglSurface);
            switchContext = true;
        }

        // For a texture other than the current object, an unready one resets the counter and
        // fails, while a ready one is made current and becomes the new currentObjectId.
        if (!surfaceTexture.isCurrentTexture(currentObjectId)) {
            if (!surfaceTexture.isReady()) {
                LogProxy.logMessage(tag, "tex: " + surfaceTexture + " not current object id "
                        + currentObjectId + ", " + surfaceTexture.getTextureId());

                counter.reset();
                return false;
            }

            LogProxy.logMessage(tag, "not active texture but already make current : " + surfaceTexture);
            surfaceTexture.makeCurrent();
            currentObjectId = surfaceTexture.getTextureId();
            LogProxy.logMessage(tag, "texture switch surface & playing " + currentObjectId);
        } else {
            if (switchContext) {
                surfaceTexture.makeCurrent();
            }
        }

        // This final draw targets the texture's own surface. The result is true only if glGetError
        // reports no error, and that call also clears one pending error flag.
        drawFrame(texture, surfaceTexture, applySR, surfaceTexture.getWidth(),
                surfaceTexture.getHeight());
        counter.reset();
        final int glError = GLES20.glGetError();
        return glError == GLES20.GL_NO_ERROR;
    }

    private void drawFrame(int texture, VideoTexture surfaceTexture, boolean applySR, int width,
            int height) {
        // applySR tells whether texture now holds an SR output (TEXTURE_2D) or the original OES
        // id, and the program must match the texture target.
        if (applySR) {
            drawTexture2d(texture, width, height);
        } else {
            drawOesTexture(texture, surfaceTexture, width, height);
        }
    }

    /**
     * Draws a full quad as a 4-vertex triangle strip. Positions are 3 floats each (stride 3*4 = 12
     * bytes) and texture coordinates 2 floats each (8 bytes).
     */
    private void drawTexture2d(int texture, int width, int height) {
        GLES20.glUseProgram(this.plainProgram);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glViewport(0, 0, width, height);

        // glVertexAttribPointer reads from the buffer's current position, so it is rewound to 0
        // before each use.
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(this.plainPositionLocation, 3, GLES20.GL_FLOAT,
                false, 3 * 4, vertexBuffer);
        GLES20.glEnableVertexAttribArray(this.plainPositionLocation);

        texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(this.plainTexCoordLocation, 2, GLES20.GL_FLOAT,
                false, 2 * 4, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(this.plainTexCoordLocation);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Unbinding and disabling the arrays afterwards keeps the plain program's state from
        // leaking into the OES draw that may follow on the same context.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        GLES20.glDisableVertexAttribArray(this.plainPositionLocation);
        GLES20.glDisableVertexAttribArray(this.plainTexCoordLocation);
    }

    private void drawOesTexture(int texture, VideoTexture surfaceTexture, int width, int height) {
        GLES20.glUseProgram(this.oesProgram);
        // The matrix is fetched again on every draw because updateTexImage may change it, and it
        // is uploaded below as uSTMatrix.
        surfaceTexture.getTransformMatrix(transformMatrix);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glViewport(0, 0, width, height);

        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(this.oesPositionLocation, 3, GLES20.GL_FLOAT,
                false, 3 * 4, vertexBuffer);
        GLES20.glEnableVertexAttribArray(this.oesPositionLocation);

        texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(this.oesTexCoordLocation, 2, GLES20.GL_FLOAT,
                false, 2 * 4, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(this.oesTexCoordLocation);

        GLES20.glUniformMatrix4fv(this.oesMatrixLocation, 1, false, transformMatrix, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);

        GLES20.glDisableVertexAttribArray(this.oesPositionLocation);
        GLES20.glDisableVertexAttribArray(this.oesTexCoordLocation);
    }

    @Override
    public void initPrograms() {
        // An initState of -1 skips building both programs. The OES program is built first, and the
        // plain program only when SR is supported.
        if (initState == -1) {
            return;
        }

        initOesProgram();
        initPlainProgram();
    }

    @Override
    public void deletePrograms() {
        LogProxy.logMessage(tag, "delete program");
        // Only positive ids are deleted; the fields keep their old values afterwards.
        if (oesProgram > 0) {
            GLES20.glDeleteProgram(oesProgram);
        }

        if (plainProgram > 0) {
            GLES20.glDeleteProgram(plainProgram);
        }
    }

    @Override
    public void releaseSuperResolution() {
        // Safe to call repeatedly: the second call finds null and does nothing.
        if (this.superResolver != null) {
            LogProxy.logMessage(tag, "release video sr");
            this.superResolver.release();
            this.superResolver = null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // what 12 carries an SR config; what 25 attaches (arg1 1), detaches (2) or clears (3)
        // surfaces on the bundled texture. Other values are ignored.
        switch (msg.what) {
            case 12:
                applySrConfig(msg);
                break;
            case 25:
                Bundle bundle = msg.getData();
                Surface surface = (Surface) ZeusTransformUtils.preCheckCast(bundle.getParcelable("surface"), Surface.class, "com.byted.dpsdksp");
                VideoTexture texture = (VideoTexture) ZeusTransformUtils.preCheckCast(bundle.getSerializable("texture"), VideoTexture.class, "com.byted.dpsdksp");
                if (msg.arg1 == 1) {
                    texture.attachSurface(surface);
                } else if (msg.arg1 == 2) {
                    texture.detachSurface(surface);
                } else if (msg.arg1 == 3) {
                    texture.clearSurface();
                }
                break;
        }
    }

    private void applySrConfig(Message msg) {
        Bundle bundle = msg.getData();
        // A missing bundle or any null or empty path or model name leaves the current resolver
        // untouched. The keys are read exactly as spelled, including "oclModleName" and
        // "dspModleName".
        if (bundle == null) {
            LogProxy.logMessage(tag, "set super resolution config but missing bundle?");
            return;
        }

        int srAlgTypeTemp = bundle.getInt("srAlgType");

        String kernelBinPath = (String) ZeusTransformUtils.preCheckCast(bundle.getSerializable("kernelBinPath"), String.class, "com.byted.dpsdksp");
        String oclModelName = (String) ZeusTransformUtils.preCheckCast(bundle.getSerializable("oclModleName"), String.class, "com.byted.dpsdksp");
        String dspModelName = (String) ZeusTransformUtils.preCheckCast(bundle.getSerializable("dspModleName"), String.class, "com.byted.dpsdksp");
        if (kernelBinPath == null || kernelBinPath.isEmpty() ||
                oclModelName == null || oclModelName.isEmpty() ||
                dspModelName == null || dspModelName.isEmpty()) {
            LogProxy.logMessage(tag, "sr config is empty");
            return;
        }

        // Only a change of type rebuilds the resolver, and the previous one is released first so
        // only one instance is alive. Starting from 3, type 1 builds a resolver; another type 1 is
        // then ignored; type 0 replaces it.
        if (srAlgType != srAlgTypeTemp) {
            if (this.superResolver != null) {
                LogProxy.logMessage(tag, "release prev SR instance");
                this.superResolver.release();
                this.superResolver = null;
            }
            LogProxy.logMessage(tag, "start init sr");
            this.superResolver = new SuperResolver();

            int maxTextureWidth = bundle.getInt("srMaxSizeWidth");
            int maxTextureHeight = bundle.getInt("srMaxSizeHeight");
            // Both limits must be positive for the sized init; a missing key reads as 0 and
            // selects the default init. Note the call passes height before width.
            if (maxTextureWidth > 0 && maxTextureHeight > 0) {
                boolean result = this.superResolver.init(kernelBinPath, srAlgTypeTemp, true, maxTextureHeight, maxTextureWidth);
                if (!result) {
                    srInitFailed = true;

                    LogProxy.logMessage(tag, "sr init set max texture size failed");
                    this.superResolver.release();
                    this.superResolver = null;
                    return;
                }
            } else {
                boolean result = this.superResolver.init(kernelBinPath, srAlgTypeTemp, true);
                if (!result) {
                    srInitFailed = true;

                    LogProxy.logMessage(tag, "sr init failed");
                    this.superResolver.release();
                    this.superResolver = null;
                    return;
                }
            }

            // The type is stored only after init succeeds. After a failure the old type remains
            // while the resolver is null, so resending the same config retries init.
            srAlgType = srAlgTypeTemp;
            LogProxy.logMessage(tag, "init sr success");
        }
    }
}
