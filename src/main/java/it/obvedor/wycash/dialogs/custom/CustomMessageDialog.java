/*
 * Read-only help dialog whose body is HTML chosen by TypeMessage and rendered in a WebView, with a
 * title and a close button. loadMessage also sets the title, so it must run after bindView, and
 * onCreate keeps that order.
 */
package it.obvedor.wycash.dialogs.custom;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import it.obvedor.wycash.R;

public class CustomMessageDialog extends BasicDialog{

    private WebView webView;
    private AppCompatTextView txtTitle;
    private final TypeMessage typeMessage;

    public CustomMessageDialog(@NonNull Context context, TypeMessage typeMessage) {
        super(context);
        this.typeMessage = typeMessage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.layout.dialog_custom_message);
        // The markup is loaded as UTF-8 HTML with no base URL, so the page has no origin for
        // relative links. The scroll bar is hidden just after.
        webView.loadDataWithBaseURL(null, loadMessage(), "text/html", "utf-8", null);
        webView.setVerticalScrollBarEnabled(false);
    }

    @Override
    protected void bindView() {
        webView = findViewById(R.id.webView);
        txtTitle = findViewById(R.id.txtTitle);
        findViewById(R.id.btClose).setOnClickListener(v->dismiss());
    }

    /**
     * Wraps the selected section in a fixed html/body shell with black-on-white left-aligned text.
     * A type without a case gives an empty body and keeps the layout's title.
     */
    private String loadMessage() {
        StringBuilder message = new StringBuilder();
        message.append("<html><head></head><body style=\"text-align:left;color:black;background-color:white;font-size:14\">");
        switch (typeMessage) {
            // Sets the PLU configuration title, then lists for each scale type the PLU code
            // length, any leading digit, and an example code.
            case PLUBILANCIA:
                txtTitle.setText("Configurazione PLU");
                message.append("<h2>HELMAC</h2>")
                    .append("<p>&emsp;&emsp;Stringa impostazione bilancia : </p>")
                    .append("<p>&emsp;&emsp;7N02A04X0101024q06Z06J06T06</p>")
                    .append("<br style=\"line-height:0px;\">")
                    .append("<p>&emsp;&emsp;Codice PLU composto da 4 cifre </p>")
                    .append("<p>&emsp;&emsp;Esempio 0167</p>")
                    .append("<br style=\"line-height:5px;\">")
                    .append("<h2>DIGI</h2>")
                    .append("<p>&emsp;&emsp;Codice PLU composto da 7 cifre che inizia con 2</p>")
                    .append("<p>&emsp;&emsp;Esempio 2048746</p>")
                    .append("<h2>BIZERBA</h2>")
                    .append("<p>&emsp;&emsp;Codice PLU composto da 7 cifre che inizia con 2</p>")
                    .append("<p>&emsp;&emsp;Esempio 2001287</p>")
                    .append("<h2>DIBAL</h2>")
                    .append("<p>&emsp;&emsp;Codice PLU composto da 6 cifre</p>")
                    .append("<p>&emsp;&emsp;Esempio 101004</p>");
                break;
        }
        message.append("</body></html>");
        return message.toString();
    }

    /**
     * Each constant selects one case in loadMessage.
     */
    public enum TypeMessage {
        PLUBILANCIA
    }
}
