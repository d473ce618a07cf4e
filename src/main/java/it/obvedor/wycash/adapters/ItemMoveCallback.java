/*
 * Connects ItemTouchHelper to an adapter for drag-to-reorder along one axis. Long-press dragging
 * is off, so a drag starts only when code asks the helper for it, for instance through a
 * StartDragListener. While a drag runs, moves, pick-up and release are forwarded to the
 * ItemTouchHelperContract.
 */
package it.obvedor.wycash.adapters;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ItemMoveCallback<T extends RecyclerView.ViewHolder> extends ItemTouchHelper.Callback {

    private final ItemTouchHelperContract<T> mAdapter;
    /**
     * RecyclerView.VERTICAL allows up and down drags; HORIZONTAL and any other value allow left
     * and right.
     */
    private final int orientation;

    public ItemMoveCallback(ItemTouchHelperContract<T> adapter,int orientation) {
        mAdapter = adapter;
        this.orientation = orientation;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // getMovementFlags gives 0 as the swipe directions, so no swipe starts even though this
        // returns true.
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        switch (orientation){
            case RecyclerView.VERTICAL:
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            case RecyclerView.HORIZONTAL:
                return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
            default:
                return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        // Forwards both adapter positions. Returning true tells ItemTouchHelper the move was
        // accepted, so the drag continues from the target position.
        mAdapter.onRowMoved(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only non-idle states report the picked-up holder; the end of a drag is reported through
        // clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder != null){
                T itemViewHolder = (T) viewHolder;
                mAdapter.onRowSelected(itemViewHolder);
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // The unchecked cast assumes every holder in the attached RecyclerView is a T.
        T itemViewHolder = (T) viewHolder;
        mAdapter.onRowClear(itemViewHolder);
    }

    public interface ItemTouchHelperContract<T extends RecyclerView.ViewHolder> {

        void onRowMoved(int fromPosition, int toPosition);

        void onRowSelected(T myViewHolder);

        void onRowClear(T myViewHolder);
    }

    @FunctionalInterface
    public interface StartDragListener<T extends RecyclerView.ViewHolder> {

        void requestDrag(T viewHolder);
    }
}
