/*
 * A keypad PIN flow uses this screen to check the current lock password; the same screen can also
 * send a new entry on for confirmation. Each digit from buttonClick goes through setEditText,
 * which compares the running value with the stored "locker" preference after every keypress. On a
 * match it either finishes with RESULT_OK, when started with "ChangeLock", or opens
 * ActivitySavePassword. The save button instead sends the typed text to ActivityConfirmPassword.
 * Both child screens share one request code, and onActivityResult closes this screen when either
 * returns RESULT_OK.
 */
package com.jaldenor.safephn.frontedview.file_activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.jaldenor.safephn.R;
import com.jaldenor.safephn.major_files.GlobleMethods;
import com.jaldenor.safephn.major_files.SharedData;

public class ActivityCurrentPassword extends AppCompatActivity {

	private ActionBar mActionBar;
	/***
	 * Define all view Component of the Activity.
	 */
	private Button mButtonSave, mButtonErase;
	private EditText mEditTextPassWord;

	/***
	 * Define Any String or Boolean Type Variable.
	 */
	private String mPassword = "";
	/**
	 * Only the presence of the "ChangeLock" extra matters, not its value.
	 */
	private boolean isChangeLock = false;
	/**
	 * Shared by both launched activities, so onActivityResult cannot tell which one answered.
	 */
	private static final int REQUEST_CONFIRM_PASSWORD = 5354;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GlobleMethods.setLanguage(this);
		setContentView(R.layout.activity_preset_pass);
		if(getIntent().hasExtra("ChangeLock")){
			isChangeLock = true;
		}
		setActionBar();
		initGloble();
	}

	/***
	 * Intialize all Golobal Values.
	 */
	public void initGloble() {
		mButtonSave = findViewById(R.id.button_done_save);
		mButtonErase = findViewById(R.id.button_erase);
		mEditTextPassWord = findViewById(R.id.edittext_password);
		setClickLisner();
	}

	private static String removeLastChar(String s) {
		// Callers must pass a non-empty string and each call site checks equals("") first; "45"
		// becomes "4".
		return s.substring(0, s.length() - 1);
	}

	/***
	 * Set Action Bar
	 */
	public void setActionBar() {
		try {
			mActionBar = getSupportActionBar();
			// The title is the same in every mode; errors such as a missing action bar are
			// swallowed.
			mActionBar.setTitle(getString(R.string.change_password));
			mActionBar.setDisplayShowTitleEnabled(true);
			mActionBar.setHomeButtonEnabled(true);
			mActionBar.setDisplayHomeAsUpEnabled(true);
		} catch (Exception e) {
		}
	}

	/***
	 * Creating set Click listner of all view Component.
	 *
	 */
	public void setClickLisner() {
		mButtonErase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The guard keeps removeLastChar from running on an empty string.
				if (!mPassword.equals("")) {
					mPassword = removeLastChar(mPassword);
					mEditTextPassWord.setText("" + mPassword);
					mEditTextPassWord.setSelection(mEditTextPassWord.getText().length());
				}
			}
		});

		mButtonSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (checkValidation()) {
						Intent intent = new Intent(ActivityCurrentPassword.this, ActivityConfirmPassword.class);
						// The confirm screen reads this as its expected value and returns
						// RESULT_OK after storing it, which then closes this screen too.
						intent.putExtra("Password", mEditTextPassWord.getText().toString().trim());
						startActivityForResult(intent,REQUEST_CONFIRM_PASSWORD);
					} else {
						Toast.makeText(ActivityCurrentPassword.this, getString(R.string.fill_values), Toast.LENGTH_LONG)
								.show();
					}
				} catch (Exception e) {
				}
			}
		});

		// Hiding the keyboard on each tap of the field keeps the system keyboard from covering the
		// digit keypad.
		final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mEditTextPassWord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});

		mEditTextPassWord.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Erase is INVISIBLE while the field is empty and reappears with the first digit.
				boolean hasText = mEditTextPassWord.getText().toString().length() > 0 ? true : false;
				mButtonErase.setVisibility(hasText == false ? View.INVISIBLE : View.VISIBLE);
			}
		});
	}

	/***
	 * Checking the validation of Entry by user in Text Field.
	 *
	 * @return true if Value is properly set. false otherwise.
	 */
	public boolean checkValidation() {
		try {
			// Whitespace-only text counts as empty; this toast is followed by the save handler's
			// generic one.
			if (mEditTextPassWord.getText().toString().trim().length() == 0) {
				Toast.makeText(ActivityCurrentPassword.this, getString(R.string.enter_your_password), Toast.LENGTH_LONG)
						.show();
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/***
	 * Set Text in EditText on each click listner of button.
	 *
	 * @param txt
	 */
	public void setEditText(String txt) {
		mPassword = (mPassword + txt);
		mEditTextPassWord.setText("" + mPassword);
		mEditTextPassWord.setSelection(mEditTextPassWord.getText().length());
		// The check runs on every keypress: with a stored "12", pressing 1 gives no match, and
		// pressing 2 then matches at once, before any longer entry.
		String locker_password = SharedData.getStringPrefs("locker",this);
		if(mPassword.equals(locker_password)){
			if(isChangeLock){
				// In change-lock mode the caller only needs proof that the current password was
				// entered.
				setResult(RESULT_OK);
				this.finish();
			}else{
				// Otherwise the verified password is handed on together with the "ChangePassword"
				// flag.
				Intent intent = new Intent(ActivityCurrentPassword.this, ActivitySavePassword.class);
				intent.putExtra("Password", mEditTextPassWord.getText().toString().trim());
				intent.putExtra("ChangePassword", true);
				startActivityForResult(intent,REQUEST_CONFIRM_PASSWORD);
			}
		}
	}

	/***
	 * Click event of all Button.
	 *
	 * @param view
	 */
	public void buttonClick(View view) {
		switch (view.getId()) {
			case R.id.button_zero:
				setEditText("0");
				break;

			case R.id.button_one:
				setEditText("1");
				break;

			case R.id.button_two:
				setEditText("2");
				break;

			case R.id.button_three:
				setEditText("3");
				break;

			case R.id.button_four:
				setEditText("4");
				break;

			case R.id.button_five:
				setEditText("5");
				break;

			case R.id.button_six:
				setEditText("6");
				break;

			case R.id.button_sevan:
				setEditText("7");
				break;

			case R.id.button_eight:
				setEditText("8");
				break;

			case R.id.button_nine:
				setEditText("9");
				break;

			case R.id.button_x:
				if (!mPassword.equals("")) {
					mPassword = removeLastChar(mPassword);
					mEditTextPassWord.setText("" + mPassword);
					mEditTextPassWord.setSelection(mEditTextPassWord.getText().length());
				}
				break;

			case R.id.button_v:
				if (!mPassword.equals("")) {
					mPassword = removeLastChar(mPassword);
					mEditTextPassWord.setText("" + mPassword);
					mEditTextPassWord.setSelection(mEditTextPassWord.getText().length());
				}
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up navigation reports a cancel to the caller.
			setResult(RESULT_CANCELED);
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CONFIRM_PASSWORD && resultCode == RESULT_OK) {
			// A successful child result closes this screen as well, so the user leaves the whole
			// flow in one step.
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
