/*
 * Builds CommonDialogs from three layouts. dialog_common holds a title, a message and two buttons,
 * and confirmation dialogs use it with its checkbox made visible. dialog_single_btn holds one
 * button, and dialog_progress holds only a message and cannot be cancelled. Overloads that take
 * resource ids resolve the strings first and then delegate to the String versions.
 */
package com.evralio.market.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.yyp.market.R;

/**
 * 创建对话框；按钮的点击监听为null时由调用方自行设置
 */
public class DialogFactory {

    public static CommonDialog createDialog(Context context, int title, int message, int leftButton, int rightButton,
                                            View.OnClickListener leftListener, View.OnClickListener rightListener) {
        // All four string ids are resolved here, so each id must name a string resource.
        return createDialog(context, context.getString(title), context.getString(message),
                context.getString(leftButton), context.getString(rightButton), leftListener, rightListener);
    }

    public static CommonDialog createDialog(Context context, String title, String message, String leftButton, String rightButton,
                                            View.OnClickListener leftListener, View.OnClickListener rightListener) {
        CommonDialog dialog = new CommonDialog(context, R.layout.dialog_common);
        ((TextView) dialog.findViewById(R.id.tv_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.tv_message)).setText(message);
        // The left button is btn0 and the right button is btn1.
        setButton(dialog, R.id.btn0, leftButton, leftListener);
        setButton(dialog, R.id.btn1, rightButton, rightListener);
        return dialog;
    }

    /**
     * 带勾选项的确认框，勾选状态由CommonDialog.isChecked读取
     */
    public static CommonDialog createConfirmDialog(Context context, int title, int message, int checkText, int leftButton,
                                                   int rightButton, boolean checked, View.OnClickListener leftListener,
                                                   View.OnClickListener rightListener) {
        CommonDialog dialog = createDialog(context, title, message, leftButton, rightButton, leftListener, rightListener);
        // The confirm box exists in dialog_common and is made visible only here, so plain
        // two-button dialogs show it as the layout defines it.
        CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.cb_check);
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setText(checkText);
        checkBox.setChecked(checked);
        return dialog;
    }

    /**
     * 只有一个按钮（btn0）的提示框
     */
    public static CommonDialog createAlertDialog(Context context, int title, int message, int button,
                                                 View.OnClickListener listener) {
        CommonDialog dialog = new CommonDialog(context, R.layout.dialog_single_btn);
        ((TextView) dialog.findViewById(R.id.tv_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.tv_message)).setText(message);
        // The single button is btn0, matching the first button of the two-button layout.
        setButton(dialog, R.id.btn0, context.getString(button), listener);
        return dialog;
    }

    public static CommonDialog createProgressDialog(Context context, String message) {
        CommonDialog dialog = new CommonDialog(context, R.layout.dialog_progress);
        ((TextView) dialog.findViewById(R.id.tv_message)).setText(message);
        // Back presses and outside taps do not close this dialog, so the caller must dismiss it.
        dialog.setCancelable(false);
        return dialog;
    }

    private static void setButton(CommonDialog dialog, int id, String text, View.OnClickListener listener) {
        TextView button = (TextView) dialog.findViewById(id);
        button.setText(text);
        // With a null listener, no click handler is attached here, and the caller is expected to
        // set one on the button.
        if (listener != null) {
            button.setOnClickListener(listener);
        }
    }
}
