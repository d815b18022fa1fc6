/*
 * A Button whose typeface comes from the integer typeface attribute of the CustomFontTextView
 * styleable: values 1 to 4 select the matching Configuration typeface, and 0, the default, or any
 * other value keeps the button's normal font.
 */
package net.drasato.xfactor.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import net.drasato.xfactor.R;
import net.drasato.xfactor.data.Configuration;

public class ButtonCustomFont extends Button{

	    public ButtonCustomFont(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        init(attrs);
	    }
	 
	    public ButtonCustomFont(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	        init(attrs);
	    }
	 
	    private void init(AttributeSet attrs) {
	        try {
	        	// Skipped in edit mode, so the layout preview shows the default font.
	        	if(!isInEditMode()){
	            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
	            final int fontId = a.getInteger(R.styleable.CustomFontTextView_typeface, 0);
	            
	            switch(fontId){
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
	            // Returns the TypedArray to the framework after its single read, as the TypedArray
	            // API requires.
	            a.recycle();
	        }
	        } catch (Exception e) {
	        }
	    }
}
