package my.teltatec.headtracking3d;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Segment from the origin along negative z, with one RGBA color per vertex. It runs light gray at
 * the origin to black at the far end, so the color fades along the line.
 */
public class ColorLine {
	private FloatBuffer  mVertexBuffer;
	private FloatBuffer  mColorBuffer;
	private ByteBuffer   mIndexBuffer;

	public ColorLine(float lineLength) {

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

		vertices[0]   = 0.0f; 
		vertices[1]   = 0.0f; 
		vertices[2]   = 0.0f; 

		vertices[3]   = 0.0f; 
		vertices[4]   = 0.0f; 
		// The far end sits lineLength along negative z.
		vertices[5]   = -lineLength; 

		// color buffer
		ByteBuffer cbb = ByteBuffer.allocateDirect(4 * 2 * 4);
		cbb.order(ByteOrder.nativeOrder());
		mColorBuffer = cbb.asFloatBuffer();
		float[] colors = new float[4 * 2];
		colors[0] = 0.925f;
		colors[1] = 0.925f;
		colors[2] = 0.925f;
		colors[3] = 1.0f;

		colors[4] = 0.0f;
		colors[5] = 0.0f;
		colors[6] = 0.0f;
		colors[7] = 1.0f;

		// index buffer
		byte[] indices = new byte[2]; 
		indices[0] = 0;
		indices[1] = 1;

		mVertexBuffer.put(vertices);
		mVertexBuffer.position(0);

		mColorBuffer.put(colors);
		mColorBuffer.position(0);

		mIndexBuffer = ByteBuffer.allocateDirect(indices.length);
		mIndexBuffer.put(indices);
		mIndexBuffer.position(0);

	}

	public void draw(GL10 gl) {

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
		// These colors apply only while the color array client state is enabled. Otherwise the
		// current GL color is used.
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, mColorBuffer);
		gl.glDrawElements(GL10.GL_LINES, 2, GL10.GL_UNSIGNED_BYTE, mIndexBuffer);

	}

}
