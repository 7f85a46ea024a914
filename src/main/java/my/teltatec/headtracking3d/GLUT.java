/*
 * Draws lit sphere, half-sphere, cone, paraboloid and cylinder meshes, plus a coloured box,
 * through the GL10 fixed-function API, each by a static wrapper that hands its arguments to one
 * nested builder. Each builder keeps its geometry in static buffers together with the arguments
 * that produced it, reuses them while the arguments repeat, and rebuilds them when any argument
 * changes, so alternating two sizes of one shape rebuilds on every call. The curved shapes lay
 * their sides out as one triangle strip per stack of slices + 1 vertex pairs, append the cap
 * centre after the last strip, and use fanIndex to build the index list of each flat cap. When
 * they draw, they reapply one material and enable GL_LIGHTING, leaving lighting on after they
 * return.
 */
package my.teltatec.headtracking3d;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GLUT {

	/**
	 * Sphere cache, read and written only by DrawSphere; null means not yet built or dropped after
	 * an argument change.
	 */
	private static FloatBuffer sphereVertex;
	private static FloatBuffer sphereNormal;

	/**
	 * Width, Depth and Height become the extents along x, y and z of a box centred on the origin.
	 */
	public static void glutBox(GL10 gl, float Width, float Depth, float Height) {
		DrawBox.drawBox(gl, Width, Depth, Height);
	}

	/**
	 * semimode 0 draws the full sphere, 2 the half with z at or below 0, and any other value the
	 * half with z at or above 0; each half gets a flat cap at z = 0.
	 */
	public static void glutSphere(GL10 gl, float radius, int slices, int stacks, int semimode) {
		DrawSphere.drawSphere(gl, radius, slices, stacks, semimode);
	}

	/**
	 * isReverse puts the base at z = height and the apex at z = 0 instead of base at 0 and apex at
	 * height; a zero height draws nothing.
	 */
	public static void glutCone(GL10 gl, float base, float height, int slices, int stacks, boolean isReverse) {
		DrawCone.drawCone(gl, base, height, slices, stacks, isReverse);
	}

	/**
	 * base is the square of the rim radius, not the radius: base 4 gives a rim of radius 2.
	 */
	public static void glutParaboloid(GL10 gl, float base, float height, int slices, int stacks, boolean isReverse) {
		DrawParaboloid.drawParaboloid(gl, base, height, slices, stacks, isReverse);
	}

	/**
	 * base is the radius; the cylinder is centred on z = 0 and closed at both ends.
	 */
	public static void glutCylinder(GL10 gl, float base, float height, int slices, int stacks) {
		DrawCylinder.drawCylinder(gl, base, height, slices, stacks);
	}

	/**
	 * Indices of a cap fan: the hub, then slices ring vertices from first, step apart, then first
	 * again to close the fan.
	 */
	private static ShortBuffer fanIndex(int hub, int first, int step, int slices) {
		// The array has the slices + 2 entries the callers pass to glDrawElements. Entries are
		// cast to short but read by GL as unsigned, so indices up to 65535 keep their value; hub
		// 10, first 1, step 2, slices 4 gives {10, 1, 3, 5, 7, 1}.
		short[] index = new short[slices + 2];
		index[0] = (short) hub;
		for (int k = 0; k < slices; k++)
			index[k + 1] = (short) (first + k * step);
		index[slices + 1] = (short) first;
		return OpenGLUtils.toShortBuffer(index);
	}

	/**
	 * Builds the sphere as stacks bands of latitude, each a triangle strip going once around the z
	 * axis.
	 */
	public static class DrawSphere {

		static int sphere_isSemi;
		static int SIZEOF = 4;
		/**
		 * Arguments of the cached build; slices and stacks are held as floats, which store them
		 * exactly up to 2^24.
		 */
		static float [] sphere_parms = new float [3];

		public static void drawSphere(GL10 gl, float radius, int slices, int stacks, int semimode) {
			// On any change of arguments the old buffers are dropped, and the GL vertex and normal
			// pointers are first moved to an empty buffer so the array state no longer refers to
			// them.
			if (sphereVertex != null && (sphere_parms[0] != radius ||
					sphere_parms[1] != slices ||
					sphere_parms[2] != stacks ||
					sphere_isSemi != semimode)) {
				sphereVertex = null;
				sphereNormal = null;
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, OpenGLUtils.allocateFloatBuffer(0));
				gl.glNormalPointer(GL10.GL_FLOAT, 0, OpenGLUtils.allocateFloatBuffer(0));
			}

			if (sphereVertex == null) {

				sphere_parms[0] = radius;
				sphere_parms[1] = slices;
				sphere_parms[2] = stacks;
				sphere_isSemi = semimode;

				// slices + 1 vertex pairs per stack, the last pair landing on the seam, plus one
				// slot for the cap centre; the normal buffer has no slot for that centre.
				sphereVertex = OpenGLUtils.allocateFloatBuffer((stacks * 2 * (slices + 1) + 1) * 3 * SIZEOF);
				sphereNormal = OpenGLUtils.allocateFloatBuffer(stacks * 2 * (slices + 1) * 3 * SIZEOF);

				float stackstep;
				// A full sphere spans pi of polar angle and a half sphere pi / 2; with stacks 4
				// the steps are pi / 4 and pi / 8.
				if (semimode == 0)
					stackstep = (float) Math.PI / (float) stacks;
				else
					stackstep = (float) Math.PI / (float) stacks / 2;

				float slicestep = (float) Math.PI * 2 / (float) slices;
				if (semimode == 2) {
					for (int i = 0; i < stacks; i++) {
						// Counting down from pi, the angle starts at the bottom pole (z = -radius)
						// and ends at the equator, so mode 2 builds the lower half.
						float a0 = (float) Math.PI - (i) * stackstep;
						float a1 = (float) Math.PI - (i + 1) * stackstep;
						float sa0 = (float) Math.sin(a0);
						float sa1 = (float) Math.sin(a1);
						float ca0 = (float) Math.cos(a0);
						float ca1 = (float) Math.cos(a1);
						// Each normal is the unit direction of its vertex, the vertex divided by
						// radius. Each j pushes the a0 point then the a1 point, so in every strip
						// even indices lie on the a0 ring and odd ones on the a1 ring.
						for (int j = 0; j <= slices; j++) {
							float a = j * slicestep;
							float ca = (float) Math.cos(a);
							float sa = (float) Math.sin(a);
							sphereNormal.put(sa0 * ca);
							sphereVertex.put(ca * sa0 * radius);
							sphereNormal.put(sa0 * sa);
							sphereVertex.put(sa * sa0 * radius);
							sphereNormal.put(ca0);
							sphereVertex.put(radius * ca0);
							sphereNormal.put(sa1 * ca);
							sphereVertex.put(ca * sa1 * radius);
							sphereNormal.put(sa1 * sa);
							sphereVertex.put(sa * sa1 * radius);
							sphereNormal.put(ca1);
							sphereVertex.put(radius * ca1);
						}
					}
				} else {
					for (int i = 0; i < stacks; i++) {
						// Starting from 0 (z = radius), the angle reaches the bottom pole when
						// semimode is 0 and stops at the equator for any other value.
						float a0 = (i) * stackstep;
						float a1 = (i + 1) * stackstep;
						float sa0 = (float) Math.sin(a0);
						float sa1 = (float) Math.sin(a1);
						float ca0 = (float) Math.cos(a0);
						float ca1 = (float) Math.cos(a1);
						for (int j = 0; j <= slices; j++) {
							float a = j * slicestep;
							float ca = (float) Math.cos(a);
							float sa = (float) Math.sin(a);
							sphereNormal.put(sa0 * ca);
							sphereVertex.put(ca * sa0 * radius);
							sphereNormal.put(sa0 * sa);
							sphereVertex.put(sa * sa0 * radius);
							sphereNormal.put(ca0);
							sphereVertex.put(radius * ca0);
							sphereNormal.put(sa1 * ca);
							sphereVertex.put(ca * sa1 * radius);
							sphereNormal.put(sa1 * sa);
							sphereVertex.put(sa * sa1 * radius);
							sphereNormal.put(ca1);
							sphereVertex.put(radius * ca1);
						}
					}
				}

				// The cap centre is the origin, which lies in the z = 0 plane where both halves
				// end.
				sphereVertex.put(0);	//Preparing to draw the bottom layer
				sphereVertex.put(0);
				sphereVertex.put(0);
				// The puts leave both positions at the end, and the pointer calls read from the
				// current position, so both buffers are rewound.
				sphereNormal.position(0);
				sphereVertex.position(0);
			}
			// Pointers are set on every call because another shape may have pointed the arrays
			// elsewhere since the last draw.
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, sphereVertex);
			gl.glNormalPointer(GL10.GL_FLOAT, 0, sphereNormal);

			// Material state is global and shared with the other shapes, so it is reapplied on
			// each draw: white ambient and specular, 0.6 grey diffuse, no emission, shininess 50,
			// both faces.
			float[] mat_ambient = {1.0f, 1.0f, 1.0f, 1.0f};
			float[] mat_diffuse = {0.6f, 0.6f, 0.6f, 1.0f};
			float[] mat_specular = {1.0f, 1.0f, 1.0f, 1.0f};
			float[] mat_emission = {0, 0, 0, 1};
			gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, mat_ambient, 0);
			gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, mat_diffuse, 0);
			gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, mat_specular, 0);
			gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, mat_emission, 0);
			gl.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, 50);

			// Lighting stays enabled after return; a caller drawing unlit geometry next must turn
			// it off.
			gl.glEnable(GL10.GL_LIGHTING);

			// N vertices per strip; with slices 4, N is 10 and strip i starts at 10 * i.
			int N = (slices + 1) * 2;
			for (int i = 0; i < stacks; i++)
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, i * N, N);
			if (semimode != 0) {
				//Drawing from the bottom
				// The hub is the centre vertex; the ring is the last stack's outer edge, the odd
				// vertices of its strip, walked back from the last one.
				ShortBuffer groundIndex = fanIndex(stacks * N, stacks * N - 1, -2, slices);
				// Example stacks 2, slices 4, semimode 1: hub 20 and indices {20, 19, 17, 15, 13,
				// 19}.
				gl.glDrawElements(GL10.GL_TRIANGLE_FAN, slices + 2, GL10.GL_UNSIGNED_SHORT, groundIndex);
			}
		}
	}

	/**
	 * Builds an axis-aligned box from eight shared corners, drawing each face as its own indexed
	 * triangle pair so it can carry a flat normal and colour.
	 */
	public static class DrawBox {
		/**
		 * Cached corners for the sizes in parms; null until first use or after a size change.
		 */
		static FloatBuffer vBuffer;
		static float [] parms = new float [3];
		/**
		 * Row i is the normal for index pair 2i and 2i + 1, in the order -x, +y, +x, -y, +z, -z.
		 */
		static float boxvec[][] = {    // Normals for the 6 faces of a cube
				{-1.0f, 0.0f, 0.0f},
				{ 0.0f, 1.0f, 0.0f},
				{ 1.0f, 0.0f, 0.0f},
				{0.0f, -1.0f, 0.0f},
				{0.0f,  0.0f, 1.0f},
				{0.0f,  0.0f, -1.0f}
		};
		static ShortBuffer[] boxIndex = new ShortBuffer[12];

		static {	// Vertex indices of the 6 faces of a cube, two triangles each
			boxIndex[0] = OpenGLUtils.toShortBuffer(new short[] {0, 1, 2});
			boxIndex[1] = OpenGLUtils.toShortBuffer(new short[] {0, 2, 3});
			boxIndex[2] = OpenGLUtils.toShortBuffer(new short[] {3, 2, 6});
			boxIndex[3] = OpenGLUtils.toShortBuffer(new short[] {3, 6, 7});
			boxIndex[4] = OpenGLUtils.toShortBuffer(new short[] {6, 4, 7});
			boxIndex[5] = OpenGLUtils.toShortBuffer(new short[] {6, 5, 4});
			boxIndex[6] = OpenGLUtils.toShortBuffer(new short[] {4, 5, 1});
			boxIndex[7] = OpenGLUtils.toShortBuffer(new short[] {4, 1, 0});
			boxIndex[8] = OpenGLUtils.toShortBuffer(new short[] {2, 1, 5});
			boxIndex[9] = OpenGLUtils.toShortBuffer(new short[] {2, 5, 6});
			boxIndex[10] = OpenGLUtils.toShortBuffer(new short[] {3, 7, 4});
			boxIndex[11] = OpenGLUtils.toShortBuffer(new short[] {3, 4, 0});
		}

		public static void drawBox(GL10 gl, float Width, float Depth, float Height) {

			if (vBuffer != null && (parms[0] != Width ||
					parms[1] != Depth ||
					parms[2] != Height)) {
				vBuffer = null;
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, OpenGLUtils.allocateFloatBuffer(0));
			}
			if (vBuffer == null) {
				// Corner k fills floats 3k to 3k + 2. Corners 0 to 3 sit at -x and 4 to 7 at +x,
				// and within each group (y, z) runs (-, -), (-, +), (+, +), (+, -), so corner 5 is
				// (W/2, -D/2, H/2).
				float[] cubeVertex = new float[24];
				cubeVertex[0] = cubeVertex[3] = cubeVertex[6]  = cubeVertex[9]  = -Width / 2;
				cubeVertex[12] = cubeVertex[15] = cubeVertex[18] = cubeVertex[21] = Width / 2;
				cubeVertex[1] = cubeVertex[4] = cubeVertex[13] = cubeVertex[16] = -Depth / 2;
				cubeVertex[7] = cubeVertex[10] = cubeVertex[19] = cubeVertex[22] = Depth /2;
				cubeVertex[2] = cubeVertex[11] = cubeVertex[14] = cubeVertex[23] = -Height / 2;
				cubeVertex[5] = cubeVertex[8] = cubeVertex[17] = cubeVertex[20] = Height / 2;
				vBuffer = OpenGLUtils.toFloatBufferPositionZero(cubeVertex);
				// parms is written only once the buffer exists, so the change test compares
				// against the box actually cached.
				parms[0] = Width;
				parms[1] = Depth;
				parms[2] = Height;
			}
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vBuffer);
			// The ±y faces are green, ±z red and ±x cyan. The box sets no material and does not
			// touch lighting, so it inherits whatever an earlier call left.
			for (int i = 0; i < 6; i++) {
				if (i == 1 || i == 3)
					gl.glColor4f(0.0f, 1.0f, 0.0f, 1.0f);
				else if (i == 4 || i == 5)
					gl.glColor4f(1.0f, 0.0f, 0.0f, 1.0f);
				else
					gl.glColor4f(0.0f, 1.0f, 1.0f, 1.0f);
				gl.glNormal3f(boxvec[i][0], boxvec[i][1], boxvec[i][2]);
				gl.glDrawElements(GL10.GL_TRIANGLES, 3, GL10.GL_UNSIGNED_SHORT, boxIndex[2 * i]);
				gl.glDrawElements(GL10.GL_TRIANGLES, 3, GL10.GL_UNSIGNED_SHORT, boxIndex[2 * i + 1]);
			}
		}
	}

	/**
	 * Builds a cone whose radius shrinks linearly from base to a point over stacks bands, one
	 * triangle strip per band, closed by a flat base fan.
	 */
	public static class DrawCone {
		private static FloatBuffer coneNormal;
		private static FloatBuffer coneVertex;
		static int SIZEOF = 4;
		static boolean cone_reverse;
		static float [] cone_parms = new float [4];

		public static void drawCone(GL10 gl, float base, float height, int slices, int stacks, boolean isReverse) {

			if (coneVertex != null && (cone_parms[0] != base ||
					cone_parms[1] != height ||
					cone_parms[2] != slices ||
					cone_parms[3] != stacks ||
					cone_reverse != isReverse)) {

				coneVertex = null;
				coneNormal = null;
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, OpenGLUtils.allocateFloatBuffer(0));
				gl.glNormalPointer(GL10.GL_FLOAT, 0, OpenGLUtils.allocateFloatBuffer(0));
			}

			// Skipping the build when height is 0 keeps base / height below from dividing by zero;
			// with no buffers there is then nothing to draw.
			if (coneVertex == null && height != 0) {
				cone_parms[0] = base;
				cone_parms[1] = height;
				cone_parms[2] = slices;
				cone_parms[3] = stacks;
				cone_reverse = isReverse;

				// phi is the half-angle at the apex. Every normal tilts by the same phi, so one
				// (cphi, sphi) pair serves all vertices; reversed, the side faces down.
				float phi = (float) Math.atan(base / height);
				float cphi = (float) Math.cos(phi);
				float sphi = (float) Math.sin(isReverse ? -phi : phi);

				// One extra slot holds the base centre; normals cover only the strip vertices.
				coneVertex = OpenGLUtils.allocateFloatBuffer((stacks * 2 * (slices + 1) + 1) * 3 * SIZEOF);
				coneNormal = OpenGLUtils.allocateFloatBuffer(stacks * 2 * (slices + 1) * 3 * SIZEOF);
				float twopi = 2.0f * (float) Math.PI;
				for (int i = 0; i < stacks; i++) {
					// Radius falls linearly from base at i = 0 to 0 at i = stacks; base 2 and
					// stacks 4 give rings 2, 1.5, 1, 0.5, 0.
					float r0 = base * (1.0f - (float) i / stacks);
					float r1 = base * (1.0f - ((float) (i + 1)) / stacks);
					float z0, z1;
					if (isReverse) {
						z0 = (1.0f - (float) i / stacks) * height;
						z1 = (1.0f - (1.0f + i) / stacks) * height;
					} else {
						z0 = i * height / stacks;
						z1 = (1.0f + i) * height / stacks;
					}

					for (int j = 0; j <= slices; j++) {
						float a;
						// Using exactly 0 rather than 2 * pi makes the seam vertex match the first
						// one bit for bit, as sin of the float 2 * pi is not exactly 0.
						if (j == slices)
							a = 0;
						else
							a = j / (float) slices * twopi;

						float ca = (float) Math.cos(a);
						float sa = (float) Math.sin(a);
						// Ring i + 1 is pushed before ring i, so in each strip even indices lie on
						// ring i + 1 and odd ones on ring i, which for i = 0 is the base.
						coneVertex.put(r1 * ca);
						coneVertex.put(r1 * sa);
						coneVertex.put(z1);
						coneNormal.put(cphi * ca);
						coneNormal.put(cphi * sa);
						coneNormal.put(sphi);

						coneVertex.put(r0 * ca);
						coneVertex.put(r0 * sa);
						coneVertex.put(z0);
						coneNormal.put(cphi * ca);
						coneNormal.put(cphi * sa);
						coneNormal.put(sphi);
					}
				}

				// Base centre: (0, 0, height) when reversed and the origin otherwise, the plane of
				// ring 0.
				coneVertex.put(0);		//Preparing to draw the bottom layer
				coneVertex.put(0);
				if (cone_reverse) {
					coneVertex.put(cone_parms[1]);
				}
				else
					coneVertex.put(0);
				coneVertex.position(0);
				coneNormal.position(0);
			}
			// Null here only when height is 0 and no cone was built, so material and lighting are
			// left untouched.
			if (coneVertex == null)
				return;
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, coneVertex);
			gl.glNormalPointer(GL10.GL_FLOAT, 0, coneNormal);

			// Same material as the sphere, reapplied because material state is global.
			float[] mat_ambient = {1.0f, 1.0f, 1.0f, 1.0f};
			float[] mat_diffuse = {0.6f, 0.6f, 0.6f, 1.0f};
			float[] mat_specular = {1.0f, 1.0f, 1.0f, 1.0f};
			float[] mat_emission = {0, 0, 0, 1};
			gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, mat_ambient, 0);
			gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, mat_diffuse, 0);
			gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, mat_specular, 0);
			gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, mat_emission, 0);
			gl.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, 50);

			gl.glEnable(GL10.GL_LIGHTING);

			// Strip i begins at 2 * i * (slices + 1); with slices 4 each strip holds 10 vertices.
			for (int i = 0; i < stacks; i++)
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 2 * i * (slices + 1), 2 * (slices + 1));
			//Drawing from the bottom
			// The hub is the centre vertex after the strips; the ring is the base, the odd vertices
			// of the first strip.
			ShortBuffer groundIndex = fanIndex(2 * stacks * (slices + 1), 1, 2, slices);
			// Example stacks 1, slices 4: hub 10, indices {10, 1, 3, 5, 7, 1}.
			gl.glDrawElements(GL10.GL_TRIANGLE_FAN, slices + 2, GL10.GL_UNSIGNED_SHORT, groundIndex);
		}
	}

	/**
	 * Builds a tube centred on z = 0 and split into stacks bands, then closes it with a fan at
	 * each end.
	 */
	public static class DrawCylinder {

		private static FloatBuffer cylinderNormal;
		private static FloatBuffer cylinderVertex;
		static int SIZEOF = 4;
		static float [] cylinder_parms = new float [4];

		public static void drawCylinder(GL10 gl, float base, float height, int slices, int stacks) {
			if (cylinderVertex != null && (cylinder_parms[0] != base ||
					cylinder_parms[1] != height ||
					cylinder_parms[2] != slices ||
					cylinder_parms[3] != stacks)) {

				cylinderVertex = null;
				cylinderNormal = null;
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, OpenGLUtils.allocateFloatBuffer(0));
				gl.glNormalPointer(GL10.GL_FLOAT, 0, OpenGLUtils.allocateFloatBuffer(0));
			}

			// Nothing here divides by height, but a zero height is still skipped and leaves
			// nothing to draw.
			if (cylinderVertex == null && height != 0) {

				cylinder_parms[0] = base;
				cylinder_parms[1] = height;
				cylinder_parms[2] = slices;
				cylinder_parms[3] = stacks;
				// The side is upright, so every normal points straight out from the axis.
				float phi = 0;
				float cphi = (float) Math.cos(phi);
				float sphi = (float) Math.sin(phi);

				// Two extra slots hold the bottom and top centres.
				cylinderVertex = OpenGLUtils.allocateFloatBuffer((stacks * 2 * (slices + 1) + 2) * 3 * SIZEOF);
				cylinderNormal = OpenGLUtils.allocateFloatBuffer(stacks * 2 * (slices + 1) * 3 * SIZEOF);
				float twopi = 2.0f * (float) Math.PI;
				float r0, r1;
				r0 = base;
				r1 = base;

				for (int i = 0; i < stacks; i++) {
					float z0, z1;
					// z rises from -height / 2 at i = 0 to height / 2 at i = stacks; height 2 and
					// stacks 2 give bands [-1, 0] and [0, 1].
					z0 = -height / 2 + i * height / stacks;
					z1 = -height / 2 + (1.0f + i) * height / stacks;

					for (int j = 0; j <= slices; j++) {
						float a = j / (float) slices * twopi;
						float ca = (float) Math.cos(a);
						float sa = (float) Math.sin(a);
						// The z1 point comes first in each pair, so even indices are the upper
						// edge of a band and odd ones the lower edge.
						cylinderVertex.put(r1 * ca);
						cylinderVertex.put(r1 * sa);
						cylinderVertex.put(z1);
						cylinderNormal.put(cphi * ca);
						cylinderNormal.put(cphi * sa);
						cylinderNormal.put(sphi);

						cylinderVertex.put(r0 * ca);
						cylinderVertex.put(r0 * sa);
						cylinderVertex.put(z0);
						cylinderNormal.put(cphi * ca);
						cylinderNormal.put(cphi * sa);
						cylinderNormal.put(sphi);
					}
				}
				cylinderVertex.put(0);	//Preparing to draw the bottom and top layers
				cylinderVertex.put(0);
				// The bottom centre lands at index 2 * stacks * (slices + 1) and the top centre
				// right after it.
				cylinderVertex.put(-height / 2);
				cylinderVertex.put(0);
				cylinderVertex.put(0);
				cylinderVertex.put(height / 2);

				cylinderVertex.position(0);
				cylinderNormal.position(0);
			}
			if (cylinderVertex == null)
				return;
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0,  cylinderVertex);
			gl.glNormalPointer(GL10.GL_FLOAT, 0, cylinderNormal);

			float[] mat_ambient = {1.0f, 1.0f, 1.0f, 1.0f};
			float[] mat_diffuse = {0.6f, 0.6f, 0.6f, 1.0f};
			float[] mat_specular = {1.0f, 1.0f, 1.0f, 1.0f};
			float[] mat_emission = {0, 0, 0, 1};
			gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, mat_ambient, 0);
			gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, mat_diffuse, 0);
			gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, mat_specular, 0);
			gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, mat_emission, 0);
			gl.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, 50);

			gl.glEnable(GL10.GL_LIGHTING);

			for (int i = 0; i < stacks; i++)
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 2 * i * (slices + 1), 2 * (slices + 1));
			//Drawing from the bottom
			// The hub is the bottom centre after the strips; the ring is the bottom edge, the odd
			// vertices of the first strip.
			ShortBuffer groundIndex = fanIndex(2 * stacks * (slices + 1), 1, 2, slices);
			// Example stacks 1, slices 4: hub 10, indices {10, 1, 3, 5, 7, 1}.
			gl.glDrawElements(GL10.GL_TRIANGLE_FAN, slices + 2, GL10.GL_UNSIGNED_SHORT, groundIndex);
			//Drawing from the top
			// The hub is the top centre; the ring is the top edge, the even vertices of the last
			// strip, walked back from the last one.
			ShortBuffer skyIndex = fanIndex(2 * stacks * (slices + 1) + 1, 2 * stacks * (slices + 1) - 2, -2, slices);
			// The top ring runs in the opposite angular order to the bottom ring, so the caps wind
			// opposite ways; stacks 1, slices 4 gives {11, 8, 6, 4, 2, 8}.
			gl.glDrawElements(GL10.GL_TRIANGLE_FAN, slices + 2, GL10.GL_UNSIGNED_SHORT, skyIndex);
		}
	}

	/**
	 * Builds a paraboloid whose squared radius shrinks linearly with height, one strip per band,
	 * closed by a flat base fan.
	 */
	public static class DrawParaboloid {

		private static FloatBuffer paraboloidNormal;
		private static FloatBuffer paraboloidVertex;
		static int SIZEOF = 4;
		static boolean paraboloid_reverse;
		static float [] paraboloid_parms = new float [4];

		public static void drawParaboloid(GL10 gl, float base, float height, int slices, int stacks, boolean isReverse) {

			if (paraboloidVertex != null && (paraboloid_parms[0] != base ||
					paraboloid_parms[1] != height ||
					paraboloid_parms[2] != slices ||
					paraboloid_parms[3] != stacks ||
					paraboloid_reverse != isReverse)) {

				paraboloidVertex = null;
				paraboloidNormal = null;
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, OpenGLUtils.allocateFloatBuffer(0));
				gl.glNormalPointer(GL10.GL_FLOAT, 0, OpenGLUtils.allocateFloatBuffer(0));
			}

			if (paraboloidVertex == null && height != 0) {
				paraboloid_parms[0] = base;
				paraboloid_parms[1] = height;
				paraboloid_parms[2] = slices;
				paraboloid_parms[3] = stacks;
				paraboloid_reverse = isReverse;

				paraboloidVertex = OpenGLUtils.allocateFloatBuffer((stacks * 2 * (slices + 1) + 1) * 3 * SIZEOF);
				paraboloidNormal = OpenGLUtils.allocateFloatBuffer(stacks * 2 * (slices + 1) * 3 * SIZEOF);
				float twopi = 2.0f * (float) Math.PI;
				for (int i = 0; i < stacks; i++) {
					// r * r falls linearly from base to 0, so the rim radius is sqrt(base); base 4
					// and stacks 2 give radii 2, about 1.41, and 0.
					float r0 = (float) Math.sqrt((1.0f - (float) i / stacks) * base);
					float r1 = (float) Math.sqrt((1.0f - (float) (i + 1) / stacks) * base);
					float z0, z1;
					// As in the cone, reversing puts the rim at z = height and the tip at z = 0.
					if (isReverse) {
						z0 = (1.0f - (float) i / stacks) * height;
						z1 = (1.0f - (1.0f + i) / stacks) * height;
					} else {
						z0 = i * height / stacks;
						z1 = (1.0f + i) * height / stacks;
					}
					// z runs with r * r, so the normal at radius r tilts up from the radial by
					// atan(base / (2 * height * r)): flat at the rim, upright at the tip. Reversed,
					// the side faces down.
					float phi0 = (float) Math.atan(base / (2 * height * r0)) * (isReverse ? -1 : 1);
					// Unlike the cone, each ring gets its own tilt. At the tip r1 is 0, so for
					// positive base and height the division gives infinity and atan gives pi / 2;
					// for base 4, height 2 and r 2 the tilt is atan(0.5), about 0.46 radians.
					float phi1 = (float) Math.atan(base / (2 * height * r1)) * (isReverse ? -1 : 1);
					float cphi0 = (float) Math.cos(phi0), sphi0 = (float) Math.sin(phi0);
					float cphi1 = (float) Math.cos(phi1), sphi1 = (float) Math.sin(phi1);

					for (int j = 0; j <= slices; j++) {
						float a;
						// The seam angle is forced to 0 for the same bit-for-bit match as in the
						// cone.
						if (j == slices)
							a = 0;
						else
							a = j / (float) slices * twopi;
						float ca = (float) Math.cos(a);
						float sa = (float) Math.sin(a);
						// Ring i + 1 goes first and ring i second, so the odd vertices of strip 0
						// form the rim the base fan uses.
						paraboloidVertex.put(r1 * ca);
						paraboloidVertex.put(r1 * sa);
						paraboloidVertex.put(z1);
						paraboloidNormal.put(cphi1 * ca);
						paraboloidNormal.put(cphi1 * sa);
						paraboloidNormal.put(sphi1);

						paraboloidVertex.put(r0 * ca);
						paraboloidVertex.put(r0 * sa);
						paraboloidVertex.put(z0);
						paraboloidNormal.put(cphi0 * ca);
						paraboloidNormal.put(cphi0 * sa);
						paraboloidNormal.put(sphi0);
					}
				}

				paraboloidVertex.put(0);	//Preparing to draw the bottom layer
				paraboloidVertex.put(0);
				// The centre sits at z = height when reversed and at the origin otherwise, in the
				// plane of the rim.
				if (paraboloid_reverse) {
					paraboloidVertex.put(paraboloid_parms[1]);
				}
				else
					paraboloidVertex.put(0);
				paraboloidVertex.position(0);
				paraboloidNormal.position(0);
			}
			// Null here only when height is 0 and nothing was built.
			if (paraboloidVertex == null)
				return;
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, paraboloidVertex);
			gl.glNormalPointer(GL10.GL_FLOAT, 0, paraboloidNormal);

			// Same material as the other curved shapes.
			float[] mat_ambient = {1.0f, 1.0f, 1.0f, 1.0f};
			float[] mat_diffuse = {0.6f, 0.6f, 0.6f, 1.0f};
			float[] mat_specular = {1.0f, 1.0f, 1.0f, 1.0f};
			float[] mat_emission = {0, 0, 0, 1};
			gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, mat_ambient, 0);
			gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, mat_diffuse, 0);
			gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, mat_specular, 0);
			gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, mat_emission, 0);
			gl.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, 50);

			gl.glEnable(GL10.GL_LIGHTING);

			// Same strip layout as the cone: 2 * (slices + 1) vertices per band.
			for (int i = 0; i < stacks; i++)
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 2 * i * (slices + 1), 2 * (slices + 1));
			//Drawing from the bottom
			// The hub is the centre vertex after the strips; the ring is the base, the odd vertices
			// of the first strip.
			ShortBuffer groundIndex = fanIndex(2 * stacks * (slices + 1), 1, 2, slices);
			// The fan spans the rim of radius sqrt(base), with hub index 2 * stacks * (slices +
			// 1).
			gl.glDrawElements(GL10.GL_TRIANGLE_FAN, slices + 2, GL10.GL_UNSIGNED_SHORT, groundIndex);
		}
	}
}
