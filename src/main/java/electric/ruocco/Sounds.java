package electric.ruocco;

import android.content.Context;
import android.media.MediaPlayer;

public class Sounds {

	private MediaPlayer electricSound;
	
	// electric sound
	public void sElectric(Context context) {
		// Playback loops until stElectric stops it. After that, electricSound is null, so a
		// repeated stop does nothing. A player still looping from a touch that never lifted
		// is stopped first.
		stElectric();
		electricSound = MediaPlayer.create(context, R.raw.electricsound);
		if (null != electricSound) {
			electricSound.setLooping(true);
			electricSound.start();
		}
	}

	public void stElectric() {
		if (electricSound != null) {
			electricSound.stop();
			electricSound.release();
			electricSound = null;
		}
	}
}
