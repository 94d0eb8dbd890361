/*
 * Builds a dialog entirely in code: an optional title, a message that scrolls, and negative and
 * positive buttons on one right-aligned row. The static helpers addTitle, addButton and dp are
 * shared with InputDialog so both look alike. Buttons get no click handlers here, so without one a
 * click does nothing.
 */
package com.seldalia.nativesdk.classes;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The dialog DialogManager keeps: a title, a scrolling message and up to two buttons, built in
 * code with dark text on a white card. A button whose text is empty or "gone" is not added. The
 * click handlers are set by the caller after construction.
 */
public class PopupDialog extends Dialog {
    /**
     * Either button is null when its text was empty or "gone", so callers must check before
     * setting a handler.
     */
    public final Button positiveButton;
    public final Button negativeButton;

    public PopupDialog(Activity activity, String title, String message, String positive, String negative) {
        super(activity);
        // Lets getOwnerActivity return this activity later, e.g. to test that it is still live
        // before showing again.
        setOwnerActivity(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        int pad = dp(activity, 20);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, dp(activity, 8));
        root.setMinimumWidth(dp(activity, 280));

        addTitle(activity, root, title);

        ScrollView scroll = new ScrollView(activity);
        TextView messageView = new TextView(activity);
        messageView.setText(message);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        scroll.addView(messageView);
        // Height 0 with weight 1 gives the scroll all height left over, so a long message scrolls
        // and the button row stays on screen.
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, dp(activity, 12), 0, 0);
        // The negative button is added first, so it sits to the left of the positive one.
        negativeButton = addButton(activity, buttons, negative);
        positiveButton = addButton(activity, buttons, positive);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    static void addTitle(Activity activity, LinearLayout root, String title) {
        // A null or empty title adds no view, so no blank space appears above the message.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setTextColor(Color.BLACK);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setPadding(0, 0, 0, dp(activity, 12));
            root.addView(titleView);
        }
    }

    static Button addButton(Activity activity, LinearLayout parent, String text) {
        // The text "gone" is how a caller asks for no button at all.
        if (TextUtils.isEmpty(text) || "gone".equals(text)) {
            return null;
        }
        Button button = new Button(activity);
        button.setText(text);
        button.setAllCaps(false);
        button.setTextColor(Color.rgb(0x1a, 0x73, 0xe8));
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        parent.addView(button);
        return button;
    }

    static int dp(Activity activity, int value) {
        // The result is cut down to a whole pixel; at density 1.5, 8 dp gives 12 px and 7 dp gives
        // 10 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }
}
