/*
 * Lists waiter messages with sender name, text and a date without seconds, and tracks one selected
 * message. Each row is tagged with its message object rather than its position, so a click finds
 * the current index through indexOf. A click changes the selection and reaches the handler only
 * when a handler is set. setMessaggi refills the constructor's list, and removeSelected drops the
 * selected message.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.MessaggioCameriere;

import java.util.ArrayList;

public class MessaggiCamerieriAdapter extends RecyclerView.Adapter<MessaggiCamerieriAdapter.ViewHolder> implements View.OnClickListener {

    private final Context mContext;
    private final ArrayList<MessaggioCameriere> messaggi;
    /**
     * -1 means none is selected; getItemSelected then returns null.
     */
    private int selected;
    private final View.OnClickListener handler;

    public MessaggiCamerieriAdapter(Context mContext, ArrayList<MessaggioCameriere> messaggi, View.OnClickListener handler) {
        this.mContext = mContext;
        this.messaggi = messaggi;
        this.handler = handler;
        selected = -1;
    }

    public void setMessaggi(ArrayList<MessaggioCameriere> newMessaggi){
        messaggi.clear();
        messaggi.addAll(newMessaggi);
        notifyDataSetChanged();
    }

    public int getSelected() {
        return selected;
    }

    public MessaggioCameriere getItemSelected(){
        return getItem(selected);
    }

    @Override
    public int getItemCount() {
        return messaggi.size();
    }

    /**
     * Changes the list only. No notify call is made, so the row keeps its old text until it is
     * rebound.
     */
    public void updateItem(int index, MessaggioCameriere cameriere){
        if (index < messaggi.size() && index >= 0)
            messaggi.set(index,cameriere);
    }

    public MessaggioCameriere getItem(int position) {
        if (position >= 0 && position < messaggi.size())
            return messaggi.get(position);
        return null;
    }

    /**
     * selected keeps its value, so afterwards it points to the message that moved into that slot,
     * or past the end if the last message was removed.
     */
    public void removeSelected() {
        if (selected < messaggi.size() && selected >= 0) {
            messaggi.remove(selected);
            notifyItemRemoved(selected);
        }
    }

    public void setSelected(int selected) {
        int tempPosition = this.selected;
        this.selected = selected;
        notifyItemChanged(tempPosition);
        notifyItemChanged(this.selected);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_list_messaggi_cameriere, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final MessaggioCameriere item = getItem(position);
        if (item != null) {
            holder.cameriere.setText(item.getNominativo());
            holder.messaggio.setText(item.getMessage());
            holder.data.setText(DateController.getInstance(mContext).toCurrentPatternNoSec(item.getDate()));
            // The color is set on every bind, so recycled views don't keep a stale highlight.
            holder.ll.setBackgroundColor( mContext.getResources().getColor(position == selected ? R.color.selectRow : R.color.transparent));
            holder.ll.setOnClickListener(this);
            // Tagging the object keeps clicks correct after removeSelected, which notifies only
            // the removed row and leaves later rows with outdated positions.
            holder.ll.setTag(item);
        }
    }

    /**
     * indexOf returns the first message equal to the tagged one; if none is found, it returns -1
     * and the selection stays as it is.
     */
    private void selectedBy(MessaggioCameriere cameriere) {
        int index = messaggi.indexOf(cameriere);
        if (index >= 0)
            setSelected(index);
    }

    @Override
    public void onClick(View v) {
        if (handler != null) {
            selectedBy((MessaggioCameriere) v.getTag());
            handler.onClick(v);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView cameriere;
        private final AppCompatTextView messaggio;
        private final AppCompatTextView data;
        private final LinearLayout ll;

        public ViewHolder(View itemView) {
            super(itemView);
            cameriere = itemView.findViewById(R.id.cameriere);
            messaggio = itemView.findViewById(R.id.messaggio);
            data = itemView.findViewById(R.id.data);
            ll = itemView.findViewById(R.id.llnA);
        }
    }
}
