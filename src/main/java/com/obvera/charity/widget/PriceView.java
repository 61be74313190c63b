/*
 * A LinearLayout that inflates a price entry layout into itself and exposes the text of its
 * EditText as the price.
 */
package com.obvera.charity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obvera.charity.R;

public class PriceView extends LinearLayout {

	private EditText et;

	public PriceView(Context context) {
		super(context);

		initView(context);
	}

	public PriceView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(context);
	}

	private void initView(Context context) {
		// Inflating with a null root drops the layout's own root params, so MATCH_PARENT params
		// are set by hand before addView.
		View view = LayoutInflater.from(context).inflate(
				R.layout.pricelayout, null);

		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		et = (EditText) view.findViewById(R.id.price_et);
		addView(view);
	}

	public String getPrice() {
		// Leading and trailing whitespace is trimmed, so blank input gives an empty string.
		return et.getText().toString().trim();
	}

	public void setPrice(String price) {
		et.setText(price);
	}
}
