/*
 * Builds a one-line text input dialog from the public fields on its first show and keeps that
 * dialog for later shows. Show, dismiss and showError each post their view work to the activity's
 * UI thread, so they may be called from any thread. The input's text is read only when the
 * positive button is pressed.
 */
package com.seldalia.nativesdk.classes;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with one line of input. Set the fields, then call show. The positive button hands the
 * typed text to submitListener and leaves the dialog open: the listener dismisses it, or calls
 * showError to show a message under the input and keep it open for another try. The negative
 * button and the back key go to cancelListener, which dismisses it.
 */
public final class InputDialog {
    /**
     * These fields are read only while the dialog is built, on the first show; changing them
     * afterwards does not change the dialog already shown.
     */
    public String title;
    public String hint;
    public String text;
    public String positiveText;
    public String negativeText;
    public SubmitListener submitListener;
    public CancelListener cancelListener;

    private final Activity activity;
    /**
     * Built once and kept, so a second show brings back the same input with whatever the player
     * typed.
     */
    private Dialog dialog;
    /**
     * Stays null until the first show has built the dialog; showError before then does nothing.
     */
    private TextView errorView;

    public interface SubmitListener {
        void onSubmit(String input);
    }

    public interface CancelListener {
        void onCancel(DialogInterface dialog);
    }

    public InputDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        activity.runOnUiThread(() -> {
            // A finishing activity cannot host a new dialog, so the show is skipped and dialog
            // stays unbuilt.
            if (activity.isFinishing()) {
                return;
            }
            if (dialog == null) {
                dialog = build();
            }
            dialog.show();
        });
    }

    public void dismiss() {
        activity.runOnUiThread(() -> {
            if (dialog != null) {
                dialog.dismiss();
            }
        });
    }

    public void showError(String message) {
        activity.runOnUiThread(() -> {
            if (errorView == null) {
                return;
            }
            errorView.setText(message);
            // A null or empty message hides the error line again instead of leaving a blank gap.
            errorView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        });
    }

    private Dialog build() {
        Dialog d = new Dialog(activity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converted to pixels for this screen; at density 2.0 the 20 dp padding is 40 px.
        int pad = PopupDialog.dp(activity, 20);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, PopupDialog.dp(activity, 8));
        root.setMinimumWidth(PopupDialog.dp(activity, 280));

        PopupDialog.addTitle(activity, root, title);

        EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setTextColor(Color.BLACK);
        input.setHintTextColor(Color.GRAY);
        input.setHint(hint);
        input.setText(text);
        root.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        errorView = new TextView(activity);
        errorView.setTextColor(Color.rgb(0xc6, 0x28, 0x28));
        errorView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        errorView.setVisibility(View.GONE);
        root.addView(errorView);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, PopupDialog.dp(activity, 12), 0, 0);
        Button negative = PopupDialog.addButton(activity, buttons, negativeText);
        // addButton returns null when negativeText is empty or "gone", so there is no button to
        // wire.
        if (negative != null) {
            negative.setOnClickListener(v -> {
                if (cancelListener != null) {
                    cancelListener.onCancel(d);
                } else {
                    d.dismiss();
                }
            });
        }
        Button positive = PopupDialog.addButton(activity, buttons, positiveText);
        if (positive != null) {
            positive.setOnClickListener(v -> {
                // The old error is hidden first, so an error set by showError inside onSubmit is
                // the only one seen.
                errorView.setVisibility(View.GONE);
                if (submitListener != null) {
                    submitListener.onSubmit(input.getText().toString());
                }
            });
        }
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        d.setContentView(root);
        // Outside touches do nothing; only the buttons and back can close the dialog.
        d.setCanceledOnTouchOutside(false);
        // Back cancels the dialog, which dismisses it; the listener is only told about it.
        d.setOnCancelListener(cancelled -> {
            if (cancelListener != null) {
                cancelListener.onCancel(cancelled);
            }
        });
        Window window = d.getWindow();
        if (window != null) {
            // The clear window background leaves the white root as the only visible card.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return d;
    }
}
