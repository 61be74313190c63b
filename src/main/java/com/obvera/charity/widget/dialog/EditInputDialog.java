/*
 * A general text input popup shown as a focused PopupWindow. build inflates the group name layout,
 * fills in the title, hint and current text, and wires both buttons; the setters then tune
 * validation, and show displays the popup centered over a view. Confirm runs its rules in order
 * (empty, unchanged, length, emoji), and only input that passes them all reaches the callback and
 * closes the popup. setInputType and setInputMaxLing use etContent directly and need build to have
 * run first, while setTip and setEdittextEnable do nothing before it.
 */
package com.obvera.charity.widget.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ab.util.AbAppUtil;
import com.obvera.charity.R;
import com.obvera.charity.util.MyToast;
import com.obvera.charity.util.NormalUtil;

/**
 * 通用输入弹窗
 *
 */
public class EditInputDialog {

    private Context mContext;
    private String mCurrentName;
    private String mTitle;
    private String hitContent;

    private PopupWindow dialogWindow;

    private EditText etContent;
    private TextView tipTv;

    /**
     * When false, confirming an empty field returns silently with no message.
     */
    private boolean isCanNull = false;//可以为空

    private boolean canSameName = true;//可以输入重名的名称

    /**
     * Both limits are halved when checked, so they count half characters.
     */
    private int limitMinNmuber = 0;//输入的最小字符个数

    private int limitMaxNmuber = 0;//输入的最大字符个数

    /**
     * Set only by setInputMaxLing; until then the length check is skipped.
     */
    private boolean hasLimit = false;//是否有长度限制

    public EditInputDialog(Context context, String defaultString, String title, String conent) {
        this.mContext = context;
        this.mCurrentName = defaultString;
        this.mTitle = title;
        this.hitContent = conent;
    }

    public EditInputDialog build(final EditGroupNameDialog.OnEditCallBack callBack, final boolean isBank) {
        int screWidth = mContext.getResources().getDisplayMetrics().widthPixels
                - mContext.getResources().getDisplayMetrics().widthPixels / 4;
        View popView = LayoutInflater.from(mContext).inflate(R.layout.layout_diaglog_edit_group_name, null);
        dialogWindow = new PopupWindow(popView, screWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.home_bg)));
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        tipTv = (TextView) popView.findViewById(R.id.dialog_tip);
        // The tip line keeps the visibility given by its layout unless isBank is true, which makes
        // it visible.
        if (isBank) {
            tipTv.setVisibility(View.VISIBLE);
        }
        etContent = (android.widget.EditText) popView.findViewById(R.id.et_content);

        etContent.setHint(hitContent);

        // A non-empty current name is prefilled, with the cursor placed after its last character.
        if (mCurrentName != null && !mCurrentName.equals("")) {
            etContent.setText(mCurrentName);
            etContent.setSelection(mCurrentName.length());
        }

        TextView titleTextView = (TextView) popView.findViewById(R.id.title);
        titleTextView.setText(mTitle);
        popView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogWindow.dismiss();
            }
        });
        popView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String newName = etContent.getText().toString();
                if (newName.equals("") && !isCanNull) {
                    return;
                }
                if (!canSameName && newName.equals(mCurrentName)) {
                    MyToast.showMessage(mContext, "您输入的内容没有更改");
                } else if (hasLimit && (newName.length() < limitMinNmuber / 2 || newName.length() > limitMaxNmuber / 2)) {
                    MyToast.showMessage(mContext, "只能输入" + limitMinNmuber / 2 + "-" + limitMaxNmuber / 2 + "个字符！");
                } else if (NormalUtil.containsEmoji(newName)) {
                    MyToast.showMessage(mContext, hitContent);
                } else {
                    if (callBack != null)
                        callBack.onComplete(newName);
                    dialogWindow.dismiss();
                }
            }
        });
        return this;
    }


    public void setCanSameName(Boolean sameName) {
        this.canSameName = sameName;
    }

    public void setInputType() {
        // After this, only ASCII letters and digits can be typed.
        String digits = "1234567890poiuytrewqasdfghjklmnbvcxzZXCVBNMLKJHGFDSAQWERTYUIOP";
        etContent.setKeyListener(DigitsKeyListener.getInstance(digits));

    }

    /**
     * @param minLimit 最小值
     * @param maxLimit 最大值
     */
    public void setInputMaxLing(int minLimit, int maxLimit) {
        this.limitMinNmuber = minLimit;
        this.limitMaxNmuber = maxLimit;
        // setMaxEms limits the width of the field in ems, not how many characters it accepts.
        etContent.setMaxEms(maxLimit);
        hasLimit = true;
    }

    public void setTip(String tips, int color) {
        if (tipTv != null) {
            tipTv.setText(tips);
            tipTv.setTextColor(color);
        }
    }

    public void setTip(int stingId, int color) {
        if (tipTv != null) {
            tipTv.setText(stingId);
            tipTv.setTextColor(color);
        }
    }


    public void setEdittextEnable(boolean isFalse) {
        if (etContent != null) {
            etContent.setEnabled(isFalse);
        }
    }


    public void setcanNull() {
        this.isCanNull = true;
    }

    public void show(View view) {
        // The soft keyboard is requested before the popup gains focus, and the popup is shown
        // centered on the given view's window.
        AbAppUtil.showSoftInput(mContext);
        dialogWindow.setFocusable(true);// 获取焦点
        dialogWindow.setOutsideTouchable(false);  //点击popupwindow外部不消失
        dialogWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

}
