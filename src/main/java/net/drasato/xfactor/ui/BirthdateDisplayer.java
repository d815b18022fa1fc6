/*
 * Shows a birth date as separate day, month and year text fields and lets the user change it
 * through a DatePicker dialog opened by tapping any of the three. setActivity must come before any
 * tap, because it builds the dialog; until then the click listener's show call fails inside its
 * try block. The picker listener and setDate both write the birthDay, birthMonth and birthYear
 * strings and then call displayeDate, which pads and shows them, and the getters read back the
 * shown text. Dates after 31 December 2013 are blocked, by setMaxDate or, on Gingerbread, by the
 * listener.
 */
package net.drasato.xfactor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import net.drasato.xfactor.R;
import net.drasato.xfactor.data.Configuration;

public class BirthdateDisplayer extends LinearLayout{

	TextView tvDay;
	TextView tvMonth;
	TextView tvYear;
	
	Activity parentActivity=null;
	
	Dialog dialogBirthday;
	
	String birthDay=null,birthMonth=null,birthYear=null;
	
	OnClickListener clickListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try{
				dialogBirthday.show();
			}catch(Exception e){}
		}
	};
	
	
	public BirthdateDisplayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if(!isInEditMode())
        initialize();
    }

 
    public BirthdateDisplayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode())
        initialize();
    }

 
    public BirthdateDisplayer(Context context) {
        super(context);
        if(!isInEditMode())
        initialize();
    }
    
    void initialize(){
    	try{
    		inflate(getContext(), R.layout.layout_birth_date_selector, this);
    		tvDay=(TextView) findViewById(R.id.tvDay);
    		tvMonth=(TextView) findViewById(R.id.tvMonth);
    		tvYear=(TextView) findViewById(R.id.tvYear);
    		
    		((LinearLayout) findViewById(R.id.llDay)).setOnClickListener(clickListener);
    		((LinearLayout) findViewById(R.id.llMonth)).setOnClickListener(clickListener);
    		((LinearLayout) findViewById(R.id.llYear)).setOnClickListener(clickListener);
    	}catch(Exception e){}
    }
    
    public void setActivity(Activity activity){
    	try{
    		parentActivity=activity;
    		setupDialog();
    	}catch(Exception e){}
    }
    
    /**
     * The month is shown as given, while the picker path adds one to its zero-based month, so pass
     * 1 to 12 to match. A call made before setActivity is undone, since the first setupDialog
     * shows its default date.
     */
    public void setDate(final int day,final int month,final int year){
    	try{
    		birthDay=String.valueOf(day);
    		birthMonth=String.valueOf(month);
    		birthYear=String.valueOf(year);
    		displayeDate();
    	}catch(Exception e){}
    }
    
    void setupDialog(){
    	try{
    		// Guarded so a second setActivity keeps the existing dialog and the date already
    		// shown.
    		if(parentActivity!=null&&dialogBirthday==null){
    			dialogBirthday=new Dialog(parentActivity);
    			dialogBirthday.requestWindowFeature(Window.FEATURE_NO_TITLE);
    			dialogBirthday.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    			View layout=inflate(getContext(), R.layout.dialog_birthday, null);
    			final DatePicker dp=(DatePicker) layout.findViewById(R.id.dp);
    			Button btnDone=(Button) layout.findViewById(R.id.btnDone);
    			btnDone.setOnClickListener(new OnClickListener() {
    				
    				@Override
    				public void onClick(View arg0) {
    					// The date is already shown as the picker changes, so Done only closes the
    					// dialog.
    					dialogBirthday.dismiss();
    				}
    			});
    			
    			final Calendar now=Calendar.getInstance();
    			// Calendar months are zero-based, so DECEMBER is 11 here, while the shown month
    			// below is written as 12.
    			final int year=2013;final int month=Calendar.DECEMBER;final int day=31;
    			now.set(year, month, day);
    			DateChangedListener dateListener=new DateChangedListener();
    			
    			dp.init(year, month, day, dateListener);
    			
    			// setMaxDate is unavailable on Gingerbread; the listener clamps the date there instead
				if(!Configuration.isGingerbread()) {
					dp.setMaxDate(now.getTimeInMillis());      
				}
    				
    			birthDay=String.valueOf(day);
    			birthMonth=String.valueOf(12);
    			birthYear=String.valueOf(year);
    			displayeDate();
    			dialogBirthday.setContentView(layout);
    			dialogBirthday.setCancelable(true);
    		}
    	}catch(Exception e){}
    }
    
    void displayeDate(){
    	try{
    		// Day and month are padded to two digits, so 5 becomes "05"; the year is shown
    		// unpadded.
    		if(birthDay!=null && birthDay.length()==1)
    			birthDay="0"+birthDay;
    		if(birthMonth!=null && birthMonth.length()==1)
    			birthMonth="0"+birthMonth;
    		
    		tvDay.setText((birthDay==null)?"":birthDay);
    		tvMonth.setText((birthMonth==null)?"":birthMonth);
    		tvYear.setText((birthYear==null)?"":birthYear);
    	}catch(Exception e){}
    }
    
    /**
     * Returns the shown, padded text, for example "05", not the raw value that was set.
     */
    public String getBirthDay(){
    	return tvDay.getText().toString();
    }
    public String getBirthMonth(){
    	return tvMonth.getText().toString();
    }
    public String getBirthYear(){
    	return tvYear.getText().toString();
    }


	class DateChangedListener implements DatePicker.OnDateChangedListener{

		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			try{
				
				// Here the limit is 31 Dec 2013 (month 11), the setMaxDate limit used on other
				// versions.
				if(Configuration.isGingerbread()) {
					final Calendar now=Calendar.getInstance();
	    			final int year2=2013;final int month=Calendar.DECEMBER;final int day=31;
	    			now.set(year2, month, day);
	    			
	    			final Calendar newDate=Calendar.getInstance();
	    			newDate.set(year, monthOfYear, dayOfMonth);
	    			
	    			// Example: picking 5 March 2014 is after the limit, so the picker is reset to
	    			// 31 December 2013 with this same listener, and that date is shown as
	    			// 31/12/2013.
	    			if(now.before(newDate)){
	    				view.init(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), this);
	    				birthDay=String.valueOf(now.get(Calendar.DAY_OF_MONTH));
	        			birthMonth=String.valueOf(now.get(Calendar.MONTH)+1);
	        			birthYear=String.valueOf(now.get(Calendar.YEAR));
	        			displayeDate();
	        			
	    			}else{
					birthDay=String.valueOf(dayOfMonth);
				    			birthMonth=String.valueOf(monthOfYear+1);
				    			birthYear=String.valueOf(year);
				    			displayeDate();
	    			}
				}else{
				// On other versions setMaxDate already keeps the picker within the limit, so the
				// value is taken as is, with the zero-based month raised by one.
				birthDay=String.valueOf(dayOfMonth);
				    			birthMonth=String.valueOf(monthOfYear+1);
				    			birthYear=String.valueOf(year);
				    			displayeDate();
				}
			}catch(Exception e){}
		}
		
	}
	

}
