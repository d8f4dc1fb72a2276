package com.ralroto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The display's part under Robolectric: a SurfaceView whose holder hands out a Canvas on a
 * 1280x720 Bitmap and calls its callbacks, as a device's surface would. GameMJ is unchanged.
 */
@Implements(SurfaceView.class)
public class SurfaceDisplay extends ShadowSurfaceView {
	public static final int WIDTH = 1280, HEIGHT = 720;
	/** The last frame drawn on any surface. */
	public static volatile Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);

	private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
		private final Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);

		@Override
		public Canvas lockCanvas() {
			return new Canvas(bitmap);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			frame = bitmap;
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, WIDTH, HEIGHT);
		}
	};

	@Implementation
	@Override
	protected void onAttachedToWindow() {
		for (SurfaceHolder.Callback callback : new java.util.ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, WIDTH, HEIGHT);
		}
	}

	@Implementation
	protected void onDetachedFromWindow() {
		for (SurfaceHolder.Callback callback : new java.util.ArrayList<>(holder.getCallbacks()))
			callback.surfaceDestroyed(holder);
	}

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}
}
