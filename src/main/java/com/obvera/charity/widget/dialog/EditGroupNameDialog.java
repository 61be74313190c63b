/*
 * Builds a dialog with no title for renaming a group. build inflates the layout, sizes the window
 * and wires the cancel and confirm buttons, and show then displays it, so build must run first.
 * Confirm checks the typed name and hands only an accepted one to the callback before closing.
 */
package com.obvera.charity.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.obvera.charity.R;
import com.obvera.charity.util.MyToast;

/**
 * 修改组名的Diaglog
 *
 */
public class EditGroupNameDialog {

    private Context mContext;
    private Dialog mDialog;
    private String mCurrentName;

    public EditGroupNameDialog(Context context, String defaultString) {
        this.mContext = context;
        this.mCurrentName = defaultString;
    }

    public EditGroupNameDialog build(final OnEditCallBack callBack) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.layout_diaglog_edit_group_name, null);
        final EditText etContent = (EditText) view.findViewById(R.id.et_content);
        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = mDialog.getWindow();
        // Two thirds of the screen width, e.g. 1080 - 1080/3 = 720 pixels.
        int screWidth = mContext.getResources().getDisplayMetrics().widthPixels
                - mContext.getResources().getDisplayMetrics().widthPixels / 3;
        window.setLayout(screWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setContentView(view);
        // A back press or a tap outside closes the dialog without calling the callback.
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String newName = etContent.getText().toString();
                // A name needs at least three characters, so "ab" fails and shows the hint; the
                // length test already rejects the empty string.
                if (!"".equals(newName) && newName.length() >= 3) {
                    // An unchanged name shows a toast and keeps the dialog open, so the callback
                    // only ever sees a different name.
                    if (mCurrentName.equals(newName)) {
                        MyToast.showMessage(mContext, "输入未做更改");
                    } else {
                        if (callBack != null)
                            callBack.onComplete(newName);
                        mDialog.dismiss();
                    }
                } else {
                    MyToast.showMessage(mContext, R.string.hint_group_name);
                }
            }
        });
        return this;
    }

    public void show() {
        mDialog.show();
    }

    public interface OnEditCallBack {
        /**
         * 编辑完成
         *
         * @param name 新的名字
         */
        void onComplete(String name);
    }

}
