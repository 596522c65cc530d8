/*
 * Wraps an Android AlertDialog so the app's dialogs share one build-and-show path. Each subclass
 * inflates its own layout and wires its buttons, then hands the view to createDialog, which builds
 * the AlertDialog that show, setTitle, setCancelable and dismiss act on. The constructors that
 * take a view or a layout id build the dialog at once. The context-only constructor leaves it
 * unbuilt so a subclass can finish its view first. Subclass button handlers report back through
 * DialogListener and close the dialog themselves.
 */
package com.lormevel.pribadiku.uihelper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lormevel.pribadiku.R;

public abstract class DialogHelper {

    /**
     * Holds a view built by the caller; passing a click listener adds an "OK" positive button, and
     * passing none leaves the view's own controls as its only buttons.
     */
    public static class CustomDialog extends DialogHelper {

        public CustomDialog(Context context, View view, DialogInterface.OnClickListener onClickListener) {

            super(context, view, onClickListener);

        }

        public CustomDialog(Context context, View view) {

            super(context, view);

        }

    }

    /**
     * Two-button dialog whose texts are filled on each call to show, so one instance can be reused
     * with different wording.
     */
    public static class ConfirmationDialog extends DialogHelper implements View.OnClickListener {

        private DialogListener dialogListener;

        private final TextView tvInfo;
        private final Button btnOK, btnCancel;

        public ConfirmationDialog(Context context, DialogListener dialogListener) {

            super(context);

            this.dialogListener = dialogListener;

            View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirmation, null, false);

            this.tvInfo = view.findViewById(R.id.tv_dialog_confirm_message);

            this.btnOK = view.findViewById(R.id.btn_dialog_confirm_ok);
            this.btnOK.setAllCaps(false);
            this.btnOK.setOnClickListener(this);

            this.btnCancel = view.findViewById(R.id.btn_dialog_confirm_cancel);
            this.btnCancel.setAllCaps(false);
            this.btnCancel.setOnClickListener(this);

            createDialog(view);

        }

        @Override
        public void onClick(View view) {

            // The OK case has no break, so after notifying the listener it falls through to the
            // cancel case and dismisses; both buttons close the dialog, and only OK reaches the
            // listener.
            switch (view.getId()) {

                case R.id.btn_dialog_confirm_ok:
                    if (dialogListener != null) dialogListener.onPositiveListener();

                case R.id.btn_dialog_confirm_cancel:
                    dismiss();
                    break;

            }

        }

        /**
         * The setTitle call here resolves to DialogHelper's version, which works because the
         * constructor has already run createDialog.
         */
        public ConfirmationDialog show(String title, String info, String txtNegative, String txtPositive) {

            setTitle(title);

            this.tvInfo.setText(info);

            this.btnCancel.setText(txtNegative);
            this.btnOK.setText(txtPositive);

            super.show();

            return this;

        }

    }

    /**
     * Single-button dialog that, unlike ConfirmationDialog, dismisses before calling the listener,
     * so the listener runs with the dialog already closed.
     */
    public static class InfoDialog extends DialogHelper implements View.OnClickListener {

        private DialogListener dialogListener;

        private final TextView tvInfo;

        public InfoDialog(Context context, DialogListener dialogListener) {

            super(context);

            this.dialogListener = dialogListener;

            View view = LayoutInflater.from(context).inflate(R.layout.dialog_info, null, false);

            this.tvInfo = view.findViewById(R.id.tv_dialog_info_message);

            Button btnOK = view.findViewById(R.id.btn_dialog_info_ok);
            btnOK.setOnClickListener(this);

            createDialog(view);

        }

        @Override
        public void onClick(View view) {

            if (view.getId() == R.id.btn_dialog_info_ok) {

                dismiss();

                if (dialogListener != null) dialogListener.onPositiveListener();

            }

        }

        /**
         * Re-declared with an InfoDialog return type so calls can be chained into show(String),
         * which the base return type would not expose.
         */
        public InfoDialog setCancelable(boolean isCancelable) {

            super.setCancelable(isCancelable);

            return this;

        }

        public InfoDialog setTitle(String title) {

            super.setTitle(title);

            return this;

        }

        public InfoDialog show(String txtInfo) {

            this.tvInfo.setText(txtInfo);

            super.show();

            return this;

        }

    }

    /**
     * Shows the dialog_progress layout with no buttons and stays cancellable, because createDialog
     * makes every dialog cancellable.
     */
    public static class WailtDialog extends DialogHelper {

        public WailtDialog(Context context) {

            super(context, R.layout.dialog_progress);

        }

    }

    public interface DialogListener {

        void onPositiveListener();

    }

    private Context context;

    private AlertDialog.Builder dialog;

    /**
     * Stays null until createDialog runs. setCancelable, setTitle and show use it without a check,
     * so a subclass using the context-only constructor must call createDialog first.
     */
    private AlertDialog alertDialog;

    public DialogHelper(Context context, View view, DialogInterface.OnClickListener onClickListener) {

        this.context = context;

        createDialog(view, onClickListener);

    }

    DialogHelper(Context context, View view) {

        this.context = context;

        createDialog(view);

    }

    DialogHelper(Context context, int idLayout) {

        this(context, LayoutInflater.from(context).inflate(idLayout, null, false));

    }

    DialogHelper(Context context) {

        this.context = context;

    }

    void createDialog(View view) {

        createDialog(view, null);

    }

    /**
     * Makes a new builder and dialog on each call, replacing any earlier ones; cancellable starts
     * as true and can be changed later through setCancelable.
     */
    void createDialog(View view, DialogInterface.OnClickListener onClickListener) {

        this.dialog = new AlertDialog.Builder(context);

        this.dialog.setView(view);
        this.dialog.setCancelable(true);

        if (onClickListener != null) this.dialog.setPositiveButton("OK", onClickListener);

        this.alertDialog = dialog.create();

    }

    public void dismiss() {

        // The null and isShowing checks let dismiss be called before the dialog exists or after it
        // has already closed.
        if (alertDialog != null && alertDialog.isShowing()) alertDialog.dismiss();

    }

    public DialogHelper setCancelable(boolean isCancelable) {

        this.alertDialog.setCancelable(isCancelable);

        return this;

    }

    public DialogHelper setTitle(String title) {

        this.alertDialog.setTitle(title);

        return this;

    }

    public DialogHelper show() {

        this.alertDialog.show();

        return this;

    }

}
