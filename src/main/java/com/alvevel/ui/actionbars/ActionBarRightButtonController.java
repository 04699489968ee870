/*
 * Keeps the right button's text in a field that never holds null. showRightButton copies that text
 * onto the view whenever the text changes or setUpViews runs, so text set before the views are
 * found still appears once they are. Taps reach the page only through onRightHandled.
 */
package com.alvevel.ui.actionbars;

import android.view.View;
import android.widget.TextView;

import com.alvevel.R;
import com.alvevel.interfaces.ActionBarActionHandle;
import com.base.actionBar.AppActionBarController;
import com.base.actionBar.info.ActionbarRightHandler;

/**
 * Back button, title and a text button on the right (actionbarRight), which hands ACTION_RIGHT to
 * the page's doAction (saving, mostly). The button shows only while it has a text.
 */
public class ActionBarRightButtonController extends AppActionBarController implements ActionbarRightHandler {
    public static final int ACTION_RIGHT = 2;

    private TextView rightView;
    /**
     * Starts empty, so the button stays hidden until setRightButtonText gives it a text.
     */
    private String rightButtonText = "";

    public ActionBarRightButtonController(ActionBarActionHandle actionHandle) {
        super(actionHandle);
    }

    @Override
    public int getActionBarLayout() {
        return R.layout.actionbar_right_button;
    }

    @Override
    public void findViews(View view) {
        super.findViews(view);
        rightView = view.findViewById(R.id.actionbarRight);
    }

    @Override
    public void setUpViews() {
        super.setUpViews();
        if (rightView != null) {
            rightView.setBackgroundResource(getRightResource());
            rightView.setOnClickListener(v -> onRightHandled());
        }
        showRightButton();
    }

    public String getRightButtonText() {
        return rightButtonText;
    }

    public void setRightButtonText(String rightButtonText) {
        // Null becomes empty, so showRightButton can call isEmpty without a null check; passing
        // null, for example, hides the button.
        this.rightButtonText = rightButtonText != null ? rightButtonText : "";
        showRightButton();
    }

    @Override
    public int getRightResource() {
        return R.drawable.bg_actionbar_right_button;
    }

    @Override
    public boolean onRightHandled() {
        getActionHandle().doAction(ACTION_RIGHT);
        return true;
    }

    private void showRightButton() {
        // Before findViews has run there is no view to update, and the text waits in the field.
        if (rightView == null) return;
        rightView.setText(rightButtonText);
        rightView.setVisibility(rightButtonText.isEmpty() ? View.INVISIBLE : View.VISIBLE);
    }
}
