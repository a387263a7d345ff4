/*
 * Shows a delete confirmation with delete and cancel buttons: delete notifies the registered
 * OnDeleteClickListener and then dismisses, while cancel only dismisses. The listener is read at
 * click time, so it may be set after the dialog is built but must be set before delete is pressed.
 */
package com.gardafen.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.gardafen.android.R;

public class DeleteDialog extends Dialog {

    public DeleteDialog(Context context) {
        super(context);
    }

    public DeleteDialog(Context context, int theme) {
        super(context, theme);
    }

    private OnDeleteClickListener mOnDeleteClickListener;

    public void setOnDeleteClickListener(
            OnDeleteClickListener onDeleteClickListener) {
        mOnDeleteClickListener = onDeleteClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_delete);

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the dialog spans the full width and its
        // height fits the content.
        getWindow().setLayout(-1, -2);
        
        Button btn_delete = (Button) findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(mBtnDeleteOnClickListener);
        
        Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(mBtnCancelOnClickListener);
        
    }

    public interface OnDeleteClickListener {
        void onDeleteClick();
    }

    private View.OnClickListener mBtnDeleteOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The listener is notified before dismiss, while the dialog is still showing.
            mOnDeleteClickListener.onDeleteClick();
            DeleteDialog.this.dismiss();
        }
    };

    private View.OnClickListener mBtnCancelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DeleteDialog.this.dismiss();
        }
    };

}
