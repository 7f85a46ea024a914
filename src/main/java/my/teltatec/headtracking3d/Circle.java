package my.teltatec.headtracking3d;

import android.util.FloatMath;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Filled disc in the z=0 plane, drawn as a triangle fan. It holds a center vertex, 24 rim
 * vertices, and then the angle-0 rim vertex again.
 */
public class Circle {
	private int          step;
	private FloatBuffer  mVertexBuffer;
	private ByteBuffer   mIndexBuffer;

	public Circle(float radius) {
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
		ByteBuffer vbb = ByteBuffer.allocateDirect(3 * (step+2) * 4);
		vbb.order(ByteOrder.nativeOrder());
		mVertexBuffer = vbb.asFloatBuffer();
		
		float[] vertices = new float[3 * (step+2)];
		
		// Vertex 0 is the fan center, at the origin.
		for(int i=0; i<=2; i++) vertices[i] = 0.0f;
		for(int i=0; i<=step-1; i++) {
			vertices[(i+1)*3]   = radius * FloatMath.cos(i*anglestep);
			vertices[(i+1)*3+1] = radius * FloatMath.sin(i*anglestep);
			vertices[(i+1)*3+2] = 0.0f;
		}
		// Vertex step+1 repeats rim vertex 1 (angle 0), so the final fan triangle closes the disc.
		vertices[(step+1)*3]   = radius * FloatMath.cos(0*anglestep);
		vertices[(step+1)*3+1] = radius * FloatMath.sin(0*anglestep);
		vertices[(step+1)*3+2] = 0.0f;

		// index buffer for the points
		byte[] indices = new byte[step+2]; 
		// With a byte counter, step+1 must stay below 127, or the loop never ends. With step 24
		// there are 26 indices.
		for(byte i=0; i<=step+1; i++) indices[i] = i;


		mVertexBuffer.put(vertices);
		mVertexBuffer.position(0);

		mIndexBuffer = ByteBuffer.allocateDirect(indices.length);
		mIndexBuffer.put(indices);
		mIndexBuffer.position(0);


	}

	public void draw(GL10 gl) {

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
		gl.glNormal3f(0.0f, 0.0f, 1.0f);
		gl.glDrawElements(GL10.GL_TRIANGLE_FAN, step+2, GL10.GL_UNSIGNED_BYTE, mIndexBuffer);
	}

}
