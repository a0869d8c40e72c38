/*
 * A keypad PIN flow uses this screen as its second step. The caller passes the first entry as the
 * "Password" extra, and the user types the PIN again with digit buttons that buttonClick handles.
 * On a match the value goes to shared preferences and the activity finishes with RESULT_OK. Intent
 * extras read in onCreate pick the mode: "CreatePassword" stores a backup password, plus an
 * optional lock and type, while any other case stores the text as the "locker" password.
 * buttonClick appends to mPassword and mirrors it into the EditText, so mPassword and the field's
 * text must stay in step.
 */
package com.jaldenor.safephn.frontedview.file_activities;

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

public class ActivityConfirmPassword extends AppCompatActivity {

	private ActionBar mActionBar;
	/***
	 * Define all view Component of the Activity.
	 */
	private Button mButtonSave, mButtonErase;
	/**
	 * Shows the digits typed so far; tapping it hides the soft keyboard, so input comes from the
	 * digit buttons.
	 */
	private EditText mEditTextPassWord;

	/***
	 * Define Any String or Boolean Type Variable.
	 */
	private String mPassword = "", mPasswordToConfirm;
	/**
	 * Both flags stay false when neither mode extra is present, which gives the plain
	 * edit-password title.
	 */
	private boolean isChangePassword = false;
	private boolean isCreataBackup = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GlobleMethods.setLanguage(this);
		setContentView(R.layout.activity_re_password);

		// If both extras are present, "ChangePassword" wins because it is checked first.
		if (getIntent().hasExtra("ChangePassword")) {
			isChangePassword = true;
			isCreataBackup = false;
		} else if (getIntent().hasExtra("CreatePassword")) {
			isChangePassword = false;
			isCreataBackup = true;
		}
		// The title depends on the mode flags, so they must be set before this call.
		setActionBar();
		initGloble();
	}

	/***
	 * Set Action Bar
	 */
	public void setActionBar() {
		try {
			mActionBar = getSupportActionBar();
			// Backup mode takes priority over the change/edit titles; any failure here, such as a
			// missing action bar, is swallowed and leaves the default title.
			if (isCreataBackup) {
				mActionBar.setTitle(getString(R.string.confirm_backup_password));
			} else {
				mActionBar.setTitle(getString(isChangePassword ? R.string.change_password : R.string.edit_password));
			}

			mActionBar.setDisplayShowTitleEnabled(true);
			mActionBar.setHomeButtonEnabled(true);
			mActionBar.setDisplayHomeAsUpEnabled(true);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/***
	 * Read data come from previous Activity.
	 */
	public void readIntentValue() {
		if (getIntent().hasExtra("Password")) {
			mPasswordToConfirm = getIntent().getStringExtra("Password");
		}
	}

	/***
	 * Intialize all Golobal Values.
	 */
	public void initGloble() {
		// Runs before the listeners are attached, so the save handler has the expected value from
		// the first tap.
		readIntentValue();
		mButtonSave = findViewById(R.id.button_done_save);
		mButtonErase = findViewById(R.id.button_erase);
		mEditTextPassWord = findViewById(R.id.edittext_password);
		setClickLisner();
	}

	/***
	 * Creating set Click listner of all view Component.
	 *
	 */
	public void setClickLisner() {
		mButtonSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (checkValidation()) {
						// Compares the expected value with the button-built mPassword, not the
						// field text; an extra of "1234" matches only after the keys 1, 2, 3, 4
						// were pressed.
						if (mPasswordToConfirm != null && mPasswordToConfirm.equals(mPassword)) {
							if (isCreataBackup) {
								// The lock and type extras are stored only when both are present;
								// a half-supplied pair writes neither.
								if (getIntent().hasExtra("lock") && getIntent().hasExtra("type")) {
									SharedData.setStringPrefs("locker", ActivityConfirmPassword.this,
											getIntent().getExtras().getString("lock"));
									SharedData.setIntPref("Type", ActivityConfirmPassword.this, getIntent().getExtras().getInt("type"));
								}
								// Stores the trimmed field text, which equals mPassword as long as
								// input only comes through the keypad methods.
								SharedData.setStringPrefs("backuppassword", ActivityConfirmPassword.this, mEditTextPassWord.getText().toString().trim());
							} else {
								SharedData.setStringPrefs("locker", ActivityConfirmPassword.this, mEditTextPassWord.getText().toString().trim());
							}
							// RESULT_OK tells the caller the value was saved.
							setResult(RESULT_OK);
							finish();
						} else {
							Toast.makeText(ActivityConfirmPassword.this, R.string.password_not_match, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(ActivityConfirmPassword.this, getString(R.string.fill_values), Toast.LENGTH_LONG)
								.show();
					}
				} catch (Exception e) {
				}
			}
		});

		mButtonErase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The guard is needed because removeLastChar fails on an empty string.
				if (!mPassword.equals("")) {
					mPassword = removeLastChar(mPassword);
					mEditTextPassWord.setText("" + mPassword);
					mEditTextPassWord.setSelection(mEditTextPassWord.getText().length());
				}
			}
		});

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
				// Erase turns INVISIBLE, keeping its layout space, once the field is empty, for
				// example after the last digit is erased.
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
			// Whitespace-only text counts as empty; this shows its own toast, and the save handler
			// then shows a second, generic one.
			if (mEditTextPassWord.getText().toString().trim().length() == 0) {
				Toast.makeText(ActivityConfirmPassword.this, getString(R.string.enter_your_password), Toast.LENGTH_LONG)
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
	public void setEditTextValus(String txt) {
		// Appends one digit and rewrites the whole field with the cursor at the end; "12" plus "3"
		// shows "123" with the cursor after the 3.
		mPassword = (mPassword + txt);
		mEditTextPassWord.setText("" + mPassword);
		mEditTextPassWord.setSelection(mEditTextPassWord.getText().length());
	}

	private static String removeLastChar(String s) {
		// Callers must pass a non-empty string; "123" becomes "12".
		return s.substring(0, s.length() - 1);
	}

	/***
	 * Click event of all Button.
	 *
	 * @param view
	 */
	public void buttonClick(View view) {
		switch (view.getId()) {
			case R.id.button_zero:
				setEditTextValus("0");
				break;

			case R.id.button_one:
				setEditTextValus("1");
				break;

			case R.id.button_two:
				setEditTextValus("2");
				break;

			case R.id.button_three:
				setEditTextValus("3");
				break;

			case R.id.button_four:
				setEditTextValus("4");
				break;

			case R.id.button_five:
				setEditTextValus("5");
				break;

			case R.id.button_six:
				setEditTextValus("6");
				break;

			case R.id.button_sevan:
				setEditTextValus("7");
				break;

			case R.id.button_eight:
				setEditTextValus("8");
				break;

			case R.id.button_nine:
				setEditTextValus("9");
				break;

			// button_x and button_v both delete the last digit, with the same empty guard as the
			// erase button.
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
			// Up navigation reports a cancel, so the caller can tell nothing was saved.
			setResult(RESULT_CANCELED);
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
