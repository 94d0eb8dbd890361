package com.seldalia.nativesdk.lib;

import android.app.Activity;
import android.widget.Button;

import com.seldalia.nativesdk.classes.PopupDialog;
import com.seldalia.nativesdk.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the SDK's two-button dialogs and keeps the open ones in dialogs, so the host's onPause can
 * hide them, onResume show them again and onDestroy dismiss them. A dialog leaves the list when a
 * button closes it or it is cancelled. A button whose text is "gone" is not shown, and a null action
 * only closes the dialog.
 */
public final class DialogManager {
    private static DialogManager instance;

    public final List<PopupDialog> dialogs = new ArrayList<>();

    public interface ButtonAction {
        void onClick();
    }

    public static synchronized DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    /**
     * Built on the UI thread, since the game may call from its own thread. cancelable lets back and
     * outside touches close the dialog without running either action.
     */
    public void show(Activity activity, String title, String message, String positive, String negative,
                     boolean cancelable, ButtonAction onPositive, ButtonAction onNegative) {
        if (!Util.isLive(activity)) {
            Util.error("DialogManager: activity is not live, dialog not shown: " + title);
            return;
        }
        activity.runOnUiThread(() -> {
            if (!Util.isLive(activity)) {
                return;
            }
            PopupDialog dialog = new PopupDialog(activity, title, message, positive, negative);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            bind(dialog, dialog.positiveButton, onPositive);
            bind(dialog, dialog.negativeButton, onNegative);
            dialog.setOnCancelListener(d -> dialogs.remove(dialog));
            dialogs.add(dialog);
            dialog.show();
        });
    }

    /**
     * The same dialog without back or outside-touch closing, so one of the buttons must answer.
     */
    public void showDialog(Activity activity, String title, String content, String positive, String negative,
                           ButtonAction onPositive, ButtonAction onNegative) {
        show(activity, title, content, positive, negative, false, onPositive, onNegative);
    }

    /**
     * Shows again every kept dialog that was hidden, e.g. after onPause.
     */
    public void showDialogs() {
        for (PopupDialog dialog : new ArrayList<>(dialogs)) {
            if (dialog != null && !dialog.isShowing() && Util.isLive(dialog.getOwnerActivity())) {
                dialog.show();
            }
        }
    }

    /** The dialog closes and leaves the list before the action runs. */
    private void bind(PopupDialog dialog, Button button, ButtonAction action) {
        if (button == null) {
            return;
        }
        button.setOnClickListener(v -> {
            dialogs.remove(dialog);
            dialog.dismiss();
            if (action != null) {
                action.onClick();
            }
        });
    }
}
