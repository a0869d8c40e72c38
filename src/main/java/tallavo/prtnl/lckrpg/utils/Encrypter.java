/*
 * Converts a lock pattern's list of cells to a char array and back, each call given a Context.
 */
package tallavo.prtnl.lckrpg.utils;

import android.content.Context;

import java.util.List;

import tallavo.prtnl.lckrpg.widget.LockPatternView;

public interface Encrypter {
	char[] encrypt(Context context, List<LockPatternView.Cell> pattern);
	List<LockPatternView.Cell> decrypt(Context context, char[] chars);
}
