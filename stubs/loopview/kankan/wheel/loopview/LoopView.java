// Stand-in for the wheel list view (kankan.wheel.loopview.LoopView). A plain wheel: it draws its
// items with the selected one centred; a vertical drag moves the selection one item per item
// height, and on release reports the new index to the OnItemSelectedListener. The TouchListener
// is told when a drag starts. setNotLoop() turns off looping (the ends then stop the wheel);
// setPercent(true) shows each item with a "%" sign; setFirst(true) also reports the position
// given to setInitPosition.
package kankan.wheel.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LoopView extends View {

    private static final int VISIBLE_ITEMS = 7;

    public interface TouchListener {
        void onTouch();
    }

    private final List<String> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selected;
    private boolean loop = true;
    private boolean first;
    private boolean percent;
    private OnItemSelectedListener listener;
    private TouchListener touchListener;
    private float lastY;
    private float dragOffset;
    private int selectedAtDown;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(16);
    }

    public void setItems(List<String> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        selected = clamp(selected);
        invalidate();
    }

    public void setInitPosition(int position) {
        selected = clamp(position);
        invalidate();
        if (first && listener != null && !items.isEmpty()) {
            listener.onItemSelected(selected);
        }
    }

    // Size in sp.
    public void setTextSize(float size) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public void setPercent(boolean percent) {
        this.percent = percent;
        invalidate();
    }

    // No looping: the wheel stops at the first and last items.
    public void setNotLoop() {
        loop = false;
        selected = clamp(selected);
        invalidate();
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    private int clamp(int index) {
        if (items.isEmpty()) {
            return 0;
        }
        return Math.max(0, Math.min(index, items.size() - 1));
    }

    private float itemHeight() {
        return paint.getTextSize() * 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(itemHeight() * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = items.size();
        if (count == 0) {
            return;
        }
        float step = itemHeight();
        float centreY = getHeight() / 2f + dragOffset;
        float x = getWidth() / 2f;
        float baseline = (paint.descent() + paint.ascent()) / 2f;
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int offset = -half; offset <= half; offset++) {
            int index = selected + offset;
            if (loop) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            paint.setColor(offset == 0 ? Color.BLACK : Color.GRAY);
            String text = percent ? items.get(index) + "%" : items.get(index);
            canvas.drawText(text, x, centreY + offset * step - baseline, paint);
        }
        paint.setColor(Color.LTGRAY);
        float top = getHeight() / 2f - step / 2f;
        canvas.drawLine(0, top, getWidth(), top, paint);
        canvas.drawLine(0, top + step, getWidth(), top + step, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragOffset = 0;
                selectedAtDown = selected;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (touchListener != null) {
                    touchListener.onTouch();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                float step = itemHeight();
                // Dragging down brings the items above into the centre.
                while (dragOffset >= step / 2f && move(-1)) {
                    dragOffset -= step;
                }
                while (dragOffset <= -step / 2f && move(1)) {
                    dragOffset += step;
                }
                if (!loop) {
                    dragOffset = Math.max(-step / 2f, Math.min(step / 2f, dragOffset));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragOffset = 0;
                invalidate();
                if (selected != selectedAtDown) {
                    if (listener != null) {
                        listener.onItemSelected(selected);
                    }
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    // Moves the selection by one; false at an end when not looping.
    private boolean move(int delta) {
        int count = items.size();
        int next = selected + delta;
        if (loop) {
            next = ((next % count) + count) % count;
        } else if (next < 0 || next >= count) {
            return false;
        }
        selected = next;
        return true;
    }
}
