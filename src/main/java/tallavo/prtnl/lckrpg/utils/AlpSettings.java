package tallavo.prtnl.lckrpg.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the pattern library, kept in its own preferences file.
 */
public class AlpSettings {

	private AlpSettings() {
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(Alp.LIB_NAME + "_" + Alp.UID, Context.MODE_PRIVATE);
	}

	public static class Security {
		private static final String KEY_AUTO_SAVE_PATTERN = "auto_save_pattern";
		private static final String KEY_PATTERN = "pattern";

		private Security() {
		}

		/**
		 * When on, a pattern created by LockPatternActivity is also kept for later comparing.
		 */
		public static void setAutoSavePattern(Context context, boolean autoSave) {
			getPrefs(context).edit().putBoolean(KEY_AUTO_SAVE_PATTERN, autoSave).commit();
		}

		public static boolean isAutoSavePattern(Context context) {
			return getPrefs(context).getBoolean(KEY_AUTO_SAVE_PATTERN, false);
		}

		public static void setPattern(Context context, char[] pattern) {
			getPrefs(context).edit().putString(KEY_PATTERN, new String(pattern)).commit();
		}

		/**
		 * The saved pattern, or null when none is saved.
		 */
		public static char[] getPattern(Context context) {
			String pattern = getPrefs(context).getString(KEY_PATTERN, null);
			return pattern == null ? null : pattern.toCharArray();
		}
	}
}
