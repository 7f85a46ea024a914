package my.teltatec.headtracking3d;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * A GL10 that records each call, by name, with its arguments (float arrays copied), in place of
 * the GPU that Robolectric lacks.
 */
class GLRecorder {
	static class Call {
		final String name;
		final Object[] args;

		Call(String name, Object[] args) {
			this.name = name;
			this.args = args;
		}

		float f(int i) {
			return ((Number) args[i]).floatValue();
		}

		int i(int i) {
			return ((Number) args[i]).intValue();
		}
	}

	final List<Call> calls = new ArrayList<>();

	final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] {GL10.class}, (proxy, method, args) -> {
				Object[] copy = args == null ? new Object[0] : args.clone();
				for (int i = 0; i < copy.length; i++) {
					if (copy[i] instanceof float[]) {
						copy[i] = ((float[]) copy[i]).clone();
					}
				}
				calls.add(new Call(method.getName(), copy));
				return null;
			});

	List<Call> named(String name) {
		List<Call> found = new ArrayList<>();
		for (Call call : calls) {
			if (call.name.equals(name)) {
				found.add(call);
			}
		}
		return found;
	}

	/** The eye point of the view matrix that the last glMultMatrixf call gave. */
	float[] eye() {
		List<Call> mult = named("glMultMatrixf");
		float[] m = (float[]) mult.get(mult.size() - 1).args[0];
		float[] eye = new float[3];
		for (int c = 0; c < 3; c++) {
			for (int r = 0; r < 3; r++) {
				eye[c] -= m[c * 4 + r] * m[12 + r];
			}
		}
		return eye;
	}
}
