/*
 * Draws a ring-shaped pie chart of weighted slices. Each slice spans a share of 360 degrees
 * proportional to its value over the running total, and has its own radial gradient. A child view,
 * the dial, paints the slices, an outline around the first slice and a background-coloured centre
 * disc, and can be rotated as a whole. The chart itself paints only a blurred shadow strip beneath
 * the pie. Slice angles and gradients are recomputed on every added slice and every size change,
 * and each recompute re-checks which slice lies under the rotation angle.
 */
package me.belvaro.diskinfo.customviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import me.belvaro.diskinfo.R;
import me.belvaro.diskinfo.util.DisplayUtils;

public class PieChart extends ViewGroup {
	private Paint strokePaint;
	/**
	 * Slices are kept in insertion order, and total is the sum of every value added so far, which
	 * is the denominator for each slice's angle span.
	 */
	private List<Slice> slices = new ArrayList<Slice>();
	private float total = 0;
	private RectF bounds = new RectF();
	private RectF innerBounds = new RectF();
	private Paint fillPaint;
	private OnItemSelectedListener listener = null;
	/**
	 * Index of the slice under the rotation angle. It starts at 0 and changes only through
	 * setCurrentItem.
	 */
	private int currentItem = 0;
	private Paint centerPaint;
	private RectF shadowBounds = new RectF();
	private Paint shadowPaint;
	/**
	 * The dial is the child view that actually paints the pie. Rotation is in whole degrees and is
	 * set only from the layout attribute.
	 */
	private RotatingView dial;
	private int rotation;

	public PieChart(Context context) {
		super(context);
		initPaints();
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Rotation comes from the pieRotation attribute and defaults to 0. It must be read
		// before initPaints, which rotates the dial. recycle runs even if the read throws.
		TypedArray a = context.getTheme().obtainStyledAttributes(
				attrs,
				R.styleable.PieChart,
				0, 0);

		try {
			rotation = a.getInt(R.styleable.PieChart_pieRotation, 0);
		} finally {
			a.recycle();
		}
		initPaints();
	}

	public interface OnItemSelectedListener {
		void onItemSelected(PieChart pieChart, int position);
	}

	private class Slice {
		public String label;
		public float value;
		public int startColor;
		public int endColor;
		public int startAngle;
		public int endAngle;

		public Shader gradient;
	}

	private void updateSelection() {
		// Brings the angle into 0..359; for example, a rotation of -90 gives (270) % 360 = 270.
		int angle = (rotation + 360) % 360;
		for (int i = 0; i < slices.size(); i++) {
			Slice s = slices.get(i);
			// Neighbouring slices share a boundary angle, so the earlier slice wins a tie. An
			// unchanged index fires no callback.
			if (s.startAngle <= angle && angle <= s.endAngle) {

				if (i != currentItem) {
					setCurrentItem(i);
				}

				break;
			}
		}
	}

	private void layoutSlices() {
		int start = 0;

		for (Slice s : slices) {
			s.startAngle = start;
			// Angles are truncated to ints. For values 3 and 4 (total 7), the first slice spans
			// 0..154 and the second (int)(154 + 205.7) = 359, so truncation can leave a sliver
			// before 360.
			s.endAngle = (int) (start + s.value * 360 / total);
			start = s.endAngle;

			// Gradients depend on the current bounds, so they are rebuilt on every layout,
			// including after onSizeChanged.
			s.gradient = new RadialGradient(bounds.width() / 2, bounds.height() / 2, 100, s.startColor, s.endColor, Shader.TileMode.CLAMP);
		}

		updateSelection();
	}


	private void initPaints() {

		// Switches to a software layer, since BlurMaskFilter, used by the shadow, does not render
		// on hardware-accelerated canvases.
		setLayerToSW(this);

		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		int bg;
		int shadow;
		int occupied;
		int occupiedEnd;
		int available;
		// The layout preview gets fixed colours and two sample slices instead of app resources.
		if (isInEditMode()) {
			bg = Color.parseColor("#000000");
			shadow = Color.parseColor("#101010");
			occupied = Color.parseColor("#FEC303");
			occupiedEnd = Color.parseColor("#f6a607");
			available = Color.parseColor("#434343");
		} else {
			bg = getResources().getColor(R.color.details_background);
			shadow = getResources().getColor(R.color.pie_shadow);
			occupied = getResources().getColor(R.color.occupied);
			occupiedEnd = getResources().getColor(R.color.occupied_end);
			available = getResources().getColor(R.color.available2);
		}

		strokePaint.setColor(bg);
		strokePaint.setStrokeWidth(2);
		strokePaint.setStyle(Paint.Style.STROKE);

		shadowPaint = new Paint(0);
		shadowPaint.setColor(shadow);
		shadowPaint.setMaskFilter(new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL));

		centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		centerPaint.setColor(bg);
		centerPaint.setStyle(Paint.Style.FILL);

		// The dial must exist before the first onSizeChanged, which lays it out and sets its
		// pivot.
		dial = new RotatingView(getContext());
		addView(dial);
		dial.rotateTo(rotation);

		if (isInEditMode()) {
			addSlice("Occupied", 3, occupied, occupiedEnd);
			addSlice("Available", 4, available, available);
		}
	}

	private void setCurrentItem(int currentItem) {
		this.currentItem = currentItem;
		if (null != listener) {
			listener.onItemSelected(this, currentItem);
		}

		// Redraw so the new selection shows.
		invalidate();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setLayerToSW(View v) {
		// Layer types only exist from Honeycomb on. The preview skips this.
		if (!v.isInEditMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public int addSlice(String label, float value, int startColor, int endColor) {
		Slice slice = new Slice();
		slice.label = label;
		slice.startColor = startColor;
		slice.endColor = endColor;
		slice.value = value;
		// Adding a value changes every slice's share, so layoutSlices recomputes all angles, not
		// just the new one.
		total += value;
		slices.add(slice);
		layoutSlices();
		return slices.size() - 1;
	}

	private class RotatingView extends View {
		RectF bounds;
		private float rotation = 0;
		private Matrix matrix = new Matrix();
		private PointF pivot = new PointF();

		public RotatingView(Context context) {
			super(context);
		}

		public void rotateTo(float degrees) {
			rotation = degrees;
			// From Honeycomb on, the View rotation property turns the whole view. Older versions
			// only store the angle and apply it in onDraw.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				setRotation(degrees);
			} else {
				invalidate();
			}
		}

		public void setPivot(float pivotX, float pivotY) {
			pivot.x = pivotX;
			pivot.y = pivotY;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				setPivotX(pivotX);
				setPivotY(pivotY);
			} else {
				invalidate();
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// Older platforms have no rotation property, so the canvas matrix is rotated about the
			// stored pivot instead.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				matrix.set(canvas.getMatrix());
				matrix.preRotate(rotation, pivot.x, pivot.y);
				canvas.setMatrix(matrix);
			}

			for (Slice slice : slices) {
				fillPaint.setShader(slice.gradient);
				// Android measures arcs clockwise, so starting at 360 - endAngle lays slices out
				// counter-clockwise from three o'clock. A slice spanning 0..154 is drawn from 206
				// sweeping 154.
				canvas.drawArc(bounds, 360 - slice.endAngle, slice.endAngle - slice.startAngle, true, fillPaint);
			}

			// Only the first slice gets an outline, in the background colour, setting it apart
			// from the rest.
			if (slices.size() > 0) {
				Slice slice = slices.get(0);
				if (slice != null) {
					canvas.drawArc(bounds, 360 - slice.endAngle, slice.endAngle - slice.startAngle, true, strokePaint);
				}
			}

			// Covers the middle with a background-coloured disc, inset 10dp, turning the pie into
			// a ring.
			canvas.drawOval(innerBounds, centerPaint);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// Local coordinates start at 0,0 because the parent positions the dial through
			// layout().
			bounds = new RectF(0, 0, w, h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The pie itself is painted by the dial child, so the parent paints only the shadow.
		canvas.drawOval(shadowBounds, shadowPaint);
	}

	/**
	 * Left empty because the dial is positioned in onSizeChanged.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Try for a width based on our minimum
		int minw = getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();
		int w = Math.max(minw, MeasureSpec.getSize(widthMeasureSpec));

		// Whatever the width ends up being, ask for a height that would let the pie
		// get as big as it can
		int minh = w - getPaddingBottom() + getPaddingTop();
		int h = Math.min(MeasureSpec.getSize(heightMeasureSpec), minh);

		setMeasuredDimension(w, h);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		float xpad = (float) (getPaddingLeft() + getPaddingRight());
		float ypad = (float) (getPaddingTop() + getPaddingBottom());

		float ww = (float) w - xpad;
		float hh = (float) h - ypad;
		float diameter = Math.min(ww, hh);

		// A square of the smaller padded side. For 300x200 with padding 10 all round, the diameter
		// is 180 and the bounds become (10,10,190,190).
		bounds = new RectF(0.0f, 0.0f, diameter, diameter);
		bounds.offsetTo(getPaddingLeft(), getPaddingTop());
		float pad = DisplayUtils.dpToPx(10);
		innerBounds = new RectF(pad, pad, diameter - pad, diameter - pad);
		// A flat band 10 px below the pie, inset 10 px on each side. With the bounds above, it is
		// (20,200,180,210).
		shadowBounds = new RectF(bounds.left + 10, bounds.bottom + 10, bounds.right - 10, bounds.bottom + 20);

		dial.layout((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
		dial.setPivot(bounds.width() / 2, bounds.height() / 2);

		// Rebuilds the gradients for the new size.
		layoutSlices();
	}
}
