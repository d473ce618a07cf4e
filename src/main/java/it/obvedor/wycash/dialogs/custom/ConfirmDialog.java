/*
 * Confirmation dialog with a title, a plain or styled message, an optional icon or close icon, up
 * to three buttons and an optional notice line. Setters store values in fields and also push them
 * to the views once bindView has run. onCreate copies the stored values into the inflated layout,
 * so buttons and the icon must be configured before the first show. Every click goes through
 * onClick, which finds the button by tag, runs that button's listener and then dismisses.
 */
package it.obvedor.wycash.dialogs.custom;

import android.content.Context;
import android.os.Bundle;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.GravityCompat;

import it.obvedor.wycash.R;
import it.obvedor.wycash.utils.DebugLogger;

public class ConfirmDialog extends BasicDialog implements  View.OnClickListener  {

    private String title;
    private String subtitle;
    private AppCompatTextView txtTitle;
    private AppCompatTextView txtSubtitle;
    private ImageView imageView;
    private AppCompatButton btCancel,btPositive,btNegative;
    private View.OnClickListener cancelListner, positiveListner, negativeListner;
    private boolean closeButton;
    private int idImage;
    private LinearLayout linearButton,secondLlButton;
    private Spanned spanSubTitle;
    private AppCompatTextView  txtInformativa;
    private String informativa;

    /**
     * Resolves both string resources now through the given context; -1 means no icon.
     */
    public ConfirmDialog(Context context,@StringRes int title,@StringRes int subtitle) {
        this (context,context.getResources().getString(title),context.getResources().getString(subtitle),-1);
    }

    public ConfirmDialog(Context context, String title) {
        this (context,title,"",-1);
    }

    public ConfirmDialog(Context context, String title, String subtitle) {
        this(context,title,subtitle,-1);
    }

    /**
     * Main constructor for a plain-text message; it clears the styled message so onCreate takes
     * the String branch.
     */
    public ConfirmDialog(Context context, String title, String subtitle,int idImage, boolean closeButton) {
        super(context);
        this.title = title;
        this.subtitle = subtitle;
        this.idImage = idImage;
        this.closeButton = closeButton;
        spanSubTitle = null;
    }

    /**
     * The plain subtitle is set to null so that onCreate falls through to the Spanned message.
     */
    public ConfirmDialog(Context context, String title, Spanned subtitle,int idImage, boolean closeButton) {
        super(context);
        this.title = title;
        this.subtitle = null;
        this.idImage = idImage;
        this.closeButton = closeButton;
        spanSubTitle = subtitle;
    }

    public ConfirmDialog(Context context, String title, Spanned subtitle) {
        this(context,title,subtitle,-1,false);
    }

    public ConfirmDialog(Context context, String title, String subtitle, int idImage) {
        this(context,title,subtitle,idImage,false);
    }

    public ConfirmDialog(Context context, String title, String subtitle, boolean closeButton) {
       this(context,title,subtitle,-1,closeButton);
    }

    /**
     * Title and message start null and idImage starts at 0 rather than -1. onCreate therefore
     * passes 0 to setImageResource instead of hiding the image, unless the setters are used before
     * showing.
     */
    public ConfirmDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void bindView() {
        txtTitle =findViewById(R.id.titleDialog);
        txtSubtitle = findViewById(R.id.textMessage);
        linearButton = findViewById(R.id.linearButton);
        imageView = findViewById(R.id.ic_image);
        txtInformativa = findViewById(R.id.txtInformativa);
        imageView = findViewById(R.id.ic_image);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout variant of onCreate inflates and calls bindView, so the view fields are set
        // from here on.
        super.onCreate(savedInstanceState,R.layout.dialog_confirm);
        txtTitle.setText(title);
        // A plain String subtitle takes precedence over a Spanned one; if both are null, the
        // layout's own text stays.
        if (subtitle != null)
            txtSubtitle.setText(subtitle);
        else if(spanSubTitle != null)
            txtSubtitle.setText(spanSubTitle);

        // With the close flag set, the close drawable takes the icon slot and idImage is ignored;
        // otherwise -1 hides the image.
        if(!closeButton) {
            if(idImage != -1)
                imageView.setImageResource(idImage);
            else imageView.setVisibility(View.GONE);
        }
        else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setBackground(getResources().getDrawable(R.drawable.selector_d_close, null));
            imageView.setClickable(true);
            imageView.setOnClickListener(this);
        }

        // Buttons are added in the order cancel, negative, positive. A button not configured by
        // this point is never added.
        if(btCancel!= null)
            linearButton.addView(btCancel);

        if(btNegative != null) {
            // The wrapper has weight 1 and keeps the negative button at its start. It absorbs
            // spare width in the row and pushes the positive button to the end.
            secondLlButton = new LinearLayout(getMContext());
            secondLlButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            secondLlButton.setGravity(GravityCompat.START);
            secondLlButton.addView(btNegative);
            linearButton.addView(secondLlButton);
        }

        if(btPositive != null)
            linearButton.addView(btPositive);

        // Hidden by default and shown only for a non-empty notice.
        txtInformativa.setVisibility(View.GONE);
        if(informativa != null && !informativa.isEmpty()) {
            txtInformativa.setVisibility(View.VISIBLE);
            txtInformativa.setText(informativa);
        }
    }

    /**
     * Builds the button at once from getMContext, so it works before onCreate. A second call
     * replaces the stored button and listener, and only the button present when onCreate runs is
     * shown. onClick matches on the tag set here.
     */
    public void setPositiveButton(String title, View.OnClickListener listener, @DrawableRes int res){
        positiveListner = listener;
        btPositive = new AppCompatButton(getMContext());
        btPositive.setTag("POSITIVE");
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
        lp.setMargins(5, 5, 5, 5);
        lp.gravity = Gravity.CENTER;
        btPositive.setPadding(10,0,10,0);
        btPositive.setTextColor(getResources().getColor(R.color.WhiteSmoke));
        btPositive.setBackground(getResources().getDrawable(res, null));
        btPositive.setLayoutParams(lp);
        btPositive.setOnClickListener(this);
        btPositive.setText(title);
        btPositive.setVisibility(View.VISIBLE);
    }

    public void setPositiveButton(String title,View.OnClickListener listener){
        setPositiveButton(title,listener,R.drawable.selector_primary_button);
    }

    public void setPositiveButton(@StringRes int title,View.OnClickListener listener){
        setPositiveButton(getString(title),listener,R.drawable.selector_primary_button);
    }

    /**
     * Same construction as the positive button, with its own tag and the secondary style by
     * default.
     */
    public void setNegativeButton(String title, View.OnClickListener listener, @DrawableRes int res){
        negativeListner = listener;
        btNegative = new AppCompatButton(getMContext());
        btNegative.setTag("NEGATIVE");
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
        lp.setMargins(5, 5, 5, 5);
        lp.gravity = Gravity.CENTER;
        btNegative.setPadding(10,0,10,0);
        btNegative.setBackground(getResources().getDrawable(res, null));
        btNegative.setLayoutParams(lp);
        btNegative.setOnClickListener(this);
        btNegative.setTextColor(getResources().getColor(R.color.WhiteSmoke));
        btNegative.setText(title);
        btNegative.setVisibility(View.VISIBLE);
    }

    public void setNegativeButton(String title,View.OnClickListener listener){
        setNegativeButton(title,listener,R.drawable.selector_secondary_button);
    }

    public void setNegativeButton(@StringRes int title,View.OnClickListener listener){
        setNegativeButton(getString(title),listener);
    }


    /**
     * By default it shares the secondary style with the negative button, but it is added first and
     * checked first in onClick.
     */
    public void setCancelButton(String title, View.OnClickListener listener, @DrawableRes int res){
        cancelListner = listener;
        btCancel = new AppCompatButton(getMContext());
        btCancel.setTag("CANCEL");
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
        lp.setMargins(5, 5, 5, 5);
        lp.gravity = Gravity.CENTER;
        btCancel.setPadding(10,0,10,0);
        btCancel.setBackground(getResources().getDrawable(res, null));
        btCancel.setLayoutParams(lp);
        btCancel.setTextColor(getResources().getColor(R.color.WhiteSmoke));
        btCancel.setOnClickListener(this);
        btCancel.setText(title);
        btCancel.setVisibility(View.VISIBLE);
    }

    public void setCancelButton(String title,View.OnClickListener listener){
        setCancelButton(title,listener,R.drawable.selector_secondary_button);
    }

    public void setCancelButton(@StringRes int title,View.OnClickListener listener){
        setCancelButton(getString(title),listener);
    }

    /**
     * Works before or after inflation: onCreate reads the flag, and the image is updated now if it
     * is already bound.
     */
    public void setCloseButton(){
        closeButton = true;
        if(imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setBackground(getResources().getDrawable(R.drawable.selector_d_close, null));
            imageView.setClickable(true);
            imageView.setOnClickListener(this);
        }
    }

    public void setTitle(String title) {
        this.title = title;
        if(txtTitle != null)
            txtTitle.setText(title);
    }

    /**
     * Same visibility rule as onCreate: a null or empty notice hides the line.
     */
    public void setInformativa(String informativa) {
        this.informativa = informativa;

        if(txtInformativa != null) {
            txtInformativa.setVisibility(View.GONE);
            if(informativa != null && !informativa.isEmpty()) {
                txtInformativa.setVisibility(View.VISIBLE);
                txtInformativa.setText(informativa);
            }

        }
    }

    @Override
    public void setTitle(int idRes) {
        setTitle(getString(idRes));
    }

    /**
     * A String set here makes onCreate prefer it over a Spanned message given to the constructor.
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        if(txtSubtitle != null)
            txtSubtitle.setText(subtitle);
    }

    public void setSubtitle(int idRes) {
        setSubtitle(getString(idRes));
    }

    /**
     * Only stored. It takes effect if onCreate has not run yet and the close icon is off.
     */
    public void setIcon(int id) {
        idImage = id;
    }

    @Override
    public void onClick(View v) {
        // Each button carries a distinct tag. The close icon has no tag, so it matches none and
        // only dismisses. Cancel is checked first, and a button without a listener also just
        // dismisses.
        if(btCancel != null && btCancel.getTag().equals(v.getTag()) && cancelListner != null)
            cancelListner.onClick(v);
        else if(btNegative != null && btNegative.getTag().equals(v.getTag()) && negativeListner != null)
            negativeListner.onClick(v);
        else if(btPositive != null && btPositive.getTag().equals(v.getTag()) && positiveListner != null)
            positiveListner.onClick(v);
        // Runs after the listener on every click, so listeners see the dialog still showing.
        dismiss();
    }

    @Override
    public void show() {
        try { super.show(); } catch (Exception e){ DebugLogger.getInstance().writeException(e);}
    }

    @Override
    public void dismiss() {
        // super is BasicDialog.dismiss, so failures are still logged there.
        super.dismiss();
    }
}
