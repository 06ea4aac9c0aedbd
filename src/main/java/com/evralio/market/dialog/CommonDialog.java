/*
 * Dialog shown with the common_dialog style and the given layout. isChecked reads cb_check and
 * returns false when the layout has no such box.
 */
package com.evralio.market.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.CheckBox;

import com.yyp.market.R;

/**
 * 应用统一样式的对话框：按钮为btn0、btn1，确认框另有勾选项
 */
public class CommonDialog extends Dialog {

    public CommonDialog(Context context, int layoutId) {
        super(context, R.style.common_dialog);
        setContentView(layoutId);
    }

    public boolean isChecked() {
        CheckBox checkBox = (CheckBox) findViewById(R.id.cb_check);
        return checkBox != null && checkBox.isChecked();
    }
}
