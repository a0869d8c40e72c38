package tallavo.prtnl.lckrpg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.jaldenor.safephn.R;

import java.util.Arrays;
import java.util.List;

import tallavo.prtnl.lckrpg.utils.AlpSettings;
import tallavo.prtnl.lckrpg.widget.LockPatternView;

/**
 * Creates or compares a lock pattern, chosen by the intent's action.
 * <p>
 * {@link #ACTION_CREATE_PATTERN}: the user draws a pattern, then draws it again to confirm. The
 * result is RESULT_OK with the pattern in {@link #EXTRA_PATTERN} as a char array. With auto-save
 * on (AlpSettings.Security) the pattern is also kept for later comparing.
 * <p>
 * {@link #ACTION_COMPARE_PATTERN}: the user draws; the pattern is compared with
 * {@link #EXTRA_PATTERN} if given, else with the saved one. A match gives RESULT_OK. After
 * {@link #MAX_RETRIES} misses the result is {@link #RESULT_FAILED} with
 * {@link #EXTRA_RETRY_COUNT}. Back gives RESULT_CANCELED.
 */
public class LockPatternActivity extends Activity {

	public static final String ACTION_CREATE_PATTERN = LockPatternActivity.class.getName() + ".CREATE_PATTERN";
	public static final String ACTION_COMPARE_PATTERN = LockPatternActivity.class.getName() + ".COMPARE_PATTERN";
	public static final String EXTRA_PATTERN = LockPatternActivity.class.getName() + ".PATTERN";
	public static final String EXTRA_RETRY_COUNT = LockPatternActivity.class.getName() + ".RETRY_COUNT";

	/**
	 * Result code of a compare that ran out of tries (2).
	 */
	public static final int RESULT_FAILED = RESULT_FIRST_USER + 1;
	public static final int MAX_RETRIES = 3;
	public static final int MIN_CELLS = 4;

	private TextView mTextInfo;
	private LockPatternView mLockPatternView;
	private char[] mFirstPattern;
	private int mRetryCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		setContentView(R.layout.alp_lock_pattern);
		mTextInfo = findViewById(R.id.alp_textview_info);
		mLockPatternView = findViewById(R.id.alp_view_lock_pattern);

		final boolean create = ACTION_CREATE_PATTERN.equals(getIntent().getAction());
		mTextInfo.setText(create ? R.string.alp_msg_draw_pattern : R.string.alp_msg_draw_to_unlock);
		mLockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
			@Override
			public void onPatternDetected(List<LockPatternView.Cell> pattern) {
				char[] chars = LockPatternView.patternToChars(pattern);
				if (create) {
					doCreate(chars);
				} else {
					doCompare(chars);
				}
			}
		});
	}

	private void doCreate(char[] pattern) {
		if (mFirstPattern == null) {
			if (pattern.length < MIN_CELLS) {
				showWrong(R.string.alp_msg_connect_4dots);
				return;
			}
			mFirstPattern = pattern;
			mLockPatternView.clearPattern();
			mTextInfo.setText(R.string.alp_msg_redraw_to_confirm);
		} else if (Arrays.equals(mFirstPattern, pattern)) {
			if (AlpSettings.Security.isAutoSavePattern(this)) {
				AlpSettings.Security.setPattern(this, pattern);
			}
			Intent data = new Intent();
			data.putExtra(EXTRA_PATTERN, pattern);
			setResult(RESULT_OK, data);
			finish();
		} else {
			// Start over from the first drawing.
			mFirstPattern = null;
			showWrong(R.string.alp_msg_patterns_do_not_match);
		}
	}

	private void doCompare(char[] pattern) {
		char[] saved = getIntent().getCharArrayExtra(EXTRA_PATTERN);
		if (saved == null) {
			saved = AlpSettings.Security.getPattern(this);
		}
		Intent data = new Intent();
		if (Arrays.equals(saved, pattern)) {
			data.putExtra(EXTRA_RETRY_COUNT, mRetryCount);
			setResult(RESULT_OK, data);
			finish();
			return;
		}
		mRetryCount++;
		if (mRetryCount >= MAX_RETRIES) {
			data.putExtra(EXTRA_RETRY_COUNT, mRetryCount);
			setResult(RESULT_FAILED, data);
			finish();
		} else {
			showWrong(R.string.alp_msg_wrong_pattern);
		}
	}

	private void showWrong(int message) {
		mTextInfo.setText(message);
		mLockPatternView.setWrong(true);
	}
}
