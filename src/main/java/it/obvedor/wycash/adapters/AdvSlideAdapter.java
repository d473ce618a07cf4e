/*
 * Shows advertising slides for a monitor as reorderable RecyclerView rows, each with an image, a
 * timeout value and buttons to delete the slide, lower or raise the timeout and drag the row. Each
 * button and the image carry the slide itself as tag and send clicks through onClick, which
 * records the slide's index as selected and then calls the outer handler, which tells the buttons
 * apart by the clicked view. Dragging starts from the move button through StartDragListener.
 * onRowMoved reorders the list as the row moves, and onRowClear writes each slide's new index into
 * its ordering. setSelected stores the index without redrawing any row.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.models.ItemAdvMonitor;
import it.obvedor.wycash.models.WycashModels;

import java.util.ArrayList;
import java.util.Collections;

public class AdvSlideAdapter  extends RecyclerView.Adapter<AdvSlideAdapter.ViewHolder> implements View.OnClickListener, ItemMoveCallback.ItemTouchHelperContract<AdvSlideAdapter.ViewHolder> {
    private final Context mContext;
    private final ArrayList<ItemAdvMonitor> advMonitors;
    /**
     * Index of the slide last clicked, -1 at first; no row is highlighted from it.
     */
    private int selected;
    private final ItemMoveCallback.StartDragListener<ViewHolder> dragListener;
    private final View.OnClickListener handler;
    private final FileManagerController fileManagerController;

    public AdvSlideAdapter(Context mContext, ArrayList<ItemAdvMonitor> mProductList, View.OnClickListener handler, ItemMoveCallback.StartDragListener<ViewHolder> dragListener) {
        this.mContext = mContext;
        this.advMonitors = mProductList;
        this.handler = handler;
        this.dragListener = dragListener;
        fileManagerController = FileManagerController.getInstance(mContext);
        selected = -1;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public int getSelected() {
        return selected;
    }

    public ItemAdvMonitor getSelectedItem(){
        return getItem(selected);
    }

    public void clear(){
        advMonitors.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return advMonitors.size();
    }

    public boolean isEmpty(){
        return advMonitors.isEmpty();
    }

    @Override
    public void onClick(View v) {
        // Finding the tagged slide with indexOf, rather than storing a position, keeps the index
        // right after drags, since notifyItemMoved does not rebind rows.
        setSelected(advMonitors.indexOf((ItemAdvMonitor) v.getTag()));
        handler.onClick(v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageButton btDelete, btMenoTime, btpiuTime, btSposta;
        private final AppCompatTextView lbTimeout ;
        private final ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView =itemView.findViewById(R.id.imageAdv);
            // When the wycash type value differs from 600, the image height is fixed at 135 dp.
            if (600 != WycashModels.wycashType()) {
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.height = Utils.dpToPx(135);
                imageView.setMinimumHeight(Utils.dpToPx(135));
            }
            btMenoTime = itemView.findViewById(R.id.btMenoTime);
            btpiuTime = itemView.findViewById(R.id.btpiuTime);
            lbTimeout = itemView.findViewById(R.id.lbTimeout);
            btSposta = itemView.findViewById(R.id.btSposta);
            btDelete = itemView.findViewById(R.id.btDelete);
        }
    }

    public void resetList(ArrayList<ItemAdvMonitor> newItems){
        advMonitors.clear();
        advMonitors.addAll(new ArrayList<>(newItems));
        notifyDataSetChanged();
    }

    public ItemAdvMonitor getItem(int pos){
        if(pos < 0 || pos >= advMonitors.size()) return null;
        return advMonitors.get(pos);
    }

    public ArrayList<ItemAdvMonitor> getAdvMonitors() {
        return advMonitors;
    }

    public void removeItem(int pos){
        if(pos < advMonitors.size() && pos >= 0)
            advMonitors.remove(advMonitors.get(pos));
        notifyDataSetChanged();
    }

    public void removeSelected(){
        removeItem(getSelected());
    }

    public void addItem(ItemAdvMonitor m){
        advMonitors.add(m);
        // Only the newly appended last position is announced.
        notifyItemInserted(advMonitors.size()-1);
    }

    public void addItems(ArrayList<ItemAdvMonitor> items){
        advMonitors.addAll(new ArrayList<>(items));
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_adv_layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ItemAdvMonitor a = getItem(position);

        if (a != null) {
            // Slides with no saved image show the default dish drawable instead of a bitmap.
            if(a.getSaveImage().isEmpty()){
                holder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_dish, null));
            }else{
                holder.imageView.setImageBitmap(a.getBitmap(fileManagerController, true));
            }
            holder.lbTimeout.setText(String.valueOf(a.getTimeOut()));
            
            holder.btDelete.setTag(a);
            holder.btDelete.setOnClickListener(AdvSlideAdapter.this);
            
            holder.btMenoTime.setTag(a);
            holder.btMenoTime.setOnClickListener(AdvSlideAdapter.this);
            
            holder.btpiuTime.setTag(a);
            holder.btpiuTime.setOnClickListener(AdvSlideAdapter.this);

            holder.imageView.setTag(a);
            holder.imageView.setOnClickListener(AdvSlideAdapter.this);

            holder.btSposta.setTag(a);
            // With a drag listener, pressing the move handle starts dragging this holder and every
            // touch on it is consumed; without a listener, touches pass through.
            holder.btSposta.setOnTouchListener((view, motionEvent) -> {
                if (dragListener != null) {
                    if (MotionEvent.ACTION_DOWN == motionEvent.getAction()) {
                        dragListener.requestDrag(holder);
                    }
                    return true;
                }
                return false;
            });
        }
    }

    @Override
    public void onRowMoved(int fromPosition, int toPosition) {
        // Adjacent swaps move the item one step at a time: moving 1 to 3 swaps (1,2) and then
        // (2,3), so the item lands at 3 and the former items 2 and 3 shift up to 1 and 2.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(advMonitors, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(advMonitors, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onRowSelected(ViewHolder myViewHolder) {
    }

    @Override
    public void onRowClear(ViewHolder myViewHolder) {
        // The ordering is rewritten as 0 to n-1 to match the current list order.
        for (int i = 0; i < advMonitors.size(); i++) {
            advMonitors.get(i).setOrdinamento(i);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
