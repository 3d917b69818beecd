package gmin.app.personalradar.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class RadarActivityTest {

	@Test
	public void radarOpens() {
		RadarActivity activity = Robolectric.buildActivity(RadarActivity.class).setup().get();
		Canvas canvas = new Canvas();
		activity.radarView.draw(canvas);
		ShadowCanvas c = shadowOf(canvas);
		System.out.println(c.getDescription());
		System.out.println(activity.radarView.getWidth() + " " + activity.getResources().getDisplayMetrics().widthPixels);
	}
}
