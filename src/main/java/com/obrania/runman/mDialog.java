/*
 * A modal AlertDialog for entering a name, with a custom title and an input layout. Confirm sends
 * non-empty text to the listener and then dismisses. The Back key and touches outside leave it
 * open, so Confirm is the only way to close it shown here.
 */
package com.obrania.runman;

import android.app.AlertDialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class mDialog extends AlertDialog {

    protected Context mContext;
    protected LayoutInflater layoutInflater;
    protected mDialogListener listener;

    EditText      inputName;

    public mDialog(Context context) {
        super(context);
        mContext = context;

        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout titleLayout = (LinearLayout) layoutInflater.inflate(R.layout.dialog_title, null);
        setCustomTitle(titleLayout);

        LinearLayout nameLayout = (LinearLayout) layoutInflater.inflate(R.layout.dialog_name, null);
        // Zero spacing lets the inflated layout fill the dialog's content area.
        setView(nameLayout, 0, 0, 0, 0);

        inputName = nameLayout.findViewById(R.id.dialog_input);

        Button btConfirm = nameLayout.findViewById(R.id.btConfirm);
        btConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Empty input leaves the dialog open. Whitespace-only text such as " " is not
                // equal to "" and is accepted.
                if("".equals(inputName.getText().toString()))
                    return;

                // With no listener set, the name is dropped but the dialog still closes.
                if (listener != null)
                    listener.onConfirmClick(inputName.getText().toString());

                CloseDialog();
            }
        });

        setCanceledOnTouchOutside(false);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consuming Back keeps the dialog from being dismissed that way.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    public void CloseDialog() {
        dismiss();
    }

    public void setListener(mDialogListener listener) {
        this.listener = listener;
    }
}
