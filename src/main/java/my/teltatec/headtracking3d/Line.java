package my.teltatec.headtracking3d;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Segment of length lineLength along x, centered on the origin. It has no color array, so it draws
 * in the current GL color.
 */
public class Line {
	private FloatBuffer  mVertexBuffer;
	private ByteBuffer   mIndexBuffer;

	public Line(float lineLength) {

		// Buffers to be passed to gl*Pointer() functions
		// must be direct, i.e., they must be placed on the
		// native heap where the garbage collector cannot
		// move them.
		//
		// Buffers with multi-byte datatypes (e.g., short, int, float)
		// must have their byte order set to native order

		// vertex buffer for the 3d points
		ByteBuffer vbb = ByteBuffer.allocateDirect(3 * 2 * 4);
		vbb.order(ByteOrder.nativeOrder());
		mVertexBuffer = vbb.asFloatBuffer();
		float[] vertices = new float[3 * 2]; 

		// The endpoints are at plus and minus lineLength/2. For example, a length of 2.0 spans x =
		// -1..1.
		vertices[0]   = -0.5f * lineLength; 
		vertices[1]   =  0.0f; 
		vertices[2]   =  0.0f; 

		vertices[3]   =  0.5f * lineLength; 
		vertices[4]   =  0.0f; 
		vertices[5]   =  0.0f; 

		// index buffer
		byte[] indices = new byte[2]; 
		indices[0] = 0;
		indices[1] = 1;


		mVertexBuffer.put(vertices);
		mVertexBuffer.position(0);

		mIndexBuffer = ByteBuffer.allocateDirect(indices.length);
		mIndexBuffer.put(indices);
		mIndexBuffer.position(0);

	}

	public void draw(GL10 gl) {

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
		gl.glDrawElements(GL10.GL_LINES, 2, GL10.GL_UNSIGNED_BYTE, mIndexBuffer);

	}

}
