/*
 * A themed dialog with a message and up to three buttons, built by the nested Builder. The buttons
 * are a positive one in the txtv_perfect slot, a second positive one in the txtv_pay slot, and
 * cancel. Callers give each button a text and a listener, then call create. create inflates the
 * layout, sets the message and handles each button separately. It returns the dialog without
 * showing it.
 */
package com.talnonia.anyframe.control.mydialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixvetec.wawalooo.android.phone.R;

public class PerfectPayCancelDialog extends Dialog {

	public PerfectPayCancelDialog(Context context, int theme) {
		super(context, theme);
	}

	public PerfectPayCancelDialog(Context context) {
		super(context);
	}

	/**
	 * Helper class for creating a custom dialog
	 */
	public static class Builder {

		private Context context;
		private String message;

		private String positiveButtonText;
		private String positive1ButtonText;
		private String cancelButtonText;

		/**
		 * Package-visible listeners, one per button; each is read only when its button is pressed.
		 */
		View.OnClickListener positiveClickListener;
		View.OnClickListener positive1ClickListener;
		View.OnClickListener cancelClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the Dialog message from String
		 * 
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the Dialog message from resource
		 * 
		 */
		public Builder setMessage(int message) {
			// Resolved immediately through the builder's context, so the context passed to the
			// constructor must be usable here.
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * Set the positive button listener
		 * 
		 */
		public Builder setPositiveButton(String positiveButtonText,
				View.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveClickListener = listener;
			return this;
		}

		/**
		 * Set the positive1 button listener
		 * 
		 */
		public Builder setPositive1Button(String positive1ButtonText,
				View.OnClickListener listener) {
			// Drives the second positive button, shown in the txtv_pay slot; setPositiveButton
			// fills txtv_perfect instead.
			this.positive1ButtonText = positive1ButtonText;
			this.positive1ClickListener = listener;
			return this;
		}

		/**
		 * Set the cancel button listener
		 * 
		 */
		public Builder setCancelButton(String cancelButtonText,
				View.OnClickListener listener) {
			this.cancelButtonText = cancelButtonText;
			this.cancelClickListener = listener;
			return this;
		}

		/**
		 * Create the custom dialog
		 */
		@SuppressLint("InflateParams")
		public PerfectPayCancelDialog create() {
			// Final so each of the three click handlers dismisses this same dialog.
			final PerfectPayCancelDialog dialog = new PerfectPayCancelDialog(context,R.style.Dialog);
			View layout = LayoutInflater.from(context).inflate(
					R.layout.dialog_perfectpaycancel_layout, null);
			dialog.setContentView(layout);
			// set the info message
			((TextView) layout.findViewById(R.id.txtv_info)).setText(this.message);
			// set the positive button
			TextView positiveButton = (TextView) layout
					.findViewById(R.id.txtv_perfect);
			// Each of the three buttons follows the same rule: a null text hides it, and text
			// without a listener shows an inert button that leaves the dialog open. For example,
			// setting only setPositive1Button and setCancelButton gives pay and cancel with no
			// perfect button.
			if (positiveButtonText != null) {
				positiveButton.setText(positiveButtonText);
				if (positiveClickListener != null) {
					positiveButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Dismissal precedes the callback, so the listener runs with the
							// dialog already closing.
							dialog.dismiss();
							positiveClickListener.onClick(v);
						}
					});
				}
			} else {
				positiveButton.setVisibility(View.GONE);
			}
			// set the positive1 button
			TextView positive1Button = (TextView) layout
					.findViewById(R.id.txtv_pay);
			// Independent of the first positive button; hiding one does not affect the other.
			if (positive1ButtonText != null) {
				positive1Button.setText(positive1ButtonText);
				if (positive1ClickListener != null) {
					positive1Button.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
							// The pressed TextView is what the caller's listener receives.
							positive1ClickListener.onClick(v);
						}
					});
				}
			} else {
				positive1Button.setVisibility(View.GONE);
			}
			// set the cancel button
			TextView cancelButton = (TextView) layout
					.findViewById(R.id.txtv_cancel);
			// Cancel uses the same text and listener rules as the two positive buttons.
			if (cancelButtonText != null) {
				cancelButton.setText(cancelButtonText);
				if (cancelClickListener != null) {
					cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
							// As with the other buttons, the dialog closes first and then the
							// caller's code runs.
							cancelClickListener.onClick(v);
						}
					});
				}
			} else {
				cancelButton.setVisibility(View.GONE);
			}

			// set the info message
			if (message != null) {
				((TextView) layout.findViewById(R.id.txtv_info)).setText(message);
			}
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
