package electric.ruocco;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ElectricActivityTest {

	@Test
	public void startsOnTouchAreaWithSticker() {
		ElectricActivity activity = Robolectric.buildActivity(ElectricActivity.class).setup().get();

		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof CreateArea);
		String log = ShadowLog.getLogsForTag("MobileCore").toString();
		assertTrue(log, log.contains("init") && log.contains("sticker"));
	}
}
