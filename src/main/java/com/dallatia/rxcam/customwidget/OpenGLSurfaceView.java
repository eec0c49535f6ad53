package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.dallatia.rxcam.MobileAPI;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Video surface. DrawFrame asks for one frame; the GL thread then has the SDK render the latest
 * decoded picture of the device and view set by setRenderDevice, or clears the surface while the
 * clear flag is set or no device is set (-1).
 */
public class OpenGLSurfaceView extends GLSurfaceView {

	private volatile int mDvrId = -1;
	private volatile int mView = -1;
	private volatile boolean isClear = false;

	public OpenGLSurfaceView(Context context) {
		this(context, null);
	}

	public OpenGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEGLContextClientVersion(2);
		setRenderer(new VideoRenderer());
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	public void setRenderDevice(int dvrId, int view) {
		mDvrId = dvrId;
		mView = view;
	}

	public void setClearFlag(boolean clear) {
		isClear = clear;
		if (clear) {
			requestRender();
		}
	}

	public void DrawFrame() {
		requestRender();
	}

	private class VideoRenderer implements GLSurfaceView.Renderer {

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			MobileAPI.getInstance().opengl2Init();
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			GLES20.glViewport(0, 0, width, height);
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			if (isClear || mDvrId < 0) {
				GLES20.glClearColor(0f, 0f, 0f, 1f);
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			} else {
				MobileAPI.getInstance().render(mDvrId, mView);
			}
		}
	}
}
