/*
 * Builds a title-less rename dialog from a layout that shows a title and the current name, checks
 * the typed name and passes valid names to a callback. The constructor only builds the dialog; the
 * caller shows it through getDialog(). Cancel just dismisses it, while a valid name leaves the
 * dialog open and hands it to the listener, which decides when to dismiss it.
 */
package com.melnovex.pooltempsensor;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class ChangeNameDialog {
    private final Context context;
    private Dialog dialog;
    private Button   changeNameButton;
    private EditText newNameView;
    private ChangeNameListener listener;

    public interface ChangeNameListener {
        void changeName(String newName, Dialog dialog);
    }

    public ChangeNameDialog(Context context, String title, String oldName, ChangeNameListener changeNameListener) {
        this.context      = context;
        this.listener     = changeNameListener;

        // Inflated with a null parent because the view becomes the dialog's whole content.
        final View view = LayoutInflater.from(context).inflate(R.layout.change_name_dialog, null);

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(title);

        //  Create custom dialog object
        dialog = new Dialog(context);

        //  No title bar, custom layout with transparent background
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // A fully transparent color removes the window's default background so only the inflated
        // layout is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        //  Cancel Button
        Button cancel = view.findViewById(R.id.cancel_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //  Change Name Button
        changeNameButton = view.findViewById(R.id.change_name_button);
        changeNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read the entered name.
                String newName   = newNameView.getText().toString();

                boolean cancel = false;
                View focusView = null;


                // Check for a valid name.
                if (newName.length() == 0) {
                    newNameView.setError("You must enter a name");
                    focusView = newNameView;
                    cancel = true;
                } else if (newName.length() > 19) {
                    newNameView.setError("Names are limited to 19 chars");
                    focusView = newNameView;
                    cancel = true;
                }

                if (cancel) {
                    // There was an error; don't change the name or close the dialog.  Focus will appear on the field requiring input.
                    focusView.requestFocus();
                } else {
                    //  Hand the new name and the dialog to the callback.
                    listener.changeName(newName, dialog);
                }
            }
        });

        // Looked up after the click handler is registered, which works because the handler reads
        // this field only on a click, after the constructor has finished.
        newNameView = view.findViewById(R.id.new_name);

        TextView oldNameView = view.findViewById(R.id.tvOldName);
        oldNameView.setText(oldName);
    }

    public Dialog getDialog() {
        return dialog;
    }
}
