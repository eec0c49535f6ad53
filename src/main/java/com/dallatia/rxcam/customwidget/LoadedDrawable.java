/*
 * A BitmapDrawable that keeps a weak link to the AsyncLoadImageWorker that made it, so code
 * holding the drawable can find that worker without keeping it reachable.
 */
package com.dallatia.rxcam.customwidget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.dallatia.rxcam.activity.AsyncSnapShotGridActivity;

import java.lang.ref.WeakReference;

public class LoadedDrawable extends BitmapDrawable
{
	private final WeakReference<AsyncSnapShotGridActivity.AsyncLoadImageWorker> loadImageTaskReference;

	public LoadedDrawable(AsyncSnapShotGridActivity.AsyncLoadImageWorker task, Bitmap bitmap)
	{
		super(bitmap);
		loadImageTaskReference = new WeakReference<AsyncSnapShotGridActivity.AsyncLoadImageWorker>(
				task);
	}

	public AsyncSnapShotGridActivity.AsyncLoadImageWorker getLoadImageWorker()
	{
		// Returns null once the worker has been garbage-collected, so callers must check for null.
		return this.loadImageTaskReference.get();
	}
}
