/*
 * Shows a list of strings in an AlertDialog two thirds of the screen wide, with an optional cancel
 * row. build both creates and shows the dialog, then replaces the window content with the list
 * layout. Tapping an item passes its position and text to the listener and closes the dialog.
 */
package com.obvera.charity.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvera.charity.R;
import com.obvera.charity.adapter.SelectDialogAdapter;

import java.util.List;

public class ListDialog {

    private Context mContext;
    private AlertDialog mDialog;
    private boolean mHasCancel;

    public ListDialog(Context context, boolean hasCancel) {
        mContext = context;
        mHasCancel = hasCancel;
    }

    public ListDialog build(List<String> data, final OnDialogItemClickListener itemClickListener) {
        mDialog = new AlertDialog.Builder(mContext).create();
        // Showing first lets the window content be replaced afterwards with the list layout; there
        // is no separate show method.
        mDialog.show();
        Window window = mDialog.getWindow();
        int screWidth = mContext.getResources().getDisplayMetrics().widthPixels
                - mContext.getResources().getDisplayMetrics().widthPixels / 3;
        window.setLayout(screWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.earance_layout);

        ListView lv = (ListView) window.findViewById(R.id.earance_lv);
        lv.setAdapter(new SelectDialogAdapter(data));
        TextView call = (TextView) window.findViewById(R.id.earance_call);
        // hasCancel only toggles the visibility of the cancel row, and that row dismisses the
        // dialog without notifying the listener.
        if (mHasCancel) {
            call.setVisibility(View.VISIBLE);
        } else {
            call.setVisibility(View.GONE);
        }
        call.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        // 列表点击事件
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The text is read back from the adapter, so it matches the data at that position.
                String title = (String) parent.getAdapter().getItem(position);
                itemClickListener.onDialogItemClick(position, title);
                mDialog.dismiss();
            }
        });
        return this;
    }

    public interface OnDialogItemClickListener {

        void onDialogItemClick(int position, String title);
    }
}
