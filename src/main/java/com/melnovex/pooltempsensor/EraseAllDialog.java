/*
 * Builds a title-less confirmation dialog for erasing all, with a cancel button that only
 * dismisses and an erase button that forwards the dialog to a listener. Nothing is erased here,
 * and after confirming the dialog stays open until the listener dismisses it; the caller shows it
 * via getDialog().
 */
package com.melnovex.pooltempsensor;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class EraseAllDialog {
    private final Context context;
    private Dialog dialog;
    private Button eraseAllButton;
    private EraseAllListener listener;

    public interface EraseAllListener {
        void eraseAll(Dialog dialog);
    }

    public EraseAllDialog(Context context, EraseAllListener eraseAllListener) {
        this.context      = context;
        this.listener     = eraseAllListener;

        final View view = LayoutInflater.from(context).inflate(R.layout.are_you_sure_dialog, null);

        //  Create custom dialog object
        dialog = new Dialog(context);

        //  No title bar, custom layout with transparent background
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // Color 0 is fully transparent, so the window's default background is replaced and only
        // the layout shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        //  Cancel Button
        Button cancel = view.findViewById(R.id.cancel_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //  Erase All Button
        eraseAllButton = view.findViewById(R.id.erase_all_button);
        eraseAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hand the dialog to the callback.
                listener.eraseAll(dialog);
            }
        });
    }

    public Dialog getDialog() {
        return dialog;
    }
}
