/*
 * A TextView that picks its typeface from an integer custom attribute: 1 to 4 map to the four
 * typefaces from Configuration, and any other value, including the default 0, keeps the stock
 * typeface. It also gives Configuration an app context if none is set yet.
 */
package net.drasato.xfactor.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import net.drasato.xfactor.R;
import net.drasato.xfactor.data.Configuration;

public class TextViewCustomFont extends TextView {

	public TextViewCustomFont(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public TextViewCustomFont(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		try {
		    // Skipped in the layout editor preview; all exceptions are swallowed, leaving the
		    // default typeface.
		    if (!isInEditMode()) {
		    	if (Configuration.getAppContext() == null) {
		    		Configuration.setAppContext(getContext());
		    	}
		    			    	
		        TypedArray a=getContext().obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
		        int fontId = a.getInteger(R.styleable.CustomFontTextView_typeface, 0);
		        switch (fontId) {
		        case 1:
		        	setTypeface(Configuration.getTextTypeFace1());
		        	break;
		        case 2:
		        	setTypeface(Configuration.getTextTypeFace2());
		        	break;
		        case 3:
		        	setTypeface(Configuration.getTextTypeFace3());
		        	break;
		        case 4:
		        	setTypeface(Configuration.getTextTypeFace4());
		        	break;
		        }
		        a.recycle();
		    }
		} catch (Exception e) {
		}
	}
}
