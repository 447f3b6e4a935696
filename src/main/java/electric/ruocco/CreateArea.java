/*
 * Draws animated electric bolts from the four corners of the view to the touch point while a
 * finger is down, plus a short horizontal crackle just below the finger. onTouch records the touch
 * coordinates, sets shockActive, starts the looping sound and schedules an ad. onDraw reads those
 * fields and builds jagged polylines with getRandomLinePointsBetween. Through its posted redraw it
 * keeps animating until ACTION_UP clears the flag and stops the sound.
 */
package electric.ruocco;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class CreateArea extends RelativeLayout implements View.OnTouchListener {

	/**
	 * Shared between onTouch, which sets and clears it, and onDraw, which only draws and reposts a
	 * redraw while it is true.
	 */
	private boolean shockActive = false;
	/**
	 * Last touch position in view pixels; every corner bolt ends here and the central crackle is
	 * placed relative to it.
	 */
	private float touchX, touchY;
	private Paint electricLine, electricBlur;
	// electric sound
	private Sounds soundsMan;

	private Point pt1;
	private Point pt2;
	private Point pt3;
	private Point pt4;

	private Vibrator vibrator;

	private Handler mHandler;

	public CreateArea(Context context) {
		super(context);
		initView();
	}

	public CreateArea(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public CreateArea(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		mHandler = new Handler();
		soundsMan = new Sounds();
		vibrator = (Vibrator) this.getContext().getSystemService(
				Context.VIBRATOR_SERVICE);
		// ViewGroups skip onDraw by default; without this call the bolts would never be drawn.
		setWillNotDraw(false);
		setOnTouchListener(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// onDraw reposts itself every 50 ms while shockActive is true, so the bolts are redrawn with
		// fresh random paths each frame; the loop ends on the first frame after ACTION_UP clears
		// the flag.
		if (shockActive) {

			if (electricLine == null) {
				electricLine = new Paint();
			}
			electricLine.setColor(Color.WHITE);
			electricLine.setAntiAlias(true);
			electricLine.setDither(true);
			// Reset on every frame because the central pass below widens this reused Paint to 2dp,
			// which would otherwise carry over to the next frame's corner bolts.
			electricLine.setStrokeWidth(1);
			electricLine.setStyle(Paint.Style.STROKE);

			electricBlur = new Paint();
			electricBlur.setStrokeWidth(15);
			electricBlur.setColor(Color.argb(199, 73, 137, 254)); // custom
			electricBlur.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));

			// corner points
			pt1 = getCornerPoint(0);
			pt2 = getCornerPoint(1);
			pt3 = getCornerPoint(2);
			pt4 = getCornerPoint(3);

			// rete elettrica bordo
			for (int i = 0; i < 2; i++) {
				// Two bolts per corner; each call returns a newly randomized path, so the two
				// bolts from a corner take different shapes.
				float randPoint[] = getRandomLinePointsBetween(pt1.x, pt1.y,
						touchX, touchY, false);
				canvas.drawLines(randPoint, electricBlur);
				canvas.drawLines(randPoint, electricLine);

			}
			for (int i = 0; i < 2; i++) {
				float randPoint[] = getRandomLinePointsBetween(pt2.x, pt2.y,
						touchX, touchY, false);
				canvas.drawLines(randPoint, electricBlur);
				canvas.drawLines(randPoint, electricLine);
			}
			for (int i = 0; i < 2; i++) {
				float randPoint[] = getRandomLinePointsBetween(pt3.x, pt3.y,
						touchX, touchY, false);
				canvas.drawLines(randPoint, electricBlur);
				canvas.drawLines(randPoint, electricLine);
			}
			for (int i = 0; i < 2; i++) {
				float randPoint[] = getRandomLinePointsBetween(pt4.x, pt4.y,
						touchX, touchY, false);
				canvas.drawLines(randPoint, electricBlur);
				canvas.drawLines(randPoint, electricLine);
			}

			// rete elettrica centro
			float larghezzaCustom = TypedValue
					.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP,
							50,
							getResources()
									.getDisplayMetrics());
			float centralLineWidth = TypedValue
					.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP,
							2,
							getResources()
									.getDisplayMetrics());
			float x1, x2, y1, y2;
			for (int i = 0; i < 2; i++) {
				// vario colore centro dello shock
				electricBlur.setColor(Color.argb(254, 77, 137, 254));
				// The blur switches to an inner blur for the central pass; the blur Paint is
				// rebuilt at the top of the next frame, so the corner bolts are unaffected.
				electricBlur
						.setMaskFilter(new BlurMaskFilter(3, BlurMaskFilter.Blur.INNER));
				electricLine.setStrokeWidth(centralLineWidth);
				// The crackle spans 100dp horizontally, centred on the touch x and 25dp below it;
				// at density 1 a touch at (200,300) gives endpoints (150,325) and (250,325).
				x1 = touchX - larghezzaCustom;
				y1 = touchY + larghezzaCustom / 2;
				x2 = touchX + larghezzaCustom;
				y2 = touchY + larghezzaCustom / 2;
				float resA[] = getRandomLinePointsBetween(x1, y1, x2, y2, true);
				canvas.drawLines(resA, electricBlur);
				canvas.drawLines(resA, electricLine);
			}

			// Requested on every frame, so with the 50 ms repost the vibration is renewed
			// continuously while the shock is active.
			vibrator.vibrate(190);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					invalidate();
					requestLayout();
				}
			}, 50);

		}
	}

	/**
	 * 
	 * @param pointNum
	 *            0 = lower left, 1 = upper left, 2 = upper right, 3 = lower
	 *            right.
	 * @return Point with x y position
	 */
	private Point getCornerPoint(int pointNum) {
		// Any pointNum other than 0 to 3 leaves the point at (0,0).
		Point point = new Point();
		if (pointNum == 0) { // lower left
			point.x = 0;
			point.y = getHeight();
		} else if (pointNum == 1) { // upper left
			point.x = 0;
			point.y = 0;
		} else if (pointNum == 2) { // upper right
			point.x = getWidth();
			point.y = 0;
		} else if (pointNum == 3) { // lower right
			point.x = getWidth();
			point.y = getHeight();
		}
		return point;
	}

	/**
	 * 
	 * @param initialX
	 *            the x of the origin point
	 * @param initialY
	 *            the y of the origin point
	 * @param finalX
	 *            the x of the destination point
	 * @param finalY
	 *            the y of the destination point
	 * @param areaCentrale
	 *            true for the central shock, which uses shorter segments
	 * @return array of points between the origin and the destination, generated
	 *         randomly
	 */
	private float[] getRandomLinePointsBetween(float initialX, float initialY,
			float finalX, float finalY, boolean areaCentrale) {
		double distance = Math.sqrt(Math.pow((finalX - initialX), 2)
				+ Math.pow((finalY - initialY), 2));
		float larghezzaMinCentro = TypedValue
				.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP,
						5,
						getResources()
								.getDisplayMetrics());
		float larghezzaMaxCorta = TypedValue
				.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP,
						20,
						getResources()
								.getDisplayMetrics());
		float larghezzaMinBordo = TypedValue
				.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP,
						20,
						getResources()
								.getDisplayMetrics());
		float larghezzaMaxLunga = TypedValue
				.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP,
						80,
						getResources()
								.getDisplayMetrics());
		float shockCasuale = TypedValue
				.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP,
						50,
						getResources()
								.getDisplayMetrics());
		// random segment length
		float randomWidth;
		if (areaCentrale) {
			// Step length along the line: 5 to 25dp for the central crackle, 20 to 100dp for
			// corner bolts.
			randomWidth = (float) (larghezzaMinCentro + (Math.random() * larghezzaMaxCorta));
		} else {
			randomWidth = (float) (larghezzaMinBordo + (Math.random() * larghezzaMaxLunga));
		}
		// Largest sideways offset per vertex: 10px plus up to 50dp.
		float randomDistance = (float) (10 + (Math.random() * shockCasuale));
		int addPointNum = 0;
		if (distance > randomWidth) {
			// One extra vertex per whole step that fits; for example, distance 300 and step 100
			// give 3, so the array holds 4 + 12 = 16 floats.
			addPointNum = (int) Math.round(Math.floor(distance / randomWidth));
		}
		// Layout for drawLines: the start point, then each vertex twice (end of one segment and
		// start of the next), then the destination, so consecutive point pairs form one connected
		// polyline.
		float points[] = new float[4 + 4 * addPointNum];
		points[0] = initialX;
		points[1] = initialY;
		// atan only returns angles in (-π/2, π/2), so the loop below subtracts instead of adding
		// when the destination lies to the left, to keep walking toward it.
		double angle = Math.atan((finalY - initialY) / (finalX - initialX));
		ArrayList<PointF> pointlist = new ArrayList<PointF>();
		// Collects unjittered points spaced one step apart from the origin; n is an int, so each
		// step is truncated to whole pixels; distance 300 with step 100 gives n = 0, 100, 200,
		// 300.
		for (int n = 0; n <= distance; n += randomWidth) {
			if (initialX > finalX) {
				pointlist.add(new PointF(
						(float) (initialX - (n * Math.cos(angle))),
						(float) (initialY - (n * Math.sin(angle)))));
			} else {
				pointlist.add(new PointF(
						(float) (initialX + (n * Math.cos(angle))),
						(float) (initialY + (n * Math.sin(angle)))));
			}
		}
		int index = 2;
		for (int i = 0; i < addPointNum; i++) {
			PointF pnt = pointlist.get(i);
			// The first listed point is the origin itself (n = 0), so it is copied without jitter,
			// making the first segment zero-length.
			if (i == 0) {
				points[index++] = pnt.x;
				points[index++] = pnt.y;
				points[index++] = pnt.x;
				points[index++] = pnt.y;
				continue;
			}
			float nY;
			// When the line heads downward, the vertical offset is centred on the point; otherwise
			// it always lands between one and three times randomDistance above it.
			if (finalY > initialY) {
				nY = pnt.y - randomDistance
						+ (float) (Math.random() * (2 * randomDistance));
			} else {
				nY = pnt.y - randomDistance
						- (float) (Math.random() * (2 * randomDistance));
			}

			// A jittered vertex outside the view keeps its unjittered coordinate on that axis.
			if (nY > this.getHeight() || nY < 0) {
				nY = pnt.y;
			}
			float nX = pnt.x - randomDistance
					+ (float) (Math.random() * (2 * randomDistance));
			if (nX > this.getWidth() || nX < 0) {
				nX = pnt.x;
			}

			points[index++] = nX;
			points[index++] = nY;
			points[index++] = nX;
			points[index++] = nY;
		}
		points[index++] = finalX;
		points[index++] = finalY;
		return points;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Clearing the flag ends the redraw loop on its next frame, and the invalidate draws a
			// frame without bolts.
			shockActive = false;
			soundsMan.stopElectric();
			invalidate();
			requestLayout();
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchX = event.getX();
			touchY = event.getY();
			// Every press schedules another interstitial 9 seconds later.
			ElectricActivity.showInterstitialLater();
			shockActive = true;
			soundsMan.startElectric(getContext());
			invalidate();
			requestLayout();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Dragging moves the bolts' endpoint; the running draw loop picks up the new
			// coordinates on its next frame.
			touchX = event.getX();
			touchY = event.getY();
			if (!shockActive) {
				soundsMan.startElectric(getContext());
				shockActive = true;
				invalidate();
				requestLayout();
			}
		}
		// Consuming every event keeps MOVE and UP events coming to this listener after DOWN.
		return true;
	}

}
