package com.dallatia.rxcam.host;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * Stands in for GLSurfaceView's GL thread and EGL surface, which the host has not: the renderer
 * runs on the thread that asks for a frame. The surface is created at the first request
 * (onSurfaceCreated), and every requestRender draws one frame (onDrawFrame).
 */
@Implements(GLSurfaceView.class)
public class ShadowGlSurfaceView extends ShadowGLSurfaceView {

	private GLSurfaceView.Renderer renderer;
	private boolean created;

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
	}

	@Implementation
	protected void setRenderMode(int renderMode) {
	}

	@Implementation
	protected synchronized void requestRender() {
		if (renderer == null) {
			return;
		}
		if (!created) {
			created = true;
			renderer.onSurfaceCreated(null, null);
		}
		renderer.onDrawFrame(null);
	}
}
