package com.ixlero.sdk.slidebar.viewpagerindicator;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The horizontal row that holds the tabs of TabPageIndicator.
 */
class IcsLinearLayout extends LinearLayout {

	public IcsLinearLayout(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}
}
