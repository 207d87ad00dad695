/*
 * Draws a vertical index of 28 labels in equal-height cells and turns touches into the label under
 * the finger, calling the listener only when the label changes. The highlight clears on lift or
 * cancel, and every touch event triggers a redraw.
 */
package cn.galvorix.view.citylist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 城市列表右侧的字母索引条：触摸到哪个字母就回调哪个字母
 */
public class MyLetterListView extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = {"定位", "全部", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

	private OnTouchingLetterChangedListener m_listener;
	private int m_nChoose = -1;
	private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyLetterListView(Context context) {
		super(context);
	}

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		m_listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		float cell = (float) height / LETTERS.length;
		// Text takes 70% of a cell but is capped at 12 dp, so a tall bar does not get oversized
		// letters.
		m_paint.setTextSize(Math.min(cell * 0.7f, 12 * getResources().getDisplayMetrics().density));
		for (int i = 0; i < LETTERS.length; i++) {
			m_paint.setColor(i == m_nChoose ? Color.rgb(0x33, 0x99, 0xff) : Color.rgb(0x66, 0x66, 0x66));
			float x = (width - m_paint.measureText(LETTERS[i])) / 2;
			// The baseline sits a fifth of a cell above the cell bottom, and each label is
			// centered by its measured width.
			canvas.drawText(LETTERS[i], x, cell * (i + 1) - cell * 0.2f, m_paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int height = getHeight();
		// Maps y to a cell by proportion: with height 560, y = 100 gives 100/560*28 = 5, the label
		// D; the int cast truncates toward zero, so y just above the top still gives 0.
		int index = height <= 0 ? -1 : (int) (event.getY() / height * LETTERS.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			m_nChoose = -1;
		} else if (index != m_nChoose && index >= 0 && index < LETTERS.length) {
			m_nChoose = index;
			if (m_listener != null) {
				m_listener.onTouchingLetterChanged(LETTERS[index]);
			}
		}
		invalidate();
		return true;
	}
}
