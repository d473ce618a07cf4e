package it.obvedor.wycash.controllers;

import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import it.obvedor.wycash.R;

/**
 * A Window.Callback wrapper that plays a sound on every click, but only if
 * the touched view can actually respond to the touch (clickable and in a touchable hierarchy).
 *
 * It performs its own point-based hit-testing at ACTION_UP. This is independent of the
 * view that eventually "wins" the touch, ensuring the sound plays whenever the user
 * clearly targets a clickable view.
 */
public class TapController implements Window.Callback {
    private final Window.Callback original;
    private final Window window;
    private final boolean isActive;

    public TapController(boolean isActive, Window window, Window.Callback original) {
        this.isActive = isActive;
        this.window = window;
        this.original = original;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // Only ACTION_UP counts, so the sound plays once per tap, when the last finger lifts.
            if (window != null && isActive && ev.getAction() == MotionEvent.ACTION_UP) {
                View touched = findTouchedView(ev, window.getDecorView());
                if (touched != null && isClickableAndVisible(touched)) {
                    SoundManager.getInstance().playClick();
                }
            }

        } catch (Exception e) {
            // ignore any exception — safety first
        }
        // The sound check never blocks input: exceptions are swallowed and the event always
        // reaches the original callback, whose result is returned.
        return original.dispatchTouchEvent(ev);
    }

    /**
     * Finds the view at the raw coordinates of the event in the given root.
     * This uses full view tree hit-testing merging logic similar to dispatchTouchEvent.
     */
    private View findTouchedView(MotionEvent ev, View root) {
        // Raw coordinates are screen-based, matching getLocationOnScreen below.
        return findViewAtPosition(root, (int) ev.getRawX(), (int) ev.getRawY());
    }

    /**
     * Recursive function: goes through the hierarchy and returns the deepest child
     * that contains the point (x, y) and is visible (alpha > 0).
     */
    private View findViewAtPosition(View view, int x, int y) {
        // This view and its whole subtree are skipped, so taps on it never play the click here.
        if(view.getId() == R.id.clickTestSound) return null;

        // Hidden, gone or fully transparent views are skipped together with their children.
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0) return null;

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are walked from last to first because later children draw on top and must
            // win the hit.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                View touched = findViewAtPosition(child, x, y);
                if (touched != null) {
                    return touched; // child found
                }
            }
        }

        // Get absolute screen coordinates of the view
        int[] loc = new int[2];
        // Children are tested before the parent's own bounds, so the deepest hit is returned; a
        // child lying outside its parent's area can still match.
        view.getLocationOnScreen(loc);
        int left = loc[0];
        int top = loc[1];
        int right = left + view.getWidth();
        int bottom = top + view.getHeight();

        // Check if the point is inside this view
        if (x >= left && x <= right && y >= top && y <= bottom) {
            // Edges are inclusive, so a point on a shared border goes to the sibling found first,
            // the later-drawn one.
            return view;
        }

        return null;
    }

    /**
     * Checks if this view or any ancestor:
     *  - is VISIBLE and has alpha > 0
     *  - has clickable=true
     */
    private boolean isClickableAndVisible(View view) {
        // Walks up from the hit view, so a plain label inside a clickable row still plays the
        // sound.
        while (view != null) {
            if (view.getVisibility() == View.VISIBLE && view.getAlpha() > 0 && view.isClickable()) {
                return true; // found a clickable view in the ancestry
            }
            // The top of the tree has a parent that is not a View, which ends the walk.
            if (!(view.getParent() instanceof View)) {
                break; // end of hierarchy
            }
            view = (View) view.getParent();
        }
        return false; // no clickable view found
    }

    // --- all other callbacks delegate to the original callback ---
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return original.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return original.dispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return original.dispatchTrackballEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return original.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return original.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public View onCreatePanelView(int featureId) {
        return original.onCreatePanelView(featureId);
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return original.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return original.onPreparePanel(featureId, view, menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return original.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return original.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        original.onWindowAttributesChanged(attrs);
    }

    @Override
    public void onContentChanged() {
        original.onContentChanged();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        original.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onAttachedToWindow() {
        original.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        original.onDetachedFromWindow();
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        original.onPanelClosed(featureId, menu);
    }

    @Override
    public boolean onSearchRequested() {
        return original.onSearchRequested();
    }

    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
        return original.onSearchRequested(searchEvent);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return original.onWindowStartingActionMode(callback);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        return original.onWindowStartingActionMode(callback, type);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        original.onActionModeStarted(mode);
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        original.onActionModeFinished(mode);
    }
}
