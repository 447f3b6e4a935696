package electric.ruocco;

import android.content.Context;
import android.media.MediaPlayer;

public class Sounds {

	private MediaPlayer electricSound;
	
	// electric sound
	public void startElectric(Context context) {
		// Playback loops until stopElectric stops it. After that, electricSound is null, so a
		// repeated stop does nothing. A player still looping from a touch that never lifted
		// is stopped first.
		stopElectric();
		electricSound = MediaPlayer.create(context, R.raw.electricsound);
		if (null != electricSound) {
			electricSound.setLooping(true);
			electricSound.start();
		}
	}

	public void stopElectric() {
		if (electricSound != null) {
			electricSound.stop();
			electricSound.release();
			electricSound = null;
		}
	}
}
