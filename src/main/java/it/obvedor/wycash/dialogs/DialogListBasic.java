/*
 * Shows a caller-supplied RecyclerView adapter in a dialog with a title and an optional message.
 * onCreate sets the title, shows the message and a thin header only when a message is given, and
 * wires the close button. The list is then set up by loadPage, posted 100 ms later through a
 * Handler.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.dialogs.custom.BasicDialog;

import org.apache.commons.lang3.StringUtils;

public class DialogListBasic extends BasicDialog {
    private final RecyclerView.Adapter adapter;
    private final String title, message;
    private ImageButton btClose;
    private RecyclerView list;
    private LinearLayout llHeader;
    private AppCompatTextView txtTitle, txtMessagge;

    public DialogListBasic(Context context, String title, RecyclerView.Adapter adapter) {
        // Passing an empty message keeps the message and header hidden.
        this(context, title, adapter, "");
    }

    public DialogListBasic(Context context, String title, RecyclerView.Adapter adapter, String message) {
        super(context);
        this.adapter = adapter;
        this.title = title;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_basic_list);
        txtTitle.setText(title);
        txtMessagge.setVisibility(View.GONE);
        llHeader.setVisibility(View.GONE);
        // StringUtils.isEmpty is true for both null and "", so either hides the message.
        if (!StringUtils.isEmpty(message)) {
            txtMessagge.setText(message);
            txtMessagge.setVisibility(View.VISIBLE);
            // Height of 2 dp with weight 0 makes the header a thin bar above the message.
            llHeader.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    Utils.dpToPx(2),
                    0));
            llHeader.setVisibility(View.VISIBLE);
        }
        View.OnClickListener onClickListener = view -> dismiss();
        btClose.setOnClickListener(onClickListener);
        // The no-argument Handler posts to the current thread's looper, so loadPage runs on the UI
        // thread 100 ms after onCreate.
        new Handler().postDelayed(this::loadPage, 100);
    }

    @Override
    protected void bindView() {
        btClose = findViewById(R.id.btClose);
        list = findViewById(R.id.listView);
        txtTitle = findViewById(R.id.txtTitle);
        llHeader = findViewById(R.id.llHeader);
        txtMessagge = findViewById(R.id.txtMessage);
    }

    private void loadPage() {
        list.setLayoutManager(new LinearLayoutManager(getMContext(), LinearLayoutManager.VERTICAL, false));
        // Each call adds another decoration; loadPage is posted once per onCreate.
        list.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        list.setAdapter(adapter);
        list.requestFocus();
    }
}
