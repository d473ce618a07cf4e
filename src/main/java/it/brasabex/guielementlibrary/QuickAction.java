/*
 * Popup window that lists action items beside an anchor view. Items are kept in actionItems, and
 * redraw rebuilds their views into the tracks container, either in a single line with separators
 * or in rows of four or three for the grid modes. show measures the content, places it below or
 * above the anchor, points the matching arrow at the anchor's centre and picks an entry animation.
 * Each item view reports clicks to the item listener and may close the popup. The popup is its own
 * PopupWindow dismiss listener and forwards dismissal to this class's separate OnDismissListener.
 */
package it.brasabex.guielementlibrary;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import it.brasabex.guielementlibrary.quickaction.ActionItem;

/**
 * Popup of action items shown next to an anchor view (a row, a toolbar button, a keypad
 * field). Items are laid out in a row, in a column or in a grid; a click hands the item's
 * position and id to the {@link OnActionItemClickListener} and, unless the popup was built to
 * stay open, closes it.
 */
public class QuickAction extends PopupWindow implements PopupWindow.OnDismissListener {
    /**
     * Layout modes passed as orientation. HORIZONTAL uses the horizontal popup layout and vertical
     * separators; every other mode uses the vertical popup layout.
     */
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    /** Grid of four columns (keypads). */
    public static final int GRID = 2;
    /** Grid of three columns. */
    public static final int GRID_SMALL = 3;

    /**
     * Choices for setAnimStyle; ANIM_AUTO picks left, right or centre from where the anchor sits
     * on screen.
     */
    public static final int ANIM_GROW_FROM_LEFT = 1;
    public static final int ANIM_GROW_FROM_RIGHT = 2;
    public static final int ANIM_GROW_FROM_CENTER = 3;
    public static final int ANIM_REFLECT = 4;
    public static final int ANIM_AUTO = 5;

    /**
     * Receives the item's index in the list and its action id.
     */
    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    /**
     * This nested type shadows PopupWindow.OnDismissListener inside the class, so
     * setOnDismissListener below overloads the inherited setter instead of overriding it.
     */
    public interface OnDismissListener {
        void onDismiss();
    }

    protected final Context mContext;
    private final LayoutInflater inflater;
    private final int orientation;
    private final boolean dismissOnClick;
    private final List<ActionItem> actionItems = new ArrayList<>();
    private final View root;
    /**
     * Holds the item views, grid rows and separators; redraw empties it first.
     */
    private final ViewGroup tracks;
    private final ImageView arrowUp;
    private final ImageView arrowDown;
    private OnActionItemClickListener itemClickListener;
    private OnDismissListener dismissListener;
    /**
     * Set by show; redraw updates an open popup only when an anchor exists.
     */
    private View anchorView;
    private Object customData;
    private int animStyle = ANIM_AUTO;

    public QuickAction(Context context) {
        this(context, VERTICAL);
    }

    public QuickAction(Context context, int orientation) {
        this(context, orientation, true);
    }

    /**
     * @param dismissOnClick false keeps the popup open after a click (keypads): the listener
     *                       closes it with {@link #dismiss()}
     */
    public QuickAction(Context context, int orientation, boolean dismissOnClick) {
        super(context);
        this.mContext = context;
        this.orientation = orientation;
        this.dismissOnClick = dismissOnClick;
        inflater = LayoutInflater.from(context);
        root = inflater.inflate(orientation == HORIZONTAL ? R.layout.popup_horizontal : R.layout.popup_vertical, null);
        tracks = root.findViewById(R.id.tracks);
        arrowUp = root.findViewById(R.id.arrow_up);
        arrowDown = root.findViewById(R.id.arrow_down);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);
        // Registers this object as the PopupWindow listener, and onDismiss forwards to the
        // caller's listener. The call goes through super because the same-named setter here takes
        // the nested type.
        super.setOnDismissListener(this);
    }

    public void addActionItem(ActionItem item) {
        // Each add rebuilds every view, so adding n items one by one redraws n times.
        actionItems.add(item);
        redraw();
    }

    public ActionItem getActionItem(int pos) {
        return actionItems.get(pos);
    }

    /** The item with the given action id, or null. */
    public ActionItem getActionItemid(int actionId) {
        // When ids repeat, the first match wins.
        for (ActionItem item : actionItems)
            if (item.getActionId() == actionId)
                return item;
        return null;
    }

    /** Puts the item in place of the one with the same action id. */
    public void setActionItemWithId(ActionItem item) {
        // Replaces every item that shares the id; nothing changes when there is no match. There is
        // no redraw here, so the change shows only after the caller calls redraw.
        for (int i = 0; i < actionItems.size(); i++)
            if (actionItems.get(i).getActionId() == item.getActionId())
                actionItems.set(i, item);
    }

    public void removeActionItems() {
        actionItems.clear();
        redraw();
    }

    /** Rebuilds the item views, after titles or items have changed. */
    public void redraw() {
        tracks.removeAllViews();
        // A value of 0 means a single line of items; GRID puts 4 items in a row and GRID_SMALL
        // puts 3.
        int columns = orientation == GRID ? 4 : orientation == GRID_SMALL ? 3 : 0;
        LinearLayout row = null;
        for (int pos = 0; pos < actionItems.size(); pos++) {
            View itemView = itemView(pos);
            if (columns > 0) {
                // A new row starts at each multiple of columns: with 4, items 0 to 3 fill the
                // first row and item 4 opens the second. Because pos 0 always opens a row, row is
                // set before it is used.
                if (pos % columns == 0) {
                    row = new LinearLayout(mContext);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    tracks.addView(row);
                }
                row.addView(itemView);
            } else {
                // Adds a separator between items but not before the first: horizontal popups get
                // vertical bars and the other modes get horizontal lines.
                if (pos > 0)
                    inflater.inflate(orientation == HORIZONTAL ? R.layout.vertical_separator : R.layout.horiz_separator, tracks);
                tracks.addView(itemView);
            }
        }
        // Resizes an open popup to fit the new content.
        if (isShowing() && anchorView != null)
            update();
    }

    private View itemView(final int pos) {
        final ActionItem item = actionItems.get(pos);
        // Only VERTICAL uses the row-style item layout; HORIZONTAL and the grid modes use the grid
        // item layout.
        View view = inflater.inflate(orientation == VERTICAL ? R.layout.action_item_horizontal : R.layout.action_item_grid, tracks, false);
        ImageView icon = view.findViewById(R.id.iv_icon);
        TextView title = view.findViewById(R.id.tv_title);
        Drawable drawable = item.getIcon();
        // Uses a new drawable from the constant state, so the same icon can appear in several
        // views without sharing drawable state.
        if (drawable != null && drawable.getConstantState() != null)
            drawable = drawable.getConstantState().newDrawable(mContext.getResources());
        icon.setImageDrawable(drawable);
        icon.setVisibility(drawable != null ? View.VISIBLE : View.GONE);
        title.setText(item.getTitle());
        // Hides a null or empty title, so icon-only items take no text space.
        title.setVisibility(item.getTitle() != null && !item.getTitle().isEmpty() ? View.VISIBLE : View.GONE);
        view.setEnabled(item.isEnabled());
        view.setAlpha(item.isEnabled() ? 1f : 0.4f);
        // pos is captured at redraw time, so after items are added or removed, a redraw is needed
        // for clicks to report the right index.
        view.setOnClickListener(v -> {
            if (!item.isEnabled())
                return;
            if (itemClickListener != null)
                itemClickListener.onItemClick(QuickAction.this, pos, item.getActionId());
            // With dismissOnClick false the popup stays open, and the listener decides when to
            // call dismiss.
            if (dismissOnClick)
                dismiss();
        });
        return view;
    }

    /** Shows the popup below the anchor, or above it where there is more room above. */
    public void show(View anchor) {
        anchorView = anchor;
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Anchor bounds in screen coordinates, the same space that the display metrics and
        // showAtLocation use.
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        // Measures the content with the screen width as the limit and unlimited height, so its
        // size is known before showing.
        root.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);
        int width = root.getMeasuredWidth();
        int height = root.getMeasuredHeight();
        // Centres the popup on the anchor and clamps it to the screen. With a screen of 1080, a
        // width of 400 and an anchor centre of 1000, the centred value is 800, which is clamped to
        // 680.
        int x = Math.max(0, Math.min(anchorRect.centerX() - width / 2, screenWidth - width));
        // Opens on top only when there is strictly more room above than below. An anchor from 1500
        // to 1600 on a 2000 screen has 1500 above and 400 below, so it opens on top.
        boolean onTop = anchorRect.top > screenHeight - anchorRect.bottom;
        int room = onTop ? anchorRect.top : screenHeight - anchorRect.bottom;
        // Content taller than the available room is cut to that height; otherwise the popup wraps
        // its content.
        setHeight(height > room ? room : ViewGroup.LayoutParams.WRAP_CONTENT);
        // Above the anchor, the popup's bottom edge meets the anchor's top; below it, the popup's
        // top edge meets the anchor's bottom.
        int y = onTop ? anchorRect.top - Math.min(height, room) : anchorRect.bottom;

        // A popup above shows the down arrow, which points at the anchor, and a popup below shows
        // the up arrow. The other arrow is made INVISIBLE, so it still keeps its space in the
        // layout.
        ImageView shown = onTop ? arrowDown : arrowUp;
        (onTop ? arrowUp : arrowDown).setVisibility(View.INVISIBLE);
        shown.setVisibility(View.VISIBLE);
        ((ViewGroup.MarginLayoutParams) shown.getLayoutParams()).leftMargin = Math.max(0, anchorRect.centerX() - x - shown.getMeasuredWidth() / 2);

        // The animation depends on the side and the position, so it is set again before each
        // showing.
        setAnimationStyle(animationFor(onTop, anchorRect.centerX(), screenWidth));
        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    private int animationFor(boolean onTop, int anchorX, int screenWidth) {
        int style = animStyle;
        // An anchor in the left quarter grows from the left, one in the right quarter grows from
        // the right, and all others grow from the centre. On a 1080 screen the limits are centres
        // up to 270 and from 810 on.
        if (style == ANIM_AUTO)
            style = anchorX <= screenWidth / 4 ? ANIM_GROW_FROM_LEFT : anchorX >= screenWidth * 3 / 4 ? ANIM_GROW_FROM_RIGHT : ANIM_GROW_FROM_CENTER;
        switch (style) {
            case ANIM_GROW_FROM_LEFT:
                return onTop ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left;
            case ANIM_GROW_FROM_RIGHT:
                return onTop ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right;
            case ANIM_REFLECT:
                return onTop ? R.style.Animations_PopUpMenu_Reflect : R.style.Animations_PopDownMenu_Reflect;
            // ANIM_GROW_FROM_CENTER and any unknown value end up here.
            default:
                return onTop ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center;
        }
    }

    /** One of the ANIM_ constants; it applies from the next {@link #show(View)}. */
    public void setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
    }

    public View getAnchorView() {
        return anchorView;
    }

    public Object getCustomData() {
        return customData;
    }

    public void setCustomData(Object customData) {
        this.customData = customData;
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public void onDismiss() {
        if (dismissListener != null)
            dismissListener.onDismiss();
    }
}
