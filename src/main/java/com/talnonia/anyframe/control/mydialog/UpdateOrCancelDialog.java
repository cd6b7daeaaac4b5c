/*
 * Builds a message dialog with up to two buttons from an inflated layout. Callers set the message,
 * button labels and click listeners on the Builder, then call create() to get the configured
 * dialog. create() fills in the info text. For each button it either shows the label and wires a
 * handler that dismisses the dialog and then calls the caller's listener, or hides the button when
 * no label was set. Builder fields are read only inside create(), so every setter must be called
 * before it.
 */
package com.talnonia.anyframe.control.mydialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixvetec.wawalooo.android.phone.R;

public class UpdateOrCancelDialog extends Dialog {

    public UpdateOrCancelDialog(Context context) {
        super(context);
    }

    public UpdateOrCancelDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String message;
        private String positiveButtonText;
        private String cancelButtonText;
        /**
         * These two listeners are package-visible, unlike the other fields, and are read by the
         * click wrappers that create() installs.
         */
        View.OnClickListener positiveClickListener;
        View.OnClickListener cancelClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         */
        public Builder setMessage(int message) {
            // Resolves the resource text right away and stores it as a String, so a later
            // setMessage call replaces it.
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Set the positive button text and its listener
         */
        public Builder setPositiveButton(String positiveButtonText, View.OnClickListener listener) {
            // A null label hides this button in create(), and the listener passed with it is then
            // ignored.
            this.positiveButtonText = positiveButtonText;
            this.positiveClickListener = listener;
            return this;
        }

        /**
         * Set the cancel button text and its listener
         */
        public Builder setCancelButton(String cancelButtonText, View.OnClickListener listener) {
            this.cancelButtonText = cancelButtonText;
            this.cancelClickListener = listener;
            return this;
        }

        @SuppressLint("InflateParams")
        public UpdateOrCancelDialog create() {
            // The dialog is final so that the anonymous click handlers below can capture it and
            // dismiss it.
            final UpdateOrCancelDialog dialog = new UpdateOrCancelDialog(context, R.style.Dialog);
            // instantiate the dialog with the custom Theme
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_loadcancel_layout, null);
            dialog.setContentView(layout);

            // set the content message
            ((TextView) layout.findViewById(R.id.txtv_info)).setText(message);
            // set the confirm button
            TextView load = (TextView) layout.findViewById(R.id.txtv_load);
            // A label with a null listener shows the button but installs no handler, so tapping it
            // neither dismisses the dialog nor calls anything.
            if (positiveButtonText != null) {
                load.setText(positiveButtonText);
                if (positiveClickListener != null) {
                    load.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Dismissal runs before the caller's listener, so the listener always
                            // sees a dismissed dialog.
                            dialog.dismiss();
                            positiveClickListener.onClick(v);
                        }
                    });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                load.setVisibility(View.GONE);
            }

            // set the cancel button
            TextView cancel = (TextView) layout.findViewById(R.id.txtv_cancel);
            // The cancel button follows the same rules: a null label hides it, and a null listener
            // leaves it without a handler.
            if (cancelButtonText != null) {
                cancel.setText(cancelButtonText);
                if (cancelClickListener != null) {
                    cancel.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                            cancelClickListener.onClick(v);
                        }
                    });
                }
            } else {
                // if no cancel button just set the visibility to GONE
                cancel.setVisibility(View.GONE);
            }

            // set the content message
            if (message != null) {
                ((TextView) layout.findViewById(R.id.txtv_info)).setText(message);
            }
            // Sets the same inflated layout as the content view again, after all its child views
            // are configured.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
