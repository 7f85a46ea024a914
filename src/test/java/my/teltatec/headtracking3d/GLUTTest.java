/*
 * Tests GLUT's solid builders without a GPU: each test runs one draw call against a GLRecorder and
 * then checks the recorded glVertexPointer, glNormalPointer, glDrawArrays and glDrawElements
 * calls. The shape is read back from the last vertex buffer handed to GL, three floats per vertex.
 * The helper assertions check the strip and fan layout and the normal directions shared by the
 * round solids. A last test checks that buffers are reused for the same parameters and replaced
 * when a parameter changes.
 */
package my.teltatec.headtracking3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.DoubleUnaryOperator;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;

public class GLUTTest {

	/**
	 * Each solid is drawn on a fresh recorder, so its call list holds that one draw and nothing
	 * from earlier tests.
	 */
	private static GLRecorder draw(Consumer<GL10> solid) {
		GLRecorder recorder = new GLRecorder();
		solid.accept(recorder.gl);
		return recorder;
	}

	/**
	 * The buffer is argument 3 of glVertexPointer(size, type, stride, pointer); the last such call
	 * is the one the draws used.
	 */
	private static FloatBuffer vertices(GLRecorder recorder) {
		List<GLRecorder.Call> pointers = recorder.named("glVertexPointer");
		return (FloatBuffer) pointers.get(pointers.size() - 1).args[3];
	}

	/**
	 * The strips as (first, count) pairs, then the fans: each a hub on the axis, then a closed
	 * ring of distinct vertices at one height and one radius, all of them in the vertex buffer.
	 */
	private static void assertStripsAndFans(GLRecorder recorder, int strips, int perStrip, int fans, int perFan) {
		// Strip i must start at vertex i * perStrip and hold perStrip vertices, so the strips lie
		// back to back from vertex 0.
		List<GLRecorder.Call> arrays = recorder.named("glDrawArrays");
		assertEquals(strips, arrays.size());
		for (int i = 0; i < strips; i++) {
			assertEquals(GL10.GL_TRIANGLE_STRIP, arrays.get(i).i(0));
			assertEquals(i * perStrip, arrays.get(i).i(1));
			assertEquals(perStrip, arrays.get(i).i(2));
		}
		List<GLRecorder.Call> elements = recorder.named("glDrawElements");
		assertEquals(fans, elements.size());
		FloatBuffer v = vertices(recorder);
		for (GLRecorder.Call fan : elements) {
			assertEquals(GL10.GL_TRIANGLE_FAN, fan.i(0));
			assertEquals(perFan, fan.i(1));
			ShortBuffer index = (ShortBuffer) fan.args[3];
			int hub = index.get(0);
			// Index 0 of each fan is its hub; it has to lie inside the vertex buffer and on the
			// axis, with x and y giving radius 0.
			assertTrue(3 * hub + 2 < v.capacity());
			assertEquals(0f, (float) Math.hypot(v.get(3 * hub), v.get(3 * hub + 1)), 1e-5f);
			Set<Integer> ring = new HashSet<>();
			for (int k = 1; k < perFan; k++) {
				int rim = index.get(k);
				assertTrue(3 * rim + 2 < v.capacity());
				assertEquals(v.get(3 * hub + 2), v.get(3 * rim + 2), 1e-5f);
				assertEquals(Math.hypot(v.get(3 * index.get(1)), v.get(3 * index.get(1) + 1)),
						Math.hypot(v.get(3 * rim), v.get(3 * rim + 1)), 1e-5);
				ring.add(rim);
			}
			// A closed ring repeats its first rim index at the end, so a fan of 26 indices holds
			// the hub, 24 distinct rim vertices and the repeat: perFan - 2 distinct.
			assertEquals(index.get(1), index.get(perFan - 1));
			assertEquals(perFan - 2, ring.size());
		}
	}

	/**
	 * Each normal of the strips leans out from the axis, at the angle that lean gives for its
	 * radius, and up, or down where the surface faces down.
	 */
	private static void assertNormals(GLRecorder recorder, DoubleUnaryOperator lean, boolean down) {
		FloatBuffer v = vertices(recorder);
		List<GLRecorder.Call> pointers = recorder.named("glNormalPointer");
		FloatBuffer n = (FloatBuffer) pointers.get(pointers.size() - 1).args[2];
		// The normal for vertex i is expected as (cos a * x / r, cos a * y / r, ±sin a), with a
		// taken from lean at that vertex's radius.
		for (int i = 0; i < n.capacity() / 3; i++) {
			double x = v.get(3 * i), y = v.get(3 * i + 1), r = Math.hypot(x, y);
			// Vertices on the axis have no outward direction, so the check skips them.
			if (r > 1e-5) {
				double angle = lean.applyAsDouble(r);
				assertEquals(Math.cos(angle) * x / r, n.get(3 * i), 1e-5);
				assertEquals(Math.cos(angle) * y / r, n.get(3 * i + 1), 1e-5);
				assertEquals((down ? -1 : 1) * Math.sin(angle), n.get(3 * i + 2), 1e-5);
			}
		}
	}

	@Test
	public void boxHasSixColouredFacesOfTwoTriangles() {
		// Sizes 1, 2 and 3 give half-extents 0.5, 1 and 1.5, so each of the 8 corners has those
		// absolute coordinates; 8 * 3 = 24 floats.
		GLRecorder recorder = draw(gl -> GLUT.glutBox(gl, 1, 2, 3));
		FloatBuffer box = vertices(recorder);
		assertEquals(24, box.capacity());
		for (int v = 0; v < 8; v++) {
			assertEquals(0.5f, Math.abs(box.get(3 * v)), 0f);
			assertEquals(1f, Math.abs(box.get(3 * v + 1)), 0f);
			assertEquals(1.5f, Math.abs(box.get(3 * v + 2)), 0f);
		}
		assertEquals(12, recorder.named("glDrawElements").stream()
				.filter(call -> call.i(0) == GL10.GL_TRIANGLES && call.i(1) == 3).count());
		String[] colours = {"cyan", "green", "cyan", "green", "red", "red"};
		List<GLRecorder.Call> colors = recorder.named("glColor4f");
		for (int i = 0; i < 6; i++) {
			GLRecorder.Call c = colors.get(i);
			// A colour is named red when its red part is 1, otherwise cyan when its blue part is
			// 1, otherwise green.
			assertEquals(colours[i], c.f(0) == 1 ? "red" : c.f(2) == 1 ? "cyan" : "green");
		}
	}

	@Test
	public void sphereIsWholeOrAHalfAbove() {
		GLRecorder whole = draw(gl -> GLUT.glutSphere(gl, 2, 24, 12, 0));
		FloatBuffer sphere = vertices(whole);
		// 12 stacks of 24 slices: each strip closes its ring with a 25th pair, giving 2 * 25 = 50
		// vertices a strip and 600 in all. One extra vertex for a hub makes 601 vertices, or 1803
		// floats.
		assertEquals((12 * 2 * 25 + 1) * 3, sphere.capacity());
		assertStripsAndFans(whole, 12, 50, 0, 0);
		for (int v = 0; v < 12 * 50; v++) {
			float x = sphere.get(3 * v), y = sphere.get(3 * v + 1), z = sphere.get(3 * v + 2);
			assertEquals(2f, (float) Math.sqrt(x * x + y * y + z * z), 1e-5f);
		}

		for (int semimode = 1; semimode <= 2; semimode++) {
			final int mode = semimode;
			GLRecorder half = draw(gl -> GLUT.glutSphere(gl, 2, 24, 12, mode));
			// Modes 1 and 2 each add one fan of 26 indices to close the open side, with every
			// strip vertex on or above z = 0 for mode 1 and on or below for mode 2.
			assertStripsAndFans(half, 12, 50, 1, 26);
			FloatBuffer hemisphere = vertices(half);
			for (int v = 0; v < 12 * 50; v++) {
				float z = hemisphere.get(3 * v + 2);
				assertTrue(mode == 1 ? z >= -1e-6f : z <= 1e-6f);
			}
		}
	}

	@Test
	public void coneAndParaboloidNarrowToTheirTipPlainOrReversed() {
		for (boolean reverse : new boolean[] {false, true}) {
			GLRecorder cone = draw(gl -> GLUT.glutCone(gl, 2, 3, 24, 4, reverse));
			GLRecorder paraboloid = draw(gl -> GLUT.glutParaboloid(gl, 4, 3, 24, 4, reverse));
			for (GLRecorder solid : List.of(cone, paraboloid)) {
				FloatBuffer v = vertices(solid);
				assertEquals((4 * 2 * 25 + 1) * 3, v.capacity());
				assertStripsAndFans(solid, 4, 50, 1, 26);
				// the widest ring (radius 2 for both) lies at the base, the tip at the other end
				assertEquals(2f, v.get(3), 1e-5f);
				// Vertex 1 of strip 0 sits at radius 2 and at the base height: z = 0 plain, z = 3
				// reversed.
				assertEquals(reverse ? 3f : 0f, v.get(5), 1e-5f);
				// With 4 strips of 50, vertex 150 starts the last strip and lies on the axis at
				// the tip. Vertex 200 is the fan's hub and lies at the base.
				assertEquals(0f, v.get(3 * 150), 1e-5f);
				assertEquals(reverse ? 0f : 3f, v.get(3 * 150 + 2), 1e-5f);
				assertEquals(reverse ? 3f : 0f, v.get(3 * 200 + 2), 1e-5f);
			}
			// half way up, the cone's radius is half its base, the paraboloid's sqrt(2)
			assertEquals(1f, vertices(cone).get(3 * 100 + 3), 1e-5f);
			// Vertex 101 lies in strip 2, half way up at z = 1.5. Solving 1.5 = 3 - 3 r^2 / 4
			// gives r^2 = 2, so r = sqrt(2).
			assertEquals((float) Math.sqrt(2), vertices(paraboloid).get(3 * 100 + 3), 1e-5f);
			// the cone's side has slope 3 / 2, the paraboloid's (z = 3 - 3 r^2 / 4) 3 r / 2
			assertNormals(cone, r -> Math.atan(2.0 / 3), reverse);
			// A side of slope s has a normal leaning atan(1 / s) from the horizontal: atan(2 / 3)
			// for the cone, and atan(2 / (3 r)) for the paraboloid.
			assertNormals(paraboloid, r -> Math.atan(2 / (3 * r)), reverse);
		}
	}

	@Test
	public void cylinderHasStripsAndBothEnds() {
		GLRecorder cylinder = draw(gl -> GLUT.glutCylinder(gl, 1, 2, 24, 3));
		FloatBuffer v = vertices(cylinder);
		// Height 2 centred on zero: 3 strips of 50 give 150 side vertices, then two hubs, vertex
		// 150 at z = -1 and vertex 151 at z = 1.
		assertEquals((3 * 2 * 25 + 2) * 3, v.capacity());
		assertStripsAndFans(cylinder, 3, 50, 2, 26);
		assertEquals(-1f, v.get(3 * 150 + 2), 0f);
		assertEquals(1f, v.get(3 * 151 + 2), 0f);
		for (int i = 0; i < 150; i++) {
			assertEquals(1f, (float) Math.hypot(v.get(3 * i), v.get(3 * i + 1)), 1e-5f);
		}
		assertNormals(cylinder, r -> 0, false);
		// With 30 slices the strips hold 2 * 31 = 62 vertices and each fan 1 + 31 = 32 indices.
		assertStripsAndFans(draw(gl -> GLUT.glutCylinder(gl, 1, 2, 30, 3)), 3, 62, 2, 32);
	}

	@Test
	public void solidsOfHeightZeroDrawNothing() {
		// A full cone is drawn first, so the flat solids below follow buffers that were already
		// built.
		GLUT.glutCone(new GLRecorder().gl, 2, 3, 24, 4, false);
		List<GLRecorder> flat = List.of(draw(gl -> GLUT.glutCone(gl, 2, 0, 24, 4, false)),
				draw(gl -> GLUT.glutCone(gl, 2, 0, 24, 4, false)),
				draw(gl -> GLUT.glutParaboloid(gl, 2, 0, 24, 4, false)),
				draw(gl -> GLUT.glutCylinder(gl, 2, 0, 24, 4)));
		// Each flat solid must make no glDraw* call and pass no null argument to any GL call it
		// does make.
		for (GLRecorder solid : flat) {
			for (GLRecorder.Call call : solid.calls) {
				assertFalse(call.name.startsWith("glDraw"));
				assertFalse(Arrays.asList(call.args).contains(null));
			}
		}
	}

	@Test
	public void buffersAreBuiltOncePerParameterSet() {
		// Each pair differs in one parameter only: a size, the semimode, reverse, height, or the
		// stack count.
		List<List<Consumer<GL10>>> solids = List.of(
				List.of(gl -> GLUT.glutBox(gl, 5, 5, 5), gl -> GLUT.glutBox(gl, 6, 5, 5)),
				List.of(gl -> GLUT.glutSphere(gl, 5, 8, 4, 0), gl -> GLUT.glutSphere(gl, 5, 8, 4, 1)),
				List.of(gl -> GLUT.glutCone(gl, 5, 5, 8, 4, false), gl -> GLUT.glutCone(gl, 5, 5, 8, 4, true)),
				List.of(gl -> GLUT.glutParaboloid(gl, 5, 5, 8, 4, false), gl -> GLUT.glutParaboloid(gl, 5, 6, 8, 4, false)),
				List.of(gl -> GLUT.glutCylinder(gl, 5, 5, 8, 4), gl -> GLUT.glutCylinder(gl, 5, 5, 8, 5)));
		for (List<Consumer<GL10>> solid : solids) {
			FloatBuffer first = vertices(draw(solid.get(0)));
			// Drawing the same parameters again must hand GL the same buffer object, not a rebuilt
			// one.
			assertSame(first, vertices(draw(solid.get(0))));
			GLRecorder other = draw(solid.get(1));
			// the old buffer is let go first, through an empty one
			assertEquals(0, ((FloatBuffer) other.named("glVertexPointer").get(0).args[3]).capacity());
			// After the empty buffer, the changed parameters must end with a buffer different from
			// the first one.
			assertNotSame(first, vertices(other));
		}
	}
}
