/*
 * Draws video frames in planar YUV 4:2:0 layout (a full Y plane, then quarter-size U and V planes)
 * with a GL program, on a texture view that renders only on request. Each incoming frame is queued
 * with addToPending; when that runs it resizes the plane buffers, copies the three planes and
 * triggers a draw. onDrawFrame clears to black and uploads the planes, if any, as textures. The GL
 * viewport is recomputed from the surface size, the display size and the render mode whenever any
 * of them changes, so that the video can stretch, fit, center or crop.
 */
package com.gensee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.AttributeSet;

import com.gensee.media.IVideoIndication;
import com.gensee.media.VideoData;
import com.gensee.texture.GSGLESTextureView;
import com.gensee.texture.GSGLProgram;
import com.gensee.texture.IGSGLESRenderer;
import com.gensee.utils.GenseeLog;

import java.nio.ByteBuffer;

public class GSTVideoView extends GSGLESTextureView implements IGSGLESRenderer,
		IVideoIndication {
	private static final String TAG = "GSTVideoView";
	/**
	 * Plane buffers sized from the frame size: Y holds width*height bytes, U and V each a quarter
	 * of that; y becomes null after renderDefault so draws show only black.
	 */
	private ByteBuffer y;
	private ByteBuffer u;
	private ByteBuffer v;

	// 视频宽高
	private int mVideoWidth = -1;
	private int mVideoHeight = -1;

	// 视频显示宽高
	private int mVideoDWidth = -1;
	private int mVideoDHeight = -1;

	private int mWidth;
	private int mHeight;

	private GSGLProgram prog;

	/**
	 * Drawn and received frame counts, logged together and reset every 100 drawn frames to compare
	 * input rate with draw rate.
	 */
	int renderFrameCount, recFrameCount;
	private RenderMode videoRenderMode = RenderMode.RM_ADPT_XY;

	public GSTVideoView(Context context) {
		this(context, null);
	}

	public GSTVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setRenderer(this);
		// render only on request
		setRenderMode(0);
	}

	@Override
	public void onSurfaceCreated() {
		// The program is built here each time the GL surface is created.
		prog = new GSGLProgram(0);
		if (!prog.isProgramBuilt()) {
			prog.buildProgram();
			GenseeLog.d(TAG, "GLFrameRenderer :: buildProgram done");
		}
	}

	@Override
	public void onSurfaceChanged(int width, int height) {
		GenseeLog.d(TAG, "onSurfaceChanged width " + width + " height = "
				+ height);
		// A zero-sized surface keeps the previous size, so the viewport is not computed against
		// zero.
		if (width == 0 || height == 0) {
			GenseeLog.w(TAG, "onSurfaceChanged not update ,width " + width
					+ " height = " + height);
			return;
		}

		mWidth = width;
		mHeight = height;
		updateScall();
	}

	@Override
	public void onDrawFrame() {
		if (prog.isProgramBuilt()) {
			if (++renderFrameCount == 100) {
				GenseeLog.d(TAG, "onDrawFrame renderFrameCount = "
						+ renderFrameCount + " recFrameCount = "
						+ recFrameCount);
				renderFrameCount = 0;
				recFrameCount = 0;
			}
			GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT
					| GLES20.GL_DEPTH_BUFFER_BIT);
			// The plane buffers are rewound to position 0 before upload because the copy in
			// onReceiveFrame leaves their positions at the end.
			synchronized (this) {
				if (y != null) {
					y.position(0);
					u.position(0);
					v.position(0);

					prog.buildTextures(y, u, v, mVideoWidth, mVideoHeight);
					prog.drawFrame(y, u, v, mVideoWidth, mVideoHeight);
				}
			}
		}
	}

	@Override
	public void onDrawFrame(Bitmap bitmap) {
	}

	private void updateScall() {
		GenseeLog.d(TAG, "updateScall mVideoDWidth = " + mVideoDWidth
				+ " mWidth = " + mWidth);
		// The viewport stays unset until both a display size and a surface size are known;
		// onSurfaceChanged and update each call this again when their side arrives.
		if (mVideoDWidth <= 0 || mWidth <= 0) {
			return;
		}
		switch (videoRenderMode) {
		case RM_FILL_XY:
			viewport(0, 0, mWidth, mHeight);
			break;
		case RM_ADPT_XY:
			adaptOrCrop(true);
			break;
		case RM_CENTER:
			// The video is shown at its display size, centered, only when the surface is larger in
			// both directions; otherwise it falls back to fitting.
			if (mWidth <= mVideoDWidth || mHeight <= mVideoDHeight) {
				adaptOrCrop(true);
				break;
			}
			int w = mVideoDWidth;
			int h = mVideoDHeight;
			viewport((mWidth - w) / 2, (mHeight - h) / 2, w, h);
			break;
		default:
			adaptOrCrop(false);
			break;
		}
	}

	/**
	 * With adapt the whole video is fitted, leaving bars; without it the surface is filled and the
	 * overflow is cropped. For a 1080x1920 surface and 640x360 video, scaleW is 1.6875 and scaleH
	 * about 5.33: fitting gives viewport(0, 656, 1080, 607), cropping gives viewport(-1166, 0,
	 * 3413, 1920).
	 */
	void adaptOrCrop(boolean adapt) {
		float scaleW = 1.0f * mWidth / mVideoDWidth;
		float scaleH = 1.0f * mHeight / mVideoDHeight;
		float finalScall;
		float x, y, w, h;
		x = y = 0;

		if (adapt ? scaleW < scaleH : scaleW > scaleH) {
			finalScall = scaleW;
			w = mWidth;
			h = finalScall * mVideoDHeight;
			y = (mHeight - h) / 2;
		} else {
			finalScall = scaleH;
			h = mHeight;
			w = finalScall * mVideoDWidth;
			x = (mWidth - w) / 2;
		}
		viewport((int) x, (int) y, (int) w, (int) h);
	}

	private void viewport(int x, int y, int w, int h) {
		GenseeLog.d(TAG, "viewport x = " + x + " y = " + y + " w = " + w
				+ " h = " + h);
		GLES20.glViewport(x, y, w, h);
	}

	@Override
	public void onReceiveFrame(byte[] data, int width, int height) {
		onReceiveFrame(new VideoData(data, 0L, width, height, width, height));
	}

	public void update(int dWidth, int dHeight, int w, int h) {
		// Frames with a non-positive display size leave the display size unchanged.
		if (dWidth > 0 && dHeight > 0 && (mVideoDWidth != dWidth || mVideoDHeight != dHeight)) {
			mVideoDWidth = dWidth;
			mVideoDHeight = dHeight;
			updateScall();
		}

		// The buffers are reallocated when the frame size changes, or when renderDefault has
		// cleared y, so the next frame can be copied into them.
		if (w != mVideoWidth || h != mVideoHeight || y == null) {
			mVideoWidth = w;
			mVideoHeight = h;
			int total = w * h;
			int quarter = total / 4;
			synchronized (this) {
				y = ByteBuffer.allocate(total);
				u = ByteBuffer.allocate(quarter);
				v = ByteBuffer.allocate(quarter);
			}
		}
	}

	@Override
	public void onReceiveFrame(final VideoData data) {
		++recFrameCount;
		addToPending(new Runnable() {
			@Override
			public void run() {
				// Each frame can change both the display size and the buffer size before its
				// planes are copied.
				update(data.getDisplayW(), data.getDisplayH(), data.getWidth(),
						data.getHeight());
				synchronized (this) {
					byte[] dd = data.getData();
					int width = data.getWidth(), height = data.getHeight();
					y.clear();
					u.clear();
					v.clear();
					// Copies the planes from their offsets; for 640x480, Y is bytes 0 to 307199, U
					// starts at 307200 and V at 384000, each 76800 bytes long.
					y.put(dd, 0, width * height);
					u.put(dd, width * height, width * height / 4);
					v.put(dd, width * height * 5 / 4, width * height / 4);
				}
				drawFrame();
			}
		});
		requestRender();
	}

	@Override
	public void renderDefault() {
		addToPending(new Runnable() {
			@Override
			public void run() {
				// With y null, onDrawFrame only clears the surface to black until the next frame
				// arrives.
				y = null;
			}
		});
		requestRender();
	}

	public void setRenderMode(RenderMode mode) {
		// The mode takes effect at once for getRenderMode, but the viewport is only recomputed
		// when the queued update runs.
		videoRenderMode = mode;
		addToPending(new Runnable() {
			@Override
			public void run() {
				updateScall();
			}
		});
		requestRender();
	}

	public RenderMode getRenderMode() {
		return videoRenderMode;
	}

	private void setBgcolor() {
	}

}
