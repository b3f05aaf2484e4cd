/*
 * Transparent-themed dialog that shows a single loading image inside a vertical LinearLayout. One
 * constructor shows a static drawable and cannot be cancelled; the other plays an animated GIF
 * through Glide at a fixed square size, with cancelability chosen by the caller. Both centre the
 * window horizontally, clear the title and the cancel listener.
 */
package com.app.faithappsrilanka.spinnerprogres;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.faithappsrilanka.MyApplication;
import com.app.faithappsrilanka.R;
import com.bumptech.glide.Glide;

public class TransparentProgressDialog extends Dialog
{
    /**
     * Assigned only by the drawable constructor; it stays null when the GIF constructor is used.
     */
    ImageView iv;

    public TransparentProgressDialog(Context context, int resourceIdOfImage)
    {
        super(context, R.style.TransparentProgressDialog);
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();

        wmlp.gravity = Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(wmlp);
        setTitle(null);
        setCancelable(false);
        setOnCancelListener(null);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The image fills the width and wraps its height, and the same params size the wrapper
        // layout.
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        iv = new ImageView(context);
        iv.setImageResource(resourceIdOfImage);
        layout.addView(iv, lParams);
        addContentView(layout, lParams);
    }


    public TransparentProgressDialog(Context context, boolean isCancelable)
    {
        super(context, R.style.TransparentProgressDialog);

        // A null context is replaced by the application context for building views and loading the
        // GIF below.
        if (context == null) context = MyApplication.getInstance().getApplicationContext();

        WindowManager.LayoutParams wmlp = getWindow().getAttributes();

        wmlp.gravity = Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(wmlp);
        setTitle(null);
        setCancelable(isCancelable);
        setOnCancelListener(null);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Both sides come from the _100sdp dimension, giving a square GIF view and wrapper.
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                context.getResources().getDimensionPixelSize(R.dimen._100sdp),
                context.getResources().getDimensionPixelSize(R.dimen._100sdp));
        ImageView gifView = new ImageView(context);
        Glide.with(context).asGif().load(R.raw.loading_round).into(gifView);
        layout.addView(gifView, lParams);
        addContentView(layout, lParams);
    }

    /**
     * Adds nothing to Dialog.show; it only delegates.
     */
    @Override
    public void show()
    {
        super.show();
    }
}
