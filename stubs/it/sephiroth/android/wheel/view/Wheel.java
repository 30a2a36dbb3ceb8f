// Stand-in for the wheel widget it.sephiroth.android.wheel.view.Wheel, a library that no registry
// serves: a plain view whose value a horizontal drag moves by one for each 10 dp, reported to its
// scroll listener as the finger goes down, moves and lifts. It draws only its background.
package it.sephiroth.android.wheel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class Wheel extends View {

    public interface OnScrollListener {
        void onScrollStarted(Wheel wheel, float value, int roundedValue);

        void onScroll(Wheel wheel, float value, int roundedValue);

        void onScrollFinished(Wheel wheel, float value, int roundedValue);
    }

    private static final float STEP_DP = 10;

    private OnScrollListener listener;
    private float value = 0;
    private float startValue;
    private float startX;

    public Wheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the value without reporting it. */
    public void setValue(int value, boolean animate) {
        this.value = value;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            startX = event.getX();
            startValue = value;
            if (listener != null) listener.onScrollStarted(this, value, Math.round(value));
            break;
        case MotionEvent.ACTION_MOVE:
            value = startValue + (event.getX() - startX) / (STEP_DP * getResources().getDisplayMetrics().density);
            if (listener != null) listener.onScroll(this, value, Math.round(value));
            break;
        case MotionEvent.ACTION_UP:
            if (listener != null) listener.onScrollFinished(this, value, Math.round(value));
            break;
        }
        return true;
    }
}
