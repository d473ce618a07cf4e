/*
 * Stand-in for the top.defaults colour picker library, which no registry here serves: a plain
 * palette of colours in a grid; a touch picks the colour under it and reports it to the observers.
 */
package top.defaults.colorpicker;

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
 * Draws an 8-by-4 grid of fixed colours (hue columns, paler rows, a grey bottom row), and on each
 * touch down or up sets the colour to the cell under the finger and tells every subscriber; unlike
 * the library's view, which picks from a colour wheel, only these 32 colours can be chosen.
 */
public class ColorPickerView extends View {
    private static final int COLUMNS = 8;
    private static final int ROWS = 4;
    private final Paint paint = new Paint();
    private final List<ColorObserver> observers = new ArrayList<>();
    private int color = Color.WHITE;

    public ColorPickerView(Context context) {
        super(context);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The palette: hues across, from full colour down to light tints and the greys. */
    static int paletteColor(int column, int row) {
        if (row == ROWS - 1) {
            int grey = 255 * column / (COLUMNS - 1);
            return Color.rgb(grey, grey, grey);
        }
        float[] hsv = {360f * column / COLUMNS, 1f - row * 0.35f, 1f - row * 0.1f};
        return Color.HSVToColor(hsv);
    }

    public int getColor() {
        return color;
    }

    public void setInitialColor(int color) {
        this.color = color;
        notifyObservers(false);
        invalidate();
    }

    public void subscribe(ColorObserver observer) {
        observers.add(observer);
        observer.onColor(color, false, true);
    }

    private void notifyObservers(boolean fromUser) {
        for (ColorObserver observer : observers) {
            observer.onColor(color, fromUser, true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_DOWN) {
            int column = Math.max(0, Math.min(COLUMNS - 1, (int) (event.getX() * COLUMNS / Math.max(1, getWidth()))));
            int row = Math.max(0, Math.min(ROWS - 1, (int) (event.getY() * ROWS / Math.max(1, getHeight()))));
            color = paletteColor(column, row);
            notifyObservers(true);
            invalidate();
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / (float) COLUMNS;
        float h = getHeight() / (float) ROWS;
        for (int c = 0; c < COLUMNS; c++) {
            for (int r = 0; r < ROWS; r++) {
                paint.setColor(paletteColor(c, r));
                canvas.drawRect(c * w, r * h, (c + 1) * w, (r + 1) * h, paint);
            }
        }
    }
}
