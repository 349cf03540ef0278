package com.renmeto.android.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The Gallery the featured deals screen inflates.
 */
public class RenmetoGallery extends Gallery {

	public RenmetoGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
