package my.teltatec.headtracking3d;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Direct, native-order buffers for the gl*Pointer() and glDrawElements() calls of GLUT.
 */
public class OpenGLUtils {

	/**
	 * An empty FloatBuffer with room for bytes / 4 floats.
	 */
	public static FloatBuffer allocateFloatBuffer(int bytes) {
		return ByteBuffer.allocateDirect(bytes).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	public static FloatBuffer toFloatBufferPositionZero(float[] values) {
		FloatBuffer buffer = allocateFloatBuffer(values.length * 4);
		buffer.put(values);
		buffer.position(0);
		return buffer;
	}

	public static ShortBuffer toShortBuffer(short[] values) {
		ShortBuffer buffer = ByteBuffer.allocateDirect(values.length * 2)
				.order(ByteOrder.nativeOrder()).asShortBuffer();
		buffer.put(values);
		buffer.position(0);
		return buffer;
	}
}
