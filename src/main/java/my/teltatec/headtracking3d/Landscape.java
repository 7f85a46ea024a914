package my.teltatec.headtracking3d;

import static com.googlecode.javacv.cpp.opencv_core.IPL_DEPTH_8U;
import static com.googlecode.javacv.cpp.opencv_core.cvClearMemStorage;
import static com.googlecode.javacv.cpp.opencv_core.cvGetSeqElem;
import static com.googlecode.javacv.cpp.opencv_core.cvLoad;
import static com.googlecode.javacv.cpp.opencv_objdetect.cvHaarDetectObjects;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.googlecode.javacpp.Loader;
import com.googlecode.javacv.cpp.opencv_core.CvMemStorage;
import com.googlecode.javacv.cpp.opencv_core.CvRect;
import com.googlecode.javacv.cpp.opencv_core.CvSeq;
import com.googlecode.javacv.cpp.opencv_core.IplImage;
import com.googlecode.javacv.cpp.opencv_objdetect;
import com.googlecode.javacv.cpp.opencv_objdetect.CvHaarClassifierCascade;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * The app main activity.
 */
public class Landscape extends Activity {

	/**
	 * Full wake lock that keeps the screen bright. It is acquired in onResume and released in
	 * onPause, and the two calls must stay paired.
	 */
	private PowerManager.WakeLock wl;

	private Preview mPreview;
	private FaceView faceView;
	private FrameLayout layout;

	private GLSurfaceView mGLSurfaceView;
	private TargetsRenderer mRenderer;

	// 상단 메뉴바 flags
	private boolean isDebug = false;
	private boolean isSolid = false;
	private boolean isNIAdam = false;
	private boolean isInvertX = false;

	/**
	 * Smoothed head offsets sent to the renderer. Closing the about panel resets them to zero.
	 */
	private float dx_smooth = 0.0f;
	private float dy_smooth = 0.0f;

	// 프로그램 설명
	private TextView aboutView;
	private TextView closeView;
	private LinearLayout aboutLayout;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("HeadTracking3D", Build.DEVICE + "," + Build.MODEL );
		// On this device the face is measured against a reference point of (0.7, 0.6) instead of
		// the image center.
		if (Build.DEVICE.equals("harmony") && Build.MODEL.equals("Adam")) {
			isNIAdam = true;
		} else {
			isNIAdam = false;
		}

		// requestWindowFeature must come before setContentView, or it throws.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");

		// Create our Preview view and set it as the content of our
		// activity.
		mGLSurfaceView = new GLSurfaceView(this);
		// RGBA 8888 with a 16-bit depth buffer and no stencil. Together with the translucent
		// format, this gives the GL surface an alpha channel.
		mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		mGLSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		mRenderer = new TargetsRenderer(this);
		mGLSurfaceView.setRenderer(mRenderer);

		try {
			faceView = new FaceView(this);
		} catch (IOException e) {
			new AlertDialog.Builder(this).setMessage(e.getMessage())
			.create().show();
		}
		mPreview = new Preview(this, faceView);

		// FrameLayout stacks children in the order they are added, so faceView's overlay draws
		// last.
		layout = new FrameLayout(this);      
		layout.addView(mGLSurfaceView);
		layout.addView(mPreview);
		// Without the classifier there is no FaceView: the scene runs without head tracking.
		if (faceView != null)
			layout.addView(faceView);
		setContentView(layout);


		aboutLayout = new LinearLayout(this);
		aboutLayout.setOrientation(LinearLayout.VERTICAL);
		closeView = new TextView(this);
		closeView.setText("Back");
		closeView.setTextSize(30);
		closeView.setTextColor(Color.CYAN);
		closeView.setGravity(Gravity.CENTER);
		closeView.setBackgroundColor(Color.BLACK);
		closeView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, 40));

		aboutView = new TextView(this);
		aboutView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		aboutView.setText(R.string.about_text);
		aboutView.setBackgroundColor(Color.BLACK);
		aboutView.setPadding(20,10,20,20);

		Linkify.addLinks(aboutView, Linkify.WEB_URLS);
		aboutLayout.addView(closeView);
		aboutLayout.addView(aboutView);

		// Tapping Back removes the about panel and restarts smoothing from zero.
		closeView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(aboutView.isShown()) {
					dx_smooth = 0.0f; 
					dy_smooth = 0.0f; 
					layout.removeView(aboutLayout);
				}
				return true;
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		mGLSurfaceView.onPause();
		wl.release();
		// The activity finishes on every pause, so the next start runs onCreate again. The wake
		// lock is released first to balance onResume.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLSurfaceView.onResume();
		wl.acquire();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.about:
			// isShown() is true only while aboutLayout is attached. This check keeps the same
			// panel from being added twice.
			if(!aboutView.isShown()) {
				layout.addView(aboutLayout);
			} 
			return true;
		case R.id.view:
			isSolid = !isSolid;
			mRenderer.setSolid(isSolid);
			return true;
		case R.id.invertx:
			isInvertX = !isInvertX;
			return true;
		case R.id.debug:
			isDebug = !isDebug;
			return true;
		}
		return false;
	}

	// ----------------------------------------------------------------------

	/* FaceView
	 * Detects faces in the camera preview frames and moves the renderer's
	 * camera to follow the head position.
	 */
	class FaceView extends View implements Camera.PreviewCallback {
		private IplImage grayImage;
		private CvHaarClassifierCascade classifier;
		private CvMemStorage storage;
		private CvSeq faces;

		private int imageWidth;
		private int imageHeight;

		private float dx;
		private float dy;

		public FaceView(Landscape context) throws IOException {
			super(context);

			// Load the classifier file from Java resources.
			File classifierFile = Loader.extractResource(getClass(),
					"/my/teltatec/headtracking3d/"
							+ "haarcascade_frontalface_alt.xml",
							context.getCacheDir(), "classifier", ".xml");
			// extractResource can give null or an empty file. Both cases are reported as a failure
			// to extract.
			if (classifierFile == null || classifierFile.length() <= 0) {
				throw new IOException("Could not extract the classifier file.");
			}

			// Preload the opencv_objdetect module.
			Loader.load(opencv_objdetect.class);
			classifier = new CvHaarClassifierCascade(cvLoad(classifierFile
					.getAbsolutePath()));
			// The cascade is already loaded into native memory, so the extracted copy is deleted.
			// The null check on classifier still follows.
			classifierFile.delete();
            if (classifier.isNull()) {
                throw new IOException("Could not load the classifier file.");
            }
            storage = CvMemStorage.create();

		}

		// PreviewCallback의 구현
		@Override
		public void onPreviewFrame(final byte[] data, final Camera camera) {
			try {
				Camera.Size size = camera.getParameters().getPreviewSize();
				processImage(data, size.width, size.height);
				// A callback buffer is queued in surfaceChanged. After each frame it must be
				// queued again here, or no further frames are delivered.
				camera.addCallbackBuffer(data);
			} catch (RuntimeException e) {
				// The camera has probably just been released, ignore.
			}
		}

		// data 로 부터 얻은 yuv형식의 image frame을 IPlImage 형식으로 생성하여
		// FaceDetect 되어 있는 CvHaarClassifierCascade에 분석을 시키고
		// 분석한 결과 faces sequence를 얻어서 화면에 그리게 함.
		// 화면에 그리는 code는 onDraw() method에서 처리됨.
		protected void processImage(byte[] data, int width, int height) {
			// Copy the luminance plane of the frame into a grayscale IplImage
			if (grayImage == null || grayImage.width() != width
					|| grayImage.height() != height) {

				int depth = IPL_DEPTH_8U;
				int channels = 1;
				grayImage = IplImage.create(width, height, depth, channels);
			}

			imageWidth = grayImage.width();
			imageHeight = grayImage.height();

			int imageStride = grayImage.widthStep();
			ByteBuffer imageBuffer = grayImage.getByteBuffer();
			
			// The first width*height bytes of the frame form the luminance plane. The image rows
			// are widthStep apart, which can exceed width, so source and target offsets differ per
			// row.
			for (int y = 0; y < imageHeight; y++) {
				int dataStride = y * imageWidth;
				int imageOffset = y * imageStride;
				for (int x = 0; x < imageWidth; x++) {
					imageBuffer.put(x + imageOffset, data[x + dataStride]);
				}
			}

			// 카메라 data를 IplImage형식으로 변환한 직후 face detection을 수행한다.
			faces = cvHaarDetectObjects(grayImage, classifier, storage, 1.2, 2, 1);
			postInvalidate();

			cvClearMemStorage(storage);
		}

				@Override
		/** onDraw는 FaceView class내에 실제 Face detection을 수행한 결과를 화면에 나타내는 부분 
		 *  cvHaarDetectObjects 함수의 결과 resultSeq포인터는
		 *  processImage 함수 마지막에 전달되고 참조되는 객체 변수 faces 에 할당되어진다. 
		 */
		protected void onDraw(Canvas canvas) {
			Paint paint = new Paint();
			paint.setColor(Color.CYAN);
			paint.setTextSize(24);

			if (faces != null) {
				//faces를 화면에 나타내는 부분
				paint.setStrokeWidth(2);
				paint.setStyle(Paint.Style.STROKE);
				int total = faces.total();

				if (isDebug) {
				// Maps image pixels to view pixels. For example, a 176-wide image on a 1280-wide
				// view gives a factor of about 7.27.
				float scaleX = (float) getWidth() / grayImage.width();
				float scaleY = (float) getHeight() / grayImage.height();

				for (int i = 0; i < total; i++) {
					CvRect r = new CvRect(cvGetSeqElem(faces, i));
					int x = r.x(), y = r.y(), w = r.width(), h = r.height();
					canvas.drawRect(x * scaleX, y * scaleY, (x + w) * scaleX,
							(y + h) * scaleY, paint);
				}
				}

				// Tracking updates only when exactly one face is found. With zero or several
				// faces, the last smoothed values are sent again.
				if (total == 1) {
					CvRect r = new CvRect(cvGetSeqElem(faces, 0));
					int x = r.x(), y = r.y(), w = r.width(), h = r.height();
					if (isNIAdam) {				
						dx = (x + w/2.0f)/imageWidth - 0.7f;
						dy = (y + h/2.0f)/imageHeight - 0.6f;
					} else {
						// Face center as a fraction of the image size, minus the reference point.
						// For example, a center at x=132 in a 176-wide image gives 0.75-0.5 =
						// 0.25.
						dx = (x + w/2.0f)/imageWidth - 0.5f;
						dy = (y + h/2.0f)/imageHeight - 0.5f;
					}

					if (isDebug) {
						String s = "(dx,dy): (" + (int) (100.0f * dx) + "% ," +
						           (int) (100.0f * dy) + "%)";
						float textWidth = paint.measureText(s);
						canvas.drawText(s, (getWidth() - textWidth) / 2, 30, paint);
					}

					// Scaled by 4, and x is negated unless inverted. For example, 0.25 becomes
					// -1.0.
					if (isInvertX) {					
						dx = 4.0f * dx;
					} else {
						dx = -4.0f * dx;
					}
					dy = 4.0f * dy;

					// prevent from vibrating alot
					dx_smooth = dx_smooth + (dx - dx_smooth)/4.0f;
					dy_smooth = dy_smooth + (dy - dy_smooth)/4.0f;

					// X is negated again here. So with isInvertX off, the renderer receives +4*dx,
					// smoothed.
					mRenderer.setXCamera(-dx_smooth);
					mRenderer.setYCamera(dy_smooth);

				} else if (total == 0) {
					String s = "No face detected";
					float textWidth = paint.measureText(s);
					canvas.drawText(s, (getWidth() - textWidth) / 2, 30, paint);

					mRenderer.setXCamera(-dx_smooth);
					mRenderer.setYCamera( dy_smooth);

				} else {
					String s = "More than one face detected";
					float textWidth = paint.measureText(s);
					canvas.drawText(s, (getWidth() - textWidth) / 2, 30, paint);

					mRenderer.setXCamera(-dx_smooth);
					mRenderer.setYCamera( dy_smooth);
				}
			}

		}

	}

	// ----------------------------------------------------------------------

	class Preview extends SurfaceView implements SurfaceHolder.Callback {
		SurfaceHolder mHolder;
		Camera mCamera;
		Camera.PreviewCallback previewCallback = null;

		Preview(Context context, Camera.PreviewCallback previewCallback) {
			super(context);
			this.previewCallback= previewCallback;

			// Install a SurfaceHolder.Callback so we get notified when the
			// underlying surface is created and destroyed.
			mHolder = getHolder();
			mHolder.addCallback(this);
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		}

		// Called once the holder is ready
		public void surfaceCreated(SurfaceHolder holder) {
			// The Surface has been created, acquire the camera and tell it where
			// to draw.
			mCamera = CameraFinder.INSTANCE.open();
			
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
				if (Build.DEVICE.equals("GT-I9000") || Build.DEVICE.equals("GT-I9000B") ||
						Build.DEVICE.equals("GT-I9000M") || Build.DEVICE.equals("GT-I9000T") ||
						Build.DEVICE.equals("GT-P1000") || Build.DEVICE.equals("SCH-I800") ||
						Build.DEVICE.equals("GT-I9003") ) {
					Camera.Parameters parameters = mCamera.getParameters();
					parameters.set("camera-id", 2);
					mCamera.setParameters(parameters);
				} 
			}
			
			// If the display cannot be set, the camera is released so it is not left held.
			try {
				mCamera.setPreviewDisplay(holder);
			} catch (IOException exception) {
				mCamera.release();
				mCamera = null;
			}
		}

		// Called when the holder is destroyed
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Surface will be destroyed when we return, so stop preview.
			// Call stopPreview() to stop updating the preview surface.
			// The camera is already released where surfaceCreated could not set the display.
			if (mCamera == null)
				return;
			mCamera.stopPreview();
			// Important to release the camera so that other applications can use it.
			mCamera.release();
			mCamera = null;
		}

		// Camera.Size에 최소화값을 반환한다.
		private Camera.Size getMinimumPreviewSize(List<Size> sizes, int minWidth,
				int minHeight) {
			Camera.Size minSize = null;
			if (sizes != null) {
				minSize = null;
				int minX = minWidth;
				for (Camera.Size size : sizes) {
					if (size.width < minX) {
						minX = size.width;
						minSize = size;
					}
				}
			}
			return minSize;
		}

		// Called when the holder is created, or when its size changes.
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

			// Now that the size is known, set up the camera parameters and begin
			// the preview
			if (mCamera == null)
				return;
			Camera.Parameters parameters = mCamera.getParameters();

			List<Size> supportedPreviewSizes = parameters
			.getSupportedPreviewSizes();
			Camera.Size optimalSize = getMinimumPreviewSize(supportedPreviewSizes,
					w, h);

			// Camera.Parameters.setPreviewSize(int width , int height)-> void
			// (After setting the width and height using this method )
			// You must make sure both the preview and the camera support the
			// dimensions you set.
			parameters.setPreviewSize(optimalSize.width, optimalSize.height);
			// Ten frames per second also caps the face detection rate.
			parameters.setPreviewFrameRate(10);
			mCamera.setParameters(parameters);

			if (previewCallback != null) {
				mCamera.setPreviewCallbackWithBuffer(previewCallback);
				Camera.Size size = parameters.getPreviewSize();
				// Buffer for one frame: width*height*bitsPerPixel/8. For example, at 12 bits per
				// pixel, 176*144*12/8 = 38016 bytes. Only this one buffer is queued, so each frame
				// waits for the previous one to be returned.
				byte[] data = new byte[size.width*size.height*
				    ImageFormat.getBitsPerPixel(parameters.getPreviewFormat())/8];
				mCamera.addCallbackBuffer(data);
			}

			mCamera.startPreview();
		}

	}

}
