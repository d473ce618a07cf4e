/*
 * Stand-in for the top.defaults colour picker library, which no registry here serves: only what the
 * colour dialogs call.
 */
package top.defaults.colorpicker;

public interface ColorObserver {
    void onColor(int color, boolean fromUser, boolean shouldPropagate);
}
