package my.teltatec.headtracking3d;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's start: Landscape created, started and resumed in Robolectric, the way the phone
 * starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLandscape {

	@Test
	public void start() {
		ActivityController<Landscape> controller =
				Robolectric.buildActivity(Landscape.class).create().start().resume();
		assertFalse(controller.get().isFinishing());
		System.out.println("Landscape started: created, started and resumed in Robolectric");
	}
}
