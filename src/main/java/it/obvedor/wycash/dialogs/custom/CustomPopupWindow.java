/*
 * Shows a popup window with a title bar coloured by a DialogType, a message, an optional image
 * loaded from the web, a close button and an optional auto-dismiss timer. Every constructor
 * assigns the fields and then builds the content view at once. As a result the timer, the click
 * hooks and the close-button visibility are all fixed during construction, from the values held at
 * that point. setCustom binds and styles the inflated layout, and onClick serves both the close
 * button and the main layout. updateStrMessage and updatePopUp change the texts and style of the
 * view that is already built.
 */
package it.obvedor.wycash.dialogs.custom;

import android.content.Context;
import android.net.http.SslError;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatTextView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.evalue.DialogType;

public class CustomPopupWindow extends PopupWindow implements OnClickListener {
	private LinearLayout llWebView;
	private ImageButton buttonClose;
	private LinearLayout mainLayout, llTitle;
	private AppCompatTextView title;
	private AppCompatTextView message;
	private String strTitle;
	private String strMessage;
	private final String strImage;
	private OnClickListener layoutClickListner;
	private WebView webImage;
	private ImageView imageAlert;
	/**
	 * Auto-dismiss delay in milliseconds, handed to postDelayed; zero turns the timer off.
	 */
	private final int time;
	/**
	 * Created with no Looper argument, so the constructor has to run on a thread that has one,
	 * normally the main thread.
	 */
	private final Handler handler;
	private final Context mContext;
	/**
	 * Read only inside setCustom.
	 */
	private boolean removeClose;
	private DialogType style;

	public CustomPopupWindow(Context context, String title, String message, int time) {
		super(context);
		this.mContext = context;
		this.strTitle = title;
		this.strMessage = message;
		this.handler = new Handler();
		this.layoutClickListner = null;
		this.strImage = null;
		this.time = time;
		this.style = DialogType.INFO;
		setContentView(setCustom());

	}

	public CustomPopupWindow(Context context, String title, String message, int time, DialogType style) {
		super(context);
		this.mContext = context;
		this.strTitle = title;
		this.strMessage = message;
		this.handler = new Handler();
		this.layoutClickListner = null;
		this.strImage = null;
		this.time = time;
		this.style = style;
		// Only this constructor and the one taking both an image and a style use the progress
		// layout for PROGRESS. The other constructors that take a style always use the standard
		// layout.
		View content = style == DialogType.PROGRESS? setCustomProgress() : setCustom();
		setContentView(content);
	}
	public CustomPopupWindow(Context context, String strTitle, String strMessage, int time, String strImage) {
		super(context);
		this.mContext = context;
		this.strTitle = strTitle;
		this.strMessage = strMessage;
		this.handler = new Handler();
		this.layoutClickListner = null;
		this.strImage = strImage;
		this.time = time;
		this.style = DialogType.INFO;
		setContentView(setCustom());
	}

	public CustomPopupWindow(Context context, String strTitle, String strMessage, int time, String strImage, DialogType style) {
		super(context);
		this.mContext = context;
		this.strTitle = strTitle;
		this.strMessage = strMessage;
		this.handler = new Handler();
		this.layoutClickListner = null;
		this.strImage = strImage;
		this.time = time;
		this.style = style;
		View content = style == DialogType.PROGRESS? setCustomProgress() : setCustom();
		setContentView(content);
	}


	public CustomPopupWindow(Context context, String strTitle, String strMessage, int time, OnClickListener listener) {
		super(context);
		this.mContext = context;
		this.strTitle = strTitle;
		this.strMessage = strMessage;
		this.handler = new Handler();
		this.layoutClickListner = listener;
		this.strImage = null;
		this.time = time;
		this.style = DialogType.INFO;
		setContentView(setCustom());
	}

	public CustomPopupWindow(Context context, String strTitle, String strMessage, int time, OnClickListener listener, DialogType style) {
		super(context);
		this.mContext = context;
		this.strTitle = strTitle;
		this.strMessage = strMessage;
		this.handler = new Handler();
		this.layoutClickListner = listener;
		this.strImage = null;
		this.time = time;
		this.style = style;
		setContentView(setCustom());
	}

	public CustomPopupWindow(Context context, String strTitle, String strMessage, int time, OnClickListener listener, String strImage) {
		super(context);
		this.mContext = context;
		this.strTitle = strTitle;
		this.strMessage = strMessage;
		this.handler = new Handler();
		this.layoutClickListner = listener;
		this.strImage = strImage;
		this.time = time;
		this.style = DialogType.INFO;
		setContentView(setCustom());
	}

	public CustomPopupWindow(Context context, String strTitle, String strMessage, int time, OnClickListener listener, String strImage, DialogType style) {
		super(context);
		this.mContext = context;
		this.strTitle = strTitle;
		this.strMessage = strMessage;
		this.handler = new Handler();
		this.layoutClickListner = listener;
		this.strImage = strImage;
		this.time = time;
		this.style = style;
		setContentView(setCustom());
	}

	/**
	 * Each call inflates a fresh progress layout, rebinds every view field to it, and posts
	 * another timer if time is non-zero.
	 */
	public View setCustomProgress() {
		LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return setCustom(inflater.inflate(R.layout.custom_popup_window_progress, null));
	}

	private View setCustom() {
		LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return setCustom(inflater.inflate(R.layout.custom_popup_window, null));
	}

	/**
	 * Both layouts go through this same binding. buttonClose is used at once, so a layout without
	 * R.id.close fails here with a NullPointerException.
	 */
	private View setCustom(View customPopupWindow) {
		mainLayout = customPopupWindow.findViewById(R.id.rl_custom_layout);
		llTitle = customPopupWindow.findViewById(R.id.llTitle);

		title = customPopupWindow.findViewById(R.id.title);
		message = customPopupWindow.findViewById(R.id.tv);
		buttonClose = customPopupWindow.findViewById(R.id.close);
		buttonClose.setOnClickListener(this);
		webImage = customPopupWindow.findViewById(R.id.webImage);
		imageAlert = customPopupWindow.findViewById(R.id.imageAlert);
		llWebView = customPopupWindow.findViewById(R.id.llWebView);

		if (this.strTitle != null) {
			this.title.setText(this.strTitle);
		}
		if (this.strMessage != null) {
			this.message.setText(this.strMessage);
		}

		// A non-empty strImage is loaded as a URL into the WebView; otherwise both the WebView and
		// its wrapper are hidden.
		if (this.strImage != null && !this.strImage.isEmpty()) {
			webImage.setWebViewClient(new WebViewClient() {
				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler hander, SslError error) {
					hander.cancel(); // Refuse invalid SSL certificates
				}
			});
			// Wide viewport together with overview mode makes the page zoom out to fit the WebView
			// width.
			webImage.getSettings().setUseWideViewPort(true);
			webImage.getSettings().setLoadWithOverviewMode(true);
			webImage.loadUrl(this.strImage);
		} else {
			this.llWebView.setVisibility(View.GONE);
			this.webImage.setVisibility(View.GONE);
		}


		// The layout is clickable only when a listener was given at construction. Setting one
		// later through setonClickListenerLayout does not attach this hook.
		if (this.layoutClickListner != null) {
			this.mainLayout.setOnClickListener(this);
		}

		Runnable r = () -> {
			if (isShowing()) {
				this.dismiss();
			}
		};

		// The countdown starts at construction, not when the popup is shown. For example, with
		// time 3000 and the popup shown 1 s later, it stays visible for about 2 s. If the popup is
		// not showing when the runnable fires, nothing happens.
		if (this.time != 0) {
			handler.postDelayed(r, this.time);
		}

		// PROGRESS and any other value not listed keep the layout's own icon and title background.
		switch (this.style) {
			case ERROR:
				this.imageAlert.setImageResource(R.drawable.ic_dialog_error);
				this.llTitle.setBackground(this.mContext.getResources().getDrawable(R.drawable.groundialog_error, null));
				break;
			case INFO:
				this.imageAlert.setVisibility(View.GONE);
				this.llTitle.setBackground(this.mContext.getResources().getDrawable(R.drawable.groundialog_info, null));
				break;
			case SUCCESS:
				this.imageAlert.setImageResource(R.drawable.ic_dialog_ok);
				this.llTitle.setBackground(this.mContext.getResources().getDrawable(R.drawable.groundialog_success, null));
				break;
			case WARNING:
				this.imageAlert.setImageResource(R.drawable.ic_dialog_error);
				this.llTitle.setBackground(this.mContext.getResources().getDrawable(R.drawable.groundialog_warning, null));
				break;
			default:
				break;
		}
		if (removeClose)
			buttonClose.setVisibility(View.GONE);
		return customPopupWindow;
	}

	/**
	 * Affects only a layout built after this call, such as one from setCustomProgress; the
	 * constructors have already run setCustom with the default false.
	 */
	public void setRemoveClose(boolean removeClose) {
		this.removeClose = removeClose;
	}

	public void onClick(View v) {

			// The close button and the main layout share this handler. Only a click on the layout
			// reaches the caller's listener, and either click dismisses the popup.
			if (v.getId() == R.id.rl_custom_layout) {
				if (this.layoutClickListner != null) {
					this.layoutClickListner.onClick(v);
				}
			}
			this.dismiss();
	}

	public String getStrMessage() {
		return strMessage;
	}

	public void setonClickListenerLayout(OnClickListener layoutClickListner) {
		this.layoutClickListner = layoutClickListner;
	}

	/**
	 * A null message is ignored and leaves the stored text unchanged.
	 */
	public void updateStrMessage(CharSequence message) {
		if (message != null) {
			this.strMessage = message.toString();
			if (this.message != null) {
				this.message.setText(strMessage);
			}
		}
	}

	/**
	 * Update your custom popup title, message and style
	 *
	 * @param title
	 * @param message
	 * @param da
	 */
	public void updatePopUp(CharSequence title, CharSequence message, DialogType da) {
		// Title and message must be non-null, because toString is called on them directly.
		this.style = da;
		this.strMessage = message.toString();
		this.strTitle = title.toString();
		this.title.setText(strTitle);
		this.message.setText(strMessage);
		// The icon is made visible first, so a popup that was hidden as INFO earlier can show it
		// again; the default branch hides it once more.
		this.imageAlert.setVisibility(View.VISIBLE);
		switch (this.style) {
			case ERROR:
				this.imageAlert.setImageResource(R.drawable.ic_dialog_error);
				this.llTitle.setBackground(this.mContext.getResources().getDrawable(R.drawable.groundialog_error, null));
				break;
			case WARNING:
				this.imageAlert.setImageResource(R.drawable.ic_dialog_error);
				this.llTitle.setBackground(this.mContext.getResources().getDrawable(R.drawable.groundialog_warning, null));
				break;
			case SUCCESS:
				this.imageAlert.setImageResource(R.drawable.ic_dialog_ok);
				this.llTitle.setBackground(this.mContext.getResources().getDrawable(R.drawable.groundialog_success, null));
				break;
			// Unlike setCustom, the default branch here also covers PROGRESS and any other value,
			// giving them the info look.
			default:
				this.imageAlert.setVisibility(View.GONE);
				this.llTitle.setBackground(this.mContext.getResources().getDrawable(R.drawable.groundialog_info, null));
				break;

		}

	}
}
