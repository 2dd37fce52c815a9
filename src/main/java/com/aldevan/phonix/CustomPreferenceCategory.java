/*
 * Preference category whose header is drawn with the custom_preference_category layout; both
 * constructors, for code and for XML inflation, set it.
 */
package com.aldevan.phonix;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;

public class CustomPreferenceCategory extends PreferenceCategory {

	public CustomPreferenceCategory(Context context) {
		super(context);
		setLayoutResource(R.layout.custom_preference_category);
	}

	public CustomPreferenceCategory(Context context, AttributeSet attrs) {

		super(context, attrs);

		setLayoutResource(R.layout.custom_preference_category);

	}

}
