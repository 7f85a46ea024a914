package my.teltatec.headtracking3d;

import android.util.FloatMath;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Flat ring in the z=0 plane, drawn as one triangle strip that alternates outer and inner
 * vertices. It has 24 segments, and the first pair is repeated at the end to close the ring.
 */
public class Annulus {
	private int          step;
	private FloatBuffer  mVertexBuffer;
	private ByteBuffer   mIndexBuffer;

	public Annulus(float outerRadius, float innerRadius) {
		step = 24; 
		float anglestep = (float)  (2*Math.PI / step);

		// Buffers to be passed to gl*Pointer() functions
		// must be direct, i.e., they must be placed on the
		// native heap where the garbage collector cannot
		// move them.
		//
		// Buffers with multi-byte datatypes (e.g., short, int, float)
		// must have their byte order set to native order

		// vertex buffer for the 3d points
		ByteBuffer vbb = ByteBuffer.allocateDirect(3 * (2*step+2) * 4);
		vbb.order(ByteOrder.nativeOrder());
		mVertexBuffer = vbb.asFloatBuffer();
		
		float[] vertices = new float[3 * (2*step+2)];
		
		// Each step writes two vertices (six floats): the outer one at vertex 2i and the inner one
		// at 2i+1. For example, i=1 fills floats 6..11.
		for(int i=0; i<=step-1; i++) {
			vertices[2*i*3]       = outerRadius * FloatMath.cos(i*anglestep);
			vertices[(2*i*3) + 3] = innerRadius * FloatMath.cos(i*anglestep);
			vertices[(2*i*3) + 1] = outerRadius * FloatMath.sin(i*anglestep);
			vertices[(2*i*3) + 4] = innerRadius * FloatMath.sin(i*anglestep);
			vertices[(2*i*3) + 2] = 0.0f;
			vertices[(2*i*3) + 5] = 0.0f;
		}
		// Copy the first outer/inner pair into the last two slots so the strip ends where it
		// began. Without this, the last segment is missing.
		vertices[(2*step*3) + 0] = vertices[0];
		vertices[(2*step*3) + 3] = vertices[3];
		vertices[(2*step*3) + 1] = vertices[1];
		vertices[(2*step*3) + 4] = vertices[4];
		vertices[(2*step*3) + 2] = 0.0f;
		vertices[(2*step*3) + 5] = 0.0f;

		// index buffer for the points
		byte[] indices = new byte[2*step+2]; 
		// The byte counter limits 2*step+2 to 127. Beyond that it wraps before reaching the bound.
		// With step 24 it is 50.
		for(byte i=0; i<2*step+2; i++) indices[i] = i;


		mVertexBuffer.put(vertices);
		mVertexBuffer.position(0);

		mIndexBuffer = ByteBuffer.allocateDirect(indices.length);
		mIndexBuffer.put(indices);
		mIndexBuffer.position(0);


	}

	public void draw(GL10 gl) {

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
		gl.glNormal3f(0.0f, 0.0f, 1.0f);
		gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 2*step+2, GL10.GL_UNSIGNED_BYTE, mIndexBuffer);
	}

}
