/*
 * Shows an upgrade prompt in a dialog built from a caller-supplied content view, above a dimming
 * overlay added to a given view group. The constructor measures the real screen and adds the
 * hidden overlay; setDialogView must then bind the button and message ids before show can fill the
 * texts, arrange the buttons, size the window and reveal the overlay. A button click or a cancel
 * hides the overlay, drops the dialog and reports to OnUpgradeActionListener, while release tears
 * everything down.
 */
package vallaza.reference.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.SoftReference;

public class VersionCheckDialog implements DialogInterface.OnCancelListener, View.OnClickListener {

    /**
     * Held softly and cleared on cancel; once it is cleared, show finds no context and does
     * nothing.
     */
    private SoftReference<Activity> ctxReference;
    /**
     * Non-null only while a dialog is open, which lets show refuse to open a second one.
     */
    private InnerDialog dialog;
    private OnUpgradeActionListener onUpgradeActionListener;
    private OnChangeUIListener onChangeUIListener;
    /**
     * These ids stay 0 until setDialogView accepts a view, and onClick compares clicked views
     * against them.
     */
    private int messageId;
    private int upgradeButtonId;
    private int cancelButtonId;
    private View contentView;
    private DisplayMetrics display;
    private View overlap;
    /**
     * Window y offset as a fraction of the screen height, 0 unless set.
     */
    private float positionY;

    public VersionCheckDialog(OnUpgradeActionListener listener, Activity ctx,
            ViewGroup topGroup) {
        onUpgradeActionListener = listener;
        ctxReference = new SoftReference<Activity>(ctx);
        display = new DisplayMetrics();
        WindowManager wm = (WindowManager) ctx
                .getSystemService(Context.WINDOW_SERVICE);
        // Real metrics include the system bars, so every size derived below is based on the full
        // physical display.
        wm.getDefaultDisplay().getRealMetrics(display);
        // semi-transparent layer that dims the activity while the dialog is shown
        overlap = new View(ctx);
        // Alpha 96 of 255 gives a black layer at roughly 38% opacity.
        overlap.setBackgroundColor(Color
                .argb(96, 0, 0, 0));
        // Being clickable, the overlay consumes touches so the views underneath don't react while
        // the dialog is up.
        overlap.setClickable(true);
        topGroup.addView(overlap, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        overlap.setVisibility(View.GONE);
        positionY = 0;
    }

    /**
     * @param positionY vertical window offset as a fraction of the screen height
     */
    public void setPositionY(float positionY) {
        this.positionY = positionY;
    }

    public void setDialogView(View view, int upgradeButtonId,
            int cancelButtonId, int messageId) {
        // Nothing is stored unless the view exists and all three ids are positive.
        if (view != null && upgradeButtonId > 0 && cancelButtonId > 0
                && messageId > 0) {
            contentView = view;
            Button upgradeButton = (Button) view.findViewById(upgradeButtonId);
            Button cancelButton = (Button) view.findViewById(cancelButtonId);
            // Listeners and ids are stored only when both buttons exist and are clickable.
            if (upgradeButton != null && upgradeButton.isClickable()
                    && cancelButton != null && cancelButton.isClickable()) {
                upgradeButton.setOnClickListener(this);
                cancelButton.setOnClickListener(this);
                this.messageId = messageId;
                this.cancelButtonId = cancelButtonId;
                this.upgradeButtonId = upgradeButtonId;
            }
        }
    }

    public void show(String msg, String upgradeBtnName, String cancelBtnName,
            boolean mustUpgrade) {
        Context ctx = ctxReference.get();
        // The dialog is a new instance on every successful show, created only while the activity
        // is still reachable.
        if (ctx != null && dialog == null) {
            dialog = new InnerDialog(ctx);
            // Relies on ids bound by setDialogView, looked up inside contentView.
            Button upgradeButton = (Button) contentView
                    .findViewById(upgradeButtonId);
            upgradeButton.setText(upgradeBtnName);
            Button cancelButton = (Button) contentView
                    .findViewById(cancelButtonId);
            cancelButton.setText(cancelBtnName);
            TextView message = (TextView) contentView.findViewById(messageId);
            message.setText(msg);
            updateUI(mustUpgrade, upgradeButton, cancelButton);
            // A forced upgrade can't be cancelled by the back key, so only the upgrade button
            // closes it.
            dialog.setCancelable(!mustUpgrade);
            // A dismissed dialog still holds the content view, which can have one parent only.
            if (contentView.getParent() != null) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            dialog.setContentView(contentView);
            dialog.setOnCancelListener(this);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Example on a 1080x1920 screen: width 864, height (int)(1920*0.267)=512, and
            // positionY 0.1 gives y 192.
            lp.width = (int) (display.widthPixels * 0.8);
            lp.height = (int) (display.heightPixels * 0.267);
            lp.y = (int) (display.heightPixels * positionY);
            window.setAttributes(lp);
            overlap.setVisibility(View.VISIBLE);
            dialog.show();
        }
    }

    private void updateUI(boolean mustUpgrade, Button upgradeButton,
            Button cancelButton) {
        // A registered listener replaces the default button layout entirely.
        if (onChangeUIListener == null) {
            updateUIDefault(mustUpgrade, upgradeButton, cancelButton);
        } else {
            if (mustUpgrade) {
                onChangeUIListener.onShouldHideCancelButton(contentView,
                        upgradeButton, cancelButton);
            } else {
                onChangeUIListener.onShouldShowCancelButton(contentView,
                        upgradeButton, cancelButton);
            }
        }
    }

    private void updateUIDefault(boolean mustUpgrade, Button upgradeButton,
            Button cancelButton) {
        // Two-button case: upgrade on the left, cancel on the right, both at the bottom.
        cancelButton.setVisibility(mustUpgrade ? View.GONE : View.VISIBLE);
        if (!mustUpgrade) {
            // The cast requires the buttons to sit in a RelativeLayout.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) upgradeButton.getLayoutParams();
            // Fresh params keep only the size and vertical margins, so rules from an earlier show,
            // such as centering, don't linger.
            RelativeLayout.LayoutParams newlp = new RelativeLayout.LayoutParams(lp.width, lp.height);
            newlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            newlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // Margin is 12% of the dialog width; on a 1080-wide screen that is (int)(864*0.12)=103
            // pixels.
            int sideMargin = (int) (display.widthPixels * 0.8 * 0.12);
            newlp.setMargins(sideMargin, lp.topMargin, 0, lp.bottomMargin);
            upgradeButton.setLayoutParams(newlp);

            lp = (RelativeLayout.LayoutParams) cancelButton.getLayoutParams();
            newlp = new RelativeLayout.LayoutParams(lp.width, lp.height);
            newlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            newlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            newlp.setMargins(0, lp.topMargin, sideMargin, lp.bottomMargin);
            cancelButton.setLayoutParams(newlp);
        } else {
            // Forced case: the lone upgrade button is centered at the bottom.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) upgradeButton.getLayoutParams();
            RelativeLayout.LayoutParams newlp = new RelativeLayout.LayoutParams(lp.width, lp.height);
            newlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            newlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            newlp.setMargins(0, lp.topMargin, 0, lp.bottomMargin);
            upgradeButton.setLayoutParams(newlp);
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Reached through the back key, since outside touches don't cancel; the framework has
        // already closed the dialog.
        overlap.setVisibility(View.GONE);
        dialog = null;
        upgradeCancel();
    }

    private void upgradeCancel() {
        if (ctxReference != null) {
            // After this the instance can't show again.
            ctxReference.clear();
        }
        if (onUpgradeActionListener != null) {
            onUpgradeActionListener.cancelUpgrade();
        }
    }

    @Override
    public void onClick(View button) {
        // Only the two bound buttons are handled.
        if (button.getId() == upgradeButtonId
                || button.getId() == cancelButtonId) {
            overlap.setVisibility(View.GONE);
            // dismiss does not fire onCancel, so the cancel path calls upgradeCancel itself.
            dialog.dismiss();
            dialog = null;
            if (button.getId() == cancelButtonId) {
                upgradeCancel();
            } else if (onUpgradeActionListener != null) {
                onUpgradeActionListener.upgrade();
            }
        }
    }

    /**
     * Dismisses any open dialog, hides the overlay and drops every reference and id.
     */
    public void release() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (ctxReference != null) {
            ctxReference.clear();
        }
        if (overlap != null) {
            overlap.setVisibility(View.GONE);
            overlap = null;
        }
        ctxReference = null;
        onChangeUIListener = null;
        onUpgradeActionListener = null;
        contentView = null;
        messageId = 0;
        upgradeButtonId = 0;
        cancelButtonId = 0;
    }

    private class InnerDialog extends Dialog {
        public InnerDialog(Context context) {
            // The theme gives a translucent, title-less window, so the dimming seen comes from
            // overlap.
            super(context, android.R.style.Theme_Translucent_NoTitleBar);
            // Touches outside never cancel; only the back key can, and only when the dialog is
            // cancelable.
            setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Called after the dialog has closed and the overlay is hidden.
     */
    public interface OnUpgradeActionListener {
        void upgrade();

        void cancelUpgrade();
    }

    /**
     * Receives the content view and both buttons so the implementer can arrange them for each
     * case.
     */
    public interface OnChangeUIListener {
        void onShouldHideCancelButton(View content, Button upgradeButton,
                Button cancelButton);

        void onShouldShowCancelButton(View content, Button upgradeButton,
                Button cancelButton);
    }

}
