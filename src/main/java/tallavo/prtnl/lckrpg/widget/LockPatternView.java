package tallavo.prtnl.lckrpg.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a 3x3 grid of dots and follows the finger over it. Touching down starts a new pattern,
 * every dot the finger passes is added once, and lifting the finger hands the drawn cells to the
 * listener.
 */
public class LockPatternView extends View {

	public static final int MATRIX_WIDTH = 3;

	/**
	 * One dot of the grid, by row and column (0 to 2).
	 */
	public static class Cell {
		private final int row, column;

		public Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		/**
		 * 0 to 8, row by row.
		 */
		public int getId() {
			return row * MATRIX_WIDTH + column;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Cell && ((Cell) o).row == row && ((Cell) o).column == column;
		}

		@Override
		public int hashCode() {
			return getId();
		}
	}

	/**
	 * Told the drawn cells when the finger lifts.
	 */
	public interface OnPatternListener {
		void onPatternDetected(List<Cell> pattern);
	}

	/**
	 * The pattern's char form: one digit per cell, '1' to '9' row by row.
	 */
	public static char[] patternToChars(List<Cell> pattern) {
		char[] chars = new char[pattern.size()];
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) ('1' + pattern.get(i).getId());
		}
		return chars;
	}

	private final ArrayList<Cell> mPattern = new ArrayList<Cell>();
	private OnPatternListener mListener;
	private boolean mWrong;
	private float mFingerX = -1, mFingerY = -1;
	private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeCap(Paint.Cap.ROUND);
		mLinePaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		mListener = listener;
	}

	/**
	 * Shows the drawn pattern in the "wrong" colour until the next touch or clear.
	 */
	public void setWrong(boolean wrong) {
		mWrong = wrong;
		invalidate();
	}

	public void clearPattern() {
		mPattern.clear();
		mWrong = false;
		invalidate();
	}

	/**
	 * Ends a drawing: keeps the cells on screen and tells the listener. The touch handling calls
	 * this when the finger lifts.
	 */
	public void onPatternDrawn(List<Cell> pattern) {
		if (pattern != mPattern) {
			mPattern.clear();
			mPattern.addAll(pattern);
		}
		mFingerX = mFingerY = -1;
		invalidate();
		if (mListener != null && !mPattern.isEmpty()) {
			mListener.onPatternDetected(new ArrayList<Cell>(mPattern));
		}
	}

	/**
	 * The cell whose dot lies under the point, or null.
	 */
	private Cell cellAt(float x, float y) {
		float cellW = getCellWidth(), cellH = getCellHeight();
		int column = (int) ((x - getPaddingLeft()) / cellW);
		int row = (int) ((y - getPaddingTop()) / cellH);
		if (x < getPaddingLeft() || y < getPaddingTop() || column >= MATRIX_WIDTH || row >= MATRIX_WIDTH) {
			return null;
		}
		float dx = x - centerX(column), dy = y - centerY(row);
		float hit = Math.min(cellW, cellH) * 0.4f;
		return dx * dx + dy * dy <= hit * hit ? new Cell(row, column) : null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				clearPattern();
				// fall through: the first point may already be on a dot
			case MotionEvent.ACTION_MOVE:
				for (int i = 0; i < event.getHistorySize(); i++) {
					addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
				}
				addCellAt(event.getX(), event.getY());
				mFingerX = event.getX();
				mFingerY = event.getY();
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
				addCellAt(event.getX(), event.getY());
				onPatternDrawn(mPattern);
				return true;
			case MotionEvent.ACTION_CANCEL:
				clearPattern();
				return true;
		}
		return false;
	}

	private void addCellAt(float x, float y) {
		Cell cell = cellAt(x, y);
		if (cell != null && !mPattern.contains(cell)) {
			mPattern.add(cell);
		}
	}

	private float getCellWidth() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) MATRIX_WIDTH;
	}

	private float getCellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) MATRIX_WIDTH;
	}

	private float centerX(int column) {
		return getPaddingLeft() + (column + 0.5f) * getCellWidth();
	}

	private float centerY(int row) {
		return getPaddingTop() + (row + 0.5f) * getCellHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Square: the smaller of the two offered sizes.
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		int size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? w
				: MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? h : Math.min(w, h);
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int selected = mWrong ? Color.rgb(211, 47, 47) : Color.rgb(25, 118, 210);
		float radius = Math.min(getCellWidth(), getCellHeight()) * 0.12f;

		mLinePaint.setColor(selected);
		for (int i = 0; i < mPattern.size(); i++) {
			Cell c = mPattern.get(i);
			if (i + 1 < mPattern.size()) {
				Cell n = mPattern.get(i + 1);
				canvas.drawLine(centerX(c.column), centerY(c.row), centerX(n.column), centerY(n.row), mLinePaint);
			} else if (mFingerX >= 0) {
				canvas.drawLine(centerX(c.column), centerY(c.row), mFingerX, mFingerY, mLinePaint);
			}
		}
		for (int row = 0; row < MATRIX_WIDTH; row++) {
			for (int column = 0; column < MATRIX_WIDTH; column++) {
				boolean on = mPattern.contains(new Cell(row, column));
				mDotPaint.setColor(on ? selected : Color.GRAY);
				canvas.drawCircle(centerX(column), centerY(row), on ? radius * 1.5f : radius, mDotPaint);
			}
		}
	}
}
