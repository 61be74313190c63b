/*
 * Shows a list of strings in an AlertDialog two thirds of the screen wide, drawn by an inner
 * adapter that styles the first entry as a gray title row. build creates, shows and fills the
 * dialog in one call. The cancel row appears only when hasCancel is true, and picking a row
 * reports its position and text to the listener and closes the dialog.
 */
package com.obvera.charity.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvera.charity.R;

import java.util.List;

public class ListDialog2 {

    private Context mContext;
    private AlertDialog mDialog;
    private boolean mHasCancel;

    public ListDialog2(Context context, boolean hasCancel) {
        mContext = context;
        mHasCancel = hasCancel;
    }

    public ListDialog2 build(List<String> data, final OnDialogItemClickListener itemClickListener) {
        mDialog = new AlertDialog.Builder(mContext).create();
        mDialog.show();
        Window window = mDialog.getWindow();
        // For example, a screen 720 pixels wide gives 720 - 240 = 480 pixels.
        int screWidth = mContext.getResources().getDisplayMetrics().widthPixels
                - mContext.getResources().getDisplayMetrics().widthPixels / 3;
        window.setLayout(screWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.earance_layout);

        ListView lv = (ListView) window.findViewById(R.id.earance_lv);
        lv.setAdapter(new SelectDialogAdapter2(data));
        TextView call = (TextView) window.findViewById(R.id.earance_call);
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

    /**
     * Adapter over the given list; each row is a centered TextView made fresh on every getView
     * call, without reusing convertView.
     */
    class SelectDialogAdapter2 extends BaseAdapter {
        private List<String> mData;

        public SelectDialogAdapter2(List<String> data) {
            mData = data;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids cannot tell rows apart and callers get the position
            // instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            TextView tView = new TextView(context);
            tView.setGravity(Gravity.CENTER);
            // Padding is in pixels: 15 left and right, 20 top and bottom.
            tView.setPadding(15, 20, 15, 20);
            tView.setText(mData.get(position));
            // This color is always replaced by the branch below.
            tView.setTextColor(context.getResources().getColor(R.color.black_word));
            tView.setTextSize(15f);
            // 第一项作为灰色标题
            if (position == 0) {
                tView.setTextColor(Color.GRAY);
                tView.setClickable(true);
            } else {
                tView.setTextColor(Color.BLACK);
                tView.setClickable(false);
            }
            return tView;
        }
    }
}
