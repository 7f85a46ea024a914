/*
 * Checks the GL calls that TargetsRenderer makes, recorded through GLRecorder, on the renderer of
 * a set-up Landscape activity. The first test covers surface setup and the projection. The second
 * test covers one frame's drawing order: the eye, then the faded walls and grid, then ten targets.
 * Each target is a series of coloured rings followed by a cross hair.
 */
package my.teltatec.headtracking3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TargetsRendererTest {

	private static TargetsRenderer startedRenderer() throws Exception {
		// The renderer comes from a fully set-up activity, so it is in the state the app leaves it
		// in.
		return LandscapeTest.rendererOf(Robolectric.buildActivity(Landscape.class).setup().get());
	}

	@Test
	public void surfaceSetsDepthTestVertexArrayAndViewport() throws Exception {
		TargetsRenderer renderer = startedRenderer();
		GLRecorder recorder = new GLRecorder();
		renderer.onSurfaceCreated(recorder.gl, null);
		renderer.onSurfaceChanged(recorder.gl, 800, 400);
		assertEquals(GL10.GL_DEPTH_TEST, recorder.named("glEnable").get(0).i(0));
		assertEquals(GL10.GL_LEQUAL, recorder.named("glDepthFunc").get(0).i(0));
		assertEquals(GL10.GL_VERTEX_ARRAY, recorder.named("glEnableClientState").get(0).i(0));
		GLRecorder.Call viewport = recorder.named("glViewport").get(0);
		// Viewport arguments are compared as boxed integers: origin 0, 0 and the full 800 by 400
		// surface.
		assertEquals(List.of(0, 0, 800, 400), List.of(viewport.args));

		renderer.onDrawFrame(recorder.gl);
		// 55 degrees high, twice as wide as high, from 1 to 100
		GLRecorder.Call frustum = recorder.named("glFrustumf").get(0);
		// Half of the 55-degree field gives top = tan(27.5 degrees) at the near plane of 1. The
		// 800 by 400 surface has aspect 2, so right = 2 * top.
		float top = (float) Math.tan(Math.toRadians(27.5));
		assertEquals(2 * top, frustum.f(1), 1e-5f);
		assertEquals(top, frustum.f(3), 1e-5f);
		assertEquals(100f, frustum.f(5), 0f);
	}

	@Test
	public void frameDrawsWallsGridAndTenTargetsFromTheEye() throws Exception {
		TargetsRenderer renderer = startedRenderer();
		// Camera offsets (0.3, -0.2) must put the eye at (-0.3, 0.2, 1).
		renderer.setXCamera(0.3f);
		renderer.setYCamera(-0.2f);
		GLRecorder recorder = new GLRecorder();
		renderer.onDrawFrame(recorder.gl);
		List<GLRecorder.Call> calls = recorder.calls;

		float[] eye = recorder.eye();
		assertEquals(-0.3f, eye[0], 1e-5f);
		assertEquals(0.2f, eye[1], 1e-5f);
		assertEquals(1f, eye[2], 1e-5f);

		// walls fade from 0.925 to 0.1; 48 wall lines, 44 grid lines, 10 cross hairs
		List<GLRecorder.Call> colors = recorder.named("glColor4f");
		assertEquals(0.925f, colors.get(0).f(0), 1e-5f);
		assertEquals(0.1f, colors.get(47).f(0), 1e-5f);
		// 48 wall lines + 44 grid lines + 10 cross hairs = 102 line draws.
		assertEquals(102, recorder.named("glDrawElements").stream()
				.filter(call -> call.i(0) == GL10.GL_LINES).count());

		List<Integer> targets = new ArrayList<>();
		for (int k = 0; k + 1 < calls.size(); k++) {
			GLRecorder.Call next = calls.get(k + 1);
			// A target starts where a glTranslatef is followed straight away by a colour with no
			// green, its first red ring.
			if (calls.get(k).name.equals("glTranslatef") && next.name.equals("glColor4f") && next.f(1) == 0) {
				targets.add(k);
			}
		}
		assertEquals(10, targets.size());
		float[] spread = {1.5f, 1.5f, 2, 2, 2, 2, 2.5f, 2.5f, 2.5f, 2.5f};
		for (int i = 0; i < 10; i++) {
			int k = targets.get(i);
			GLRecorder.Call place = calls.get(k);
			float z = place.f(2);
			// Targets 0 to 3 lie at z = -1.5, -3.5, -5.5 and -7.5. From target 4 the step jumps:
			// -17.5 up to -27.5 for target 9.
			assertEquals(i < 4 ? -1.5f - 2 * i : -9.5f - 2 * i, z, 1e-5f);
			assertTrue(Math.abs(place.f(0)) <= spread[i] && Math.abs(place.f(1)) <= 1);

			// five rings, red and white alternating, dimming with depth
			float dim = 1 - (-z - 1.5f) / 10 * 0.15f;
			List<String> drawn = new ArrayList<>();
			int end = k + 1;
			// The target's own calls end at the next glLoadIdentity.
			for (; !calls.get(end).name.equals("glLoadIdentity"); end++) {
				GLRecorder.Call call = calls.get(end);
				if (call.name.equals("glColor4f")) {
					drawn.add(call.f(1) == 0 ? "red " + call.f(0) : "white " + call.f(0));
				} else if (call.name.equals("glDrawElements")) {
					drawn.add(call.i(0) == GL10.GL_TRIANGLE_STRIP ? "ring" : "disc");
				}
			}
			String red = "red " + dim, white = "white " + dim;
			assertEquals(List.of(red, "ring", white, "ring", red, "ring", white, "ring", red, "disc", white),
					drawn);
			// then the cross hair at the same place, from the colour array
			assertEquals(List.of(place.args), List.of(calls.get(end + 1).args));
			assertEquals(GL10.GL_COLOR_ARRAY, calls.get(end + 2).i(0));
			assertEquals(GL10.GL_LINES, calls.get(end + 5).i(0));
		}
	}
}
