/*
 * Wraps an AlertDialog built from a custom view with an optional OK button, and provides ready
 * subclasses for a plain custom view, a one-button info message, a two-button confirmation and a
 * progress layout. Constructors that take a view or a layout build the dialog at once. The
 * context-only constructor defers building so that InfoDialog and ConfirmationDialog can inflate
 * their layout and wire its buttons before calling setView. setTitle, setCancelable and show
 * return the instance so calls can be chained.
 */
package com.lormevel.pribadiku.ui.uihelper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lormevel.pribadiku.R;

/**
 * Base for app dialogs; alertDialog exists only after buildDialog runs, directly or through
 * setView.
 */
public abstract class DialogHelper {

    private android.app.AlertDialog alertDialog;

    /**
     * The builder is only used inside buildDialog; the created dialog is what the other methods
     * act on.
     */
    private android.app.AlertDialog.Builder dialog;

    private Context context;

    /**
     * Leaves alertDialog null; subclasses using this constructor must call setView before
     * setTitle, setCancelable or show.
     */
    DialogHelper(Context context) {
        this.context = context;
    }

    /**
     * Each call builds a new AlertDialog and replaces the stored reference.
     */
    void setView(View view) {
        buildDialog(view, null);
    }

    DialogHelper(Context context, int layout) {
        // The layout is inflated with no parent, so the view is attached only when the dialog sets
        // it.
        this(context, LayoutInflater.from(context).inflate(layout, null, false));
    }

    DialogHelper(Context context, View view) {
        this.context = context;
        setView(view);
    }

    public DialogHelper(Context context, View view, android.content.DialogInterface.OnClickListener onClickOK) {
        this.context = context;
        buildDialog(view, onClickOK);
    }

    void buildDialog(View view, android.content.DialogInterface.OnClickListener onClickOK) {
        dialog = new AlertDialog.Builder(context);
        dialog.setView(view);
        // New dialogs start cancelable; setCancelable can change this after building.
        dialog.setCancelable(true);

        // Without a listener the dialog has no built-in button, so closing it relies on the view's
        // own buttons, cancelling, or dismiss().
        if (onClickOK != null)
            dialog.setPositiveButton("OK", onClickOK);

        alertDialog = dialog.create();
    }

    public void dismiss() {
        // Safe to call before the dialog is built or while it is hidden; it then does nothing.
        if (alertDialog != null && alertDialog.isShowing())
            alertDialog.dismiss();
    }

    public boolean isShowing() {
        return alertDialog != null && alertDialog.isShowing();
    }

    public DialogHelper setCancelable(boolean cancelable) {
        alertDialog.setCancelable(cancelable);
        return this;
    }

    public DialogHelper setTitle(String title) {
        alertDialog.setTitle(title);
        return this;
    }

    public DialogHelper show() {
        alertDialog.show();
        return this;
    }

    public interface DialogListener {
        void onPositiveListener();
    }

    public static class CustomDialog extends DialogHelper {

        public CustomDialog(Context context, View view) {
            super(context, view);
        }

        public CustomDialog(Context context, View view, DialogInterface.OnClickListener onClickOK) {
            super(context, view, onClickOK);
        }
    }

    public static class InfoDialog extends DialogHelper implements View.OnClickListener {

        private final TextView tvInfo;

        private DialogListener dialogListener;

        public InfoDialog(Context context, DialogListener dialogListener) {
            super(context);

            this.dialogListener = dialogListener;

            LayoutInflater li = LayoutInflater.from(context);
            View view = li.inflate(R.layout.dialog_info, null, false);

            tvInfo = view.findViewById(R.id.tv_dialog_info_message);

            Button button;
            button = view.findViewById(R.id.btn_dialog_info_ok);

            button.setOnClickListener(this);

            setView(view);
        }

        /**
         * Overridden only to return InfoDialog, so chained calls keep the subtype and can reach
         * show(String).
         */
        @Override
        public InfoDialog setTitle(String title) {
            super.setTitle(title);
            return this;
        }

        @Override
        public InfoDialog setCancelable(boolean cancelable) {
            super.setCancelable(cancelable);
            return this;
        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btn_dialog_info_ok:
                    // The dialog is dismissed before the listener runs.
                    dismiss();
                    if (dialogListener != null)
                        dialogListener.onPositiveListener();
                    break;
            }
        }

        /**
         * The message is set before showing, so the dialog never appears with stale text.
         */
        public InfoDialog show(String info) {
            tvInfo.setText(info);
            super.show();
            return this;
        }
    }

    public static class ConfirmationDialog extends DialogHelper implements View.OnClickListener {

        private final TextView tvInfo;

        private final Button btnOK, btnCancel;

        private DialogListener dialogListener;

        public ConfirmationDialog(Context context, DialogListener dialogListener) {
            super(context);

            this.dialogListener = dialogListener;

            LayoutInflater li = LayoutInflater.from(context);
            View view = li.inflate(R.layout.dialog_confirmation, null, false);

            tvInfo = view.findViewById(R.id.tv_dialog_confirm_message);

            btnOK = view.findViewById(R.id.btn_dialog_confirm_ok);
            // Button labels are shown exactly as passed to show rather than in capitals.
            btnOK.setAllCaps(false);
            btnOK.setOnClickListener(this);

            btnCancel = view.findViewById(R.id.btn_dialog_confirm_cancel);
            btnCancel.setAllCaps(false);
            btnCancel.setOnClickListener(this);

            setView(view);
        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                // With no break this case falls through to the cancel case, so OK calls the
                // listener and then also dismisses.
                case R.id.btn_dialog_confirm_ok:
                    if (dialogListener != null)
                        dialogListener.onPositiveListener();
                case R.id.btn_dialog_confirm_cancel:
                    dismiss();
                    break;
            }
        }

        public ConfirmationDialog show(String title, String info, String textBtnNegative, String textBtnPositive) {
            // Uses the base setTitle, which needs setView to have run in the constructor.
            setTitle(title);
            tvInfo.setText(info);
            btnCancel.setText(textBtnNegative);
            btnOK.setText(textBtnPositive);
            super.show();
            return this;
        }
    }

    public static class WaitDialog extends DialogHelper {

        public WaitDialog(Context context) {
            // Built from the progress layout with no OK button; it stays cancelable unless
            // setCancelable(false) is called.
            super(context, R.layout.dialog_progress);

        }
    }
}
