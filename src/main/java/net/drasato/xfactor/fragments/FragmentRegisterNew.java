/*
 * Android support fragment that gathers registration details (names, email, password, gender,
 * country, birth date and two opt-in choices) and passes a validated request to the
 * UserAuthenticator singleton. setupPendingDetails may be called first to mark a registration that
 * is pending after a social network login; initialize, run from onViewCreated, binds the views,
 * sets default choices and, in the pending case, hides the password fields and prefills from the
 * GigyaUser. Taps reach onClick, which toggles the boolean flags and their checkbox images, or
 * sends the register button to setAccountInfo or register depending on socialPending. The host
 * activity must implement OnLoginFragmentsListener, which onAttach enforces, and it receives the
 * progress and terms callbacks.
 */
package net.drasato.xfactor.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import net.drasato.xfactor.R;
import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.UserAuthenticator;
import net.drasato.xfactor.data.gigya.objects.GigyaUser;
import net.drasato.xfactor.listeners.OnLoginFragmentsListener;
import net.drasato.xfactor.ui.BirthdateDisplayer;
import net.drasato.xfactor.ui.CountryDisplayer;

/**
 * Fragment shown to the user on the register page
 */
public class FragmentRegisterNew extends Fragment implements View.OnClickListener {

	/**
	 * Each flag mirrors one on-screen checkbox; isMale alone drives both gender images, so male
	 * and female can never both be checked.
	 */
	boolean isMale = false;
	boolean isSearch = false;
	boolean isTerms = false;
	boolean isAds = false;

	EditText etFirstName, etLastName, etEmail, etPassword, etConfirm;
	TextView tvMale, tvFemale, tvTerms, tvAdds, tvSearch, tvRegister;
	ImageView ivMale, ivFemale, ivTerms, ivAds, ivSearch;
	CountryDisplayer countryDisplayer;
	BirthdateDisplayer birthdateDisplayer;

	/**
	 * Set only by setupPendingDetails and read by initialize and onClick; user is expected to be
	 * non-null whenever socialPending is true.
	 */
	boolean socialPending = false;
	GigyaUser user;

	public FragmentRegisterNew() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//Setup the view from XML
		return inflater.inflate(R.layout.fragment_register_new_user, null, false);
	}

	/**
	 * getView() returns null until onCreateView has returned, so initialize has to run here rather
	 * than inside onCreateView.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		//Setup the remaining stuff AFTER the view is created
		initialize();
	}

	/**
	 * Method used for initialization of listeners, texts, etc ...
	 */
	void initialize() {
		// If any step throws, for example a cast or a missing view, the remaining setup is skipped
		// without notice and later fields stay null.
		try {
			etFirstName = (EditText) getView().findViewById(R.id.etFirstName);
			etLastName = (EditText) getView().findViewById(R.id.etLasttName);
			etEmail = (EditText) getView().findViewById(R.id.etEmail);
			etPassword = (EditText) getView().findViewById(R.id.etPassword);
			etConfirm = (EditText) getView().findViewById(R.id.etConfirm);
			tvMale = (TextView) getView().findViewById(R.id.tvMale);
			tvFemale = (TextView) getView().findViewById(R.id.tvFemale);
			tvTerms = (TextView) getView().findViewById(R.id.tvTerms);
			tvAdds = (TextView) getView().findViewById(R.id.tvAdds);
			tvSearch = (TextView) getView().findViewById(R.id.tvSearch);
			tvRegister = (TextView) getView().findViewById(R.id.tvRegister);
			ivFemale = (ImageView) getView().findViewById(R.id.ivFemale);
			ivMale = (ImageView) getView().findViewById(R.id.ivMale);
			ivAds = (ImageView) getView().findViewById(R.id.ivAds);
			ivSearch = (ImageView) getView().findViewById(R.id.ivSearch);
			ivTerms = (ImageView) getView().findViewById(R.id.ivTerms);
			countryDisplayer = (CountryDisplayer) getView().findViewById(R.id.countryDisplayer);
			birthdateDisplayer = (BirthdateDisplayer) getView().findViewById(R.id.birthdatDisplayer);

			//This is needed for the displayers to work
			countryDisplayer.setActivity(getActivity());
			birthdateDisplayer.setActivity(getActivity());

			//By default : select male by default
			isMale = true;
			// Needs ivMale and ivFemale to be bound already, which is why the defaults come after
			// all findViewById calls.
			updateCBGender();

			//By default : select Receive Adds
			isAds = true;
			ivAds.setImageResource(R.drawable.icon_checkbox_checked);

			//By default : select Include my profile in search
			isSearch = true;
			ivSearch.setImageResource(R.drawable.icon_checkbox_checked);

			//By default : accepting the terms is not selected
			isTerms = false;
			ivTerms.setImageResource(R.drawable.icon_checkbox);

			//Setup the listeners for all the possible actions by the user
			getView().findViewById(R.id.llAdds).setOnClickListener(this);
			getView().findViewById(R.id.llSearch).setOnClickListener(this);
			getView().findViewById(R.id.llTerms).setOnClickListener(this);
			getView().findViewById(R.id.llMale).setOnClickListener(this);
			getView().findViewById(R.id.llFemale).setOnClickListener(this);
			tvRegister.setOnClickListener(this);
			getView().findViewById(R.id.tvTermsLink).setOnClickListener(this);

			//Special treatment for Social Network pending
			if (socialPending) {
				//Social Network pending = one Social Network logged in
				etPassword.setVisibility(View.GONE);
				// Hidden because setAccountInfo neither reads nor validates the password fields.
				etConfirm.setVisibility(View.GONE);

				String firstName = user.getFirstName();
				String lastName = user.getLastName();
				String email = user.getEmail();
				// A zero in any date part counts as unknown: day 12, month 0, year 1990 leaves the
				// displayer at its own default date.
				int birthDay = user.getBirthDay();
				int birthMonth = user.getBirthMonth();
				int birthYear = user.getBirthYear();
				Configuration.GENDER gender = user.getGender();

				etFirstName.setText(firstName);
				etLastName.setText(lastName);
				etEmail.setText(email);

				//Fill the date
				if ((birthDay != 0) && (birthMonth != 0) && (birthYear != 0))
					birthdateDisplayer.setDate(birthDay, birthMonth, birthYear);

				// Only FEMALE changes the male default; any other gender value keeps male
				// selected.
				if (gender == Configuration.GENDER.FEMALE) {
					isMale = false;
					updateCBGender();
				}

			}
		} catch (Exception ex) {

		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast fails when the activity does not implement the interface, and the rethrown
		// exception names the activity in its message.
		try {
			//Make sure that container activity implement the callback interface
			listener = (OnLoginFragmentsListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnLoginFragmentsListener");
		}
	}

	/**
	 * Assigned in onAttach; register, setAccountInfo and gotoTerms all depend on it being set.
	 */
	OnLoginFragmentsListener listener;

	/**
	 * Only stores the flag and user; the prefill itself happens later in initialize.
	 */
	public void setupPendingDetails(GigyaUser user) {
		try {
			socialPending = true;
			this.user = user;
		} catch (Exception ex) {
		}
	}

	/**
	 * Method used to register a new user (using email/password)
	 */
	public void register() {
		// The checks below run in order and only the first failure shows a toast, e.g. password
		// "abc12" with confirm "abc12" passes the match check but fails the length check because 5
		// < 6.
		String email = etEmail.getText().toString();
		String password = etPassword.getText().toString();
		String firstName = etFirstName.getText().toString();
		String lastName = etLastName.getText().toString();
		String confirm = etConfirm.getText().toString();

		//First check for requirements
		if ((email.length() <= 0) || (password.length() <= 0) || (firstName.length() <= 0) ||
			(lastName.length() <= 0) || (confirm.length() <= 0))
			Configuration.displayToast(R.string.message_all_fields_required, Toast.LENGTH_SHORT);
		else if (!Configuration.isEmailFormat(email))
			Configuration.displayToast(R.string.message_invalid_email, Toast.LENGTH_SHORT);
		else if (!password.equals(confirm))
			Configuration.displayToast(R.string.message_must_confirm_password, Toast.LENGTH_SHORT);
		else if (password.length() < 6)
			Configuration.displayToast(R.string.message_password_minimum_characters, Toast.LENGTH_SHORT);
		else if (!isTerms)
			Configuration.displayToast(R.string.message_must_check_terms, Toast.LENGTH_SHORT);
		else {
			//Get the data, and send the request
			Configuration.GENDER gender = Configuration.GENDER.MALE;
			// Gender is derived from the single flag: isMale false means FEMALE, otherwise MALE.
			if (!isMale)
				gender = Configuration.GENDER.FEMALE;
			String country = countryDisplayer.getCountry();
			String birthDay = birthdateDisplayer.getBirthDay();
			String birthMonth = birthdateDisplayer.getBirthMonth();
			String birthYear = birthdateDisplayer.getBirthYear();

			// Progress is switched on before the request; nothing in this fragment switches it off
			// again.
			listener.onShowProgress(true);

			UserAuthenticator
					.getInstance()
					.registerViaGigya(firstName, lastName, email, password, gender, birthDay, birthMonth, birthYear,
							country, isAds, isSearch);
		}

	}

	/**
	 * Method used to complete previous registration (using a social network way)
	 */
	public void setAccountInfo() {
		// Same rule order as register minus the password and confirm checks, because those fields
		// are hidden in the pending case.
		String email = etEmail.getText().toString();
		String firstName = etFirstName.getText().toString();
		String lastName = etLastName.getText().toString();

		//First check for requirements
		if ((email.length() <= 0) || (firstName.length() <= 0) || (lastName.length() <= 0))
			Configuration.displayToast(R.string.message_all_fields_required, Toast.LENGTH_SHORT);
		else if (!Configuration.isEmailFormat(email))
			Configuration.displayToast(R.string.message_invalid_email, Toast.LENGTH_SHORT);
		else if (!isTerms)
			Configuration.displayToast(R.string.message_must_check_terms, Toast.LENGTH_SHORT);
		else {
			//Get the data, and send the request
			Configuration.GENDER gender = Configuration.GENDER.MALE;
			if (!isMale)
				gender = Configuration.GENDER.FEMALE;
			String country = countryDisplayer.getCountry();
			String birthDay = birthdateDisplayer.getBirthDay();
			String birthMonth = birthdateDisplayer.getBirthMonth();
			String birthYear = birthdateDisplayer.getBirthYear();

			listener.onShowProgress(true);

			UserAuthenticator
					.getInstance()
					.completePendingRegistrationViaGigya(firstName, lastName, email, gender, birthDay, birthMonth,
							birthYear, country, isAds, isSearch);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			// Unknown ids fall through with no effect, and any exception from a handler is
			// swallowed by the surrounding catch.
			switch (v.getId()) {

				case R.id.llAdds:
					isAds = !isAds;
					ivAds.setImageResource(isAds ? R.drawable.icon_checkbox_checked : R.drawable.icon_checkbox);
					break;

				case R.id.llSearch:
					isSearch = !isSearch;
					ivSearch.setImageResource(isSearch ? R.drawable.icon_checkbox_checked : R.drawable.icon_checkbox);
					break;

				case R.id.llTerms:
					isTerms = !isTerms;
					ivTerms.setImageResource(isTerms ? R.drawable.icon_checkbox_checked : R.drawable.icon_checkbox);
					break;

				case R.id.llMale:
					isMale = true;
					updateCBGender();
					break;

				case R.id.llFemale:
					isMale = false;
					updateCBGender();
					break;

				case R.id.tvTermsLink:
					gotoTerms();
					break;

				case R.id.tvRegister:
					// The same button serves both flows; socialPending picks between completing
					// the pending registration and creating a new account.
					if (socialPending)
						setAccountInfo();
					else
						register();
					break;

			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Method used to update CB GENDER on screen
	 */
	void updateCBGender() {
		// The two images are always set opposite to each other, which keeps the pair behaving like
		// a radio group.
		ivMale.setImageResource(isMale ? R.drawable.icon_checkbox_checked : R.drawable.icon_checkbox);
		ivFemale.setImageResource(isMale ? R.drawable.icon_checkbox : R.drawable.icon_checkbox_checked);
	}

	/**
	 * Method used to to open terms page
	 */
	void gotoTerms() {
		// Opening the terms is left to the host activity through the listener.
		listener.onOpenTerms();
	}

}
