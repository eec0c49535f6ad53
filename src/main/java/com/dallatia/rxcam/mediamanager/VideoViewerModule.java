/*
 * Holds one process-wide set of 36 video viewer layouts, all built eagerly when getInstance first
 * runs, using the context given to that first call. Contexts passed to later calls are ignored.
 */
package com.dallatia.rxcam.mediamanager;

import android.content.Context;

import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.util.AppUtil;

/**
 * VideoViewer Management Module
 */
public class VideoViewerModule {
	private Context context = null;
	private VideoViewerLayout[] videoViewerLayouts = null;
	private static VideoViewerModule videoViewerManager = null;

	private VideoViewerModule(Context context) {
		this.context = context;
		videoViewerLayouts = new VideoViewerLayout[36];
		this.initVideoViews();
	}

	public static synchronized VideoViewerModule getInstance(Context context) {
		if (videoViewerManager == null) {
			videoViewerManager = new VideoViewerModule(context);
		}
		return videoViewerManager;
	}


	public void initVideoViews() {
		for (int index = 0; index < 36; index++) {
			videoViewerLayouts[index] = new VideoViewerLayout(context);
			// Only off tablets does each layout's plus button get its slot index, 0 to 35, as a
			// tag. Calling initVideoViews again replaces all 36 layouts.
			if (!AppUtil.isTable) {
				videoViewerLayouts[index].getVideoViewer().getmLivePlusImageBtn().setTag(index);
			}
		}
	}
	/**
	 * @return init view group
	 */
	public VideoViewerLayout[] getVideoViewsLayout() {
		return videoViewerLayouts;
	}
}
