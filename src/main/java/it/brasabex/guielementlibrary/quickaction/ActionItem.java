package it.brasabex.guielementlibrary.quickaction;

import android.graphics.drawable.Drawable;

/**
 * One entry of a {@link it.brasabex.guielementlibrary.QuickAction} popup: the id handed back to
 * the click listener, an optional title and icon, an optional operation code read by the caller
 * and whether the entry can be chosen.
 */
public class ActionItem {
    private final int actionId;
    private String title;
    private final Drawable icon;
    private String operation;
    private boolean enabled = true;

    public ActionItem(int actionId, Drawable icon) {
        this(actionId, null, icon);
    }

    public ActionItem(int actionId, String title, Drawable icon) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
    }

    public ActionItem(int actionId, String title, Drawable icon, String operation) {
        this(actionId, title, icon);
        this.operation = operation;
    }

    /**
     * @param enabled false shows the entry greyed out, and clicking it does nothing
     */
    public ActionItem(int actionId, String title, Drawable icon, boolean enabled) {
        this(actionId, title, icon);
        this.enabled = enabled;
    }

    public int getActionId() {
        return actionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getOperation() {
        return operation;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
