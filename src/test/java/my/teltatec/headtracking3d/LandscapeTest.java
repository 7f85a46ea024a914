/*
 * Drives the Landscape activity in Robolectric, with a fake back camera and a fake front camera
 * and a faked preview surface. Synthetic NV21 frames with a face picture pasted in are fed through
 * the camera's preview callback. Each test then reads what the app produced: the view stack, the
 * menu, the camera parameters, the overlay drawn by FaceView onto a recording canvas, and the eye
 * point. The eye point comes from drawing one renderer frame into a GLRecorder. The order is
 * always start(), then openPreview() to get a camera, then track() with frames.
 */
package my.teltatec.headtracking3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class LandscapeTest {
	/**
	 * Used both for the size in surfaceChanged and for the bitmap that FaceView draws on.
	 */
	private static final int VIEW_WIDTH = 1280;
	private static final int VIEW_HEIGHT = 720;

	private ActivityController<Landscape> controller;
	private Landscape activity;
	private FrameLayout layout;
	private Landscape.Preview preview;
	private Landscape.FaceView faceView;

	/**
	 * Back camera at id 0 and front camera at id 1 before each test, so picking the front camera
	 * opens id 1 rather than the default.
	 */
	@Before
	public void addCameras() {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	private static void addCamera(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
	}

	private void start() {
		// setup() runs create, start, postCreate, resume and visible. The content's first child is
		// the app's FrameLayout: the GLSurfaceView at 0, the Preview at 1 and the FaceView at 2.
		controller = Robolectric.buildActivity(Landscape.class).setup();
		activity = controller.get();
		layout = (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		preview = (Landscape.Preview) layout.getChildAt(1);
		faceView = (Landscape.FaceView) layout.getChildAt(2);
	}

	/** The surface callbacks that the phone gives the Preview once its surface is there. */
	private Camera openPreview() {
		SurfaceHolder holder = preview.getHolder();
		// Every registered callback gets surfaceCreated before surfaceChanged, as a real surface
		// would deliver them; the preview opens its camera in these calls.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, VIEW_WIDTH, VIEW_HEIGHT);
		}
		return preview.mCamera;
	}

	private void select(int id) {
		shadowOf(activity).clickMenuItem(id);
	}

	/** The renderer that the activity made and handed to its GLSurfaceView. */
	static TargetsRenderer rendererOf(Landscape activity) throws Exception {
		// mRenderer is private, so it is read by reflection; the two other tests share this
		// helper.
		Field field = Landscape.class.getDeclaredField("mRenderer");
		field.setAccessible(true);
		return (TargetsRenderer) field.get(activity);
	}

	private TargetsRenderer renderer() throws Exception {
		return rendererOf(activity);
	}

	/** The renderer's eye, as its next frame draws it. */
	private float[] eye() throws Exception {
		// A fresh recorder each time, so eye() reads the view matrix of just this frame.
		GLRecorder recorder = new GLRecorder();
		renderer().onDrawFrame(recorder.gl);
		return recorder.eye();
	}

	private static byte[] face() throws Exception {
		try (InputStream in = LandscapeTest.class.getResourceAsStream("/mona-face.pgm")) {
			byte[] pgm = in.readAllBytes();
			// "P5\n72 88\n255\n" then one byte a pixel
			return Arrays.copyOfRange(pgm, pgm.length - 72 * 88, pgm.length);
		}
	}

	/** An NV21 frame of the preview's size: grey, with the face picture at each left edge given. */
	private byte[] frame(Camera camera, int... lefts) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 is a width * height luminance plane followed by half as many bytes of interleaved
		// chroma; 320 * 240 gives 115200 bytes. Filling with 128 gives mid-grey with neutral
		// colour.
		byte[] data = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(data, (byte) 128);
		byte[] face = face();
		for (int left : lefts) {
			for (int y = 0; y < 88; y++) {
				// The face goes only into the luminance plane, at rows 60 to 147. With left 200 it
				// covers columns 200 to 271, still inside a 320-wide row.
				System.arraycopy(face, y * 72, data, (60 + y) * size.width + left, 72);
			}
		}
		return data;
	}

	/** Sends one frame through the app's preview callback and draws the overlay it gives. */
	private ShadowCanvas track(Camera camera, byte[] frame) {
		// Delivers the frame as if the camera had filled the app's callback buffer; the app's
		// callback then runs the detection.
		shadowOf(camera).invokePreviewCallback(frame);
		Canvas canvas = new Canvas(Bitmap.createBitmap(VIEW_WIDTH, VIEW_HEIGHT, Bitmap.Config.ARGB_8888));
		faceView.draw(canvas);
		return shadowOf(canvas);
	}

	/** The centre, as a fraction of the 320x240 image, of the face rectangle drawn on the view. */
	private float[] centre(ShadowCanvas canvas) {
		android.graphics.RectF rect = canvas.getDrawnRect(0).rect;
		float scaleX = (float) faceView.getWidth() / 320, scaleY = (float) faceView.getHeight() / 240;
		// The view's rectangle is divided by the view-to-image scale and rounded back to whole
		// image pixels before the centre is taken.
		int x = Math.round(rect.left / scaleX), w = Math.round(rect.right / scaleX) - x;
		int y = Math.round(rect.top / scaleY), h = Math.round(rect.bottom / scaleY) - y;
		return new float[] {(x + w / 2.0f) / 320, (y + h / 2.0f) / 240};
	}

	private static List<String> texts(ShadowCanvas canvas) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
			texts.add(canvas.getDrawnTextEvent(i).text);
		}
		return texts;
	}

	@Test
	public void startStacksTheViewsAndHoldsTheWakeLockUntilPause() {
		start();
		assertTrue(layout.getChildAt(0) instanceof GLSurfaceView);
		assertEquals(3, layout.getChildCount());
		// The activity must ask for a fullscreen window.
		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertEquals("DoNotDimScreen", shadowOf(lock).getTag());
		assertTrue(lock.isHeld());

		// Pausing must release the wake lock and also finish the activity.
		controller.pause();
		assertFalse(lock.isHeld());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aClassifierThatCannotBeExtractedIsShownAndTheSceneStillStarts() throws Exception {
		// a file where the cache folder should be: the classifier can't be copied out
		File cache = RuntimeEnvironment.getApplication().getCacheDir();
		assertTrue(cache.delete() && cache.createNewFile());
		start();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// After the failure only the GLSurfaceView and Preview are stacked; the FaceView is not
		// added, yet the camera preview still runs.
		assertEquals(2, layout.getChildCount());
		assertTrue(shadowOf(openPreview()).isPreviewing());
	}

	@Test
	public void optionsMenuHasTheFourItems() {
		start();
		Menu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals(4, menu.size());
		String[] labels = {"About", "View", "Invert X", "Debug"};
		char[] shortcuts = {'a', 'v', 'i', 'd'};
		for (int i = 0; i < 4; i++) {
			MenuItem item = menu.getItem(i);
			assertEquals(labels[i], item.getTitle().toString());
			assertEquals(shortcuts[i], item.getAlphabeticShortcut());
		}
		// The Debug item's id is checked against R.id.debug, the id that select() uses in the
		// tests below.
		assertEquals(R.id.debug, menu.getItem(3).getItemId());
	}

	@Test
	public void aboutIsAddedOnceAndBackRemovesItAndResetsTheOffsets() throws Exception {
		start();
		Camera camera = openPreview();
		track(camera, frame(camera, 200));
		// A face right of centre moves the eye off zero, so the reset after Back can be seen.
		assertTrue(eye()[0] != 0);

		select(R.id.about);
		// About is selected twice, but only one extra view may appear: four children, not five.
		select(R.id.about);
		assertEquals(4, layout.getChildCount());
		LinearLayout about = (LinearLayout) layout.getChildAt(3);
		TextView back = (TextView) about.getChildAt(0);
		assertEquals("Back", back.getText().toString());
		assertEquals(activity.getString(R.string.about_text),
				((TextView) about.getChildAt(1)).getText().toString());

		long now = SystemClock.uptimeMillis();
		// A touch down on the Back text is enough to close the about page.
		back.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(3, layout.getChildCount());
		// A frame with no face sends the smoothed offsets as they are: now zero.
		track(camera, frame(camera));
		assertEquals(0f, eye()[0], 0f);
		assertEquals(0f, eye()[1], 0f);
	}

	@Test
	public void viewSwitchesTheRendererToTheBox() throws Exception {
		start();
		select(R.id.view);
		GLRecorder recorder = new GLRecorder();
		renderer().onDrawFrame(recorder.gl);
		// the box: six faces of two triangles, and no ring targets
		assertEquals(12, recorder.named("glDrawElements").stream()
				.filter(call -> call.i(0) == GL10.GL_TRIANGLES).count());
		assertEquals(0, recorder.named("glDrawElements").stream()
				.filter(call -> call.i(0) == GL10.GL_TRIANGLE_STRIP).count());
	}

	@Test
	public void cameraIsTheFrontOneOrElseTheDefault() {
		start();
		openPreview();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());

		ShadowCamera.clearCameraInfo();
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		start();
		assertNotNull(openPreview());
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void previewTakesTheSmallestNarrowerSizeAndOneBufferUntilDestroyed() {
		start();
		Camera camera = openPreview();
		Camera.Parameters parameters = camera.getParameters();
		assertEquals(320, parameters.getPreviewSize().width);
		assertEquals(240, parameters.getPreviewSize().height);
		assertEquals(10, parameters.getPreviewFrameRate());
		List<byte[]> buffers = shadowOf(camera).getAddedCallbackBuffers();
		assertEquals(1, buffers.size());
		assertEquals(320 * 240 * ImageFormat.getBitsPerPixel(parameters.getPreviewFormat()) / 8,
				buffers.get(0).length);
		assertTrue(shadowOf(camera).isPreviewing());

		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceDestroyed(preview.getHolder());
		}
		assertFalse(shadowOf(camera).isPreviewing());
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void oneFaceMovesTheEyeSmoothedAndQueuesTheBufferAgain() throws Exception {
		start();
		select(R.id.debug);
		Camera camera = openPreview();
		byte[] frame = frame(camera, 200);
		ShadowCanvas canvas = track(camera, frame);
		// After the callback the app must queue the same frame array again as a callback buffer;
		// entry 0 is the buffer added when the preview started.
		assertSame(frame, shadowOf(camera).getAddedCallbackBuffers().get(1));

		// the face's rectangle, scaled to the view, gives its centre in the 320x240 image
		assertEquals(1, canvas.getRectPaintHistoryCount());
		float dx = centre(canvas)[0] - 0.5f;
		float dy = centre(canvas)[1] - 0.5f;
		// The pasted face spans columns 200 to 271, so its centre lies clearly right of the
		// middle.
		assertTrue(dx > 0.15f);
		assertEquals("(dx,dy): (" + (int) (100 * dx) + "% ," + (int) (100 * dy) + "%)",
				texts(canvas).get(0));
		// the eye sits at (-x, -y): the first step from zero is a quarter of 4 * (-dx, dy)
		float[] eye = eye();
		assertEquals(-dx, eye[0], 1e-4f);
		assertEquals(-dy, eye[1], 1e-4f);
		assertEquals(1f, eye[2], 1e-4f);

		// A second identical frame moves the offset a quarter of the rest of the way to the
		// target, 4 times the first step. So 1 + (4 - 1) / 4 = 1.75 times the first eye value.
		track(camera, frame);
		assertEquals(-dx * 1.75f, eye()[0], 1e-4f);
	}

	@Test
	public void invertXSendsTheEyeTheOtherWay() throws Exception {
		start();
		select(R.id.invertx);
		Camera camera = openPreview();
		track(camera, frame(camera, 200));
		// Without Invert X the same frame gives a negative eye x (see the test above); inverted,
		// it must be positive.
		assertTrue(eye()[0] > 0.15f);
	}

	@Test
	public void noFaceOrSeveralFacesKeepTheLastValues() throws Exception {
		start();
		Camera camera = openPreview();
		track(camera, frame(camera, 200));
		float[] eye = eye();

		// An empty frame only shows its message, and the eye keeps its last position.
		assertEquals(List.of("No face detected"), texts(track(camera, frame(camera))));
		assertEquals(eye[0], eye()[0], 0f);
		// Two faces at columns 20 and 180 do not overlap. The frame is rejected with its own
		// message, and the eye again keeps its last position.
		assertEquals(List.of("More than one face detected"), texts(track(camera, frame(camera, 20, 180))));
		assertEquals(eye[1], eye()[1], 0f);
	}

	@Test
	public void onHarmonyAdamTheReferenceIsSevenTenthsAndSixTenths() throws Exception {
		// On this device and model the reference point is (0.7, 0.6) of the image instead of the
		// centre (0.5, 0.5).
		ShadowBuild.setDevice("harmony");
		ShadowBuild.setModel("Adam");
		start();
		select(R.id.debug);
		Camera camera = openPreview();
		float[] centre = centre(track(camera, frame(camera, 200)));
		float[] eye = eye();
		assertEquals(-(centre[0] - 0.7f), eye[0], 1e-4f);
		assertEquals(-(centre[1] - 0.6f), eye[1], 1e-4f);
	}
}
