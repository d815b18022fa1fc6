package net.drasato.xfactor.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import net.drasato.xfactor.R;
import net.drasato.xfactor.data.Configuration;

/**
 * EditText whose typeface comes from the CustomFontTextView styleable, as TextViewCustomFont.
 */
public class EditTextCustomFont extends EditText {

	public EditTextCustomFont(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public EditTextCustomFont(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	/**
	 * Font index 1–4 picks a Configuration typeface; any other value keeps the default typeface.
	 */
	private void init(AttributeSet attrs) {
		try {
			if (!isInEditMode()) {
				if (Configuration.getAppContext() == null) {
					Configuration.setAppContext(getContext());
				}

				TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
				int fontId = a.getInteger(R.styleable.CustomFontTextView_typeface, 0);
				if (fontId >= 1 && fontId <= 4) {
					setTypeface(Configuration.getTextTypeFace(fontId - 1));
				}
				a.recycle();
			}
		} catch (Exception e) {
		}
	}
}
