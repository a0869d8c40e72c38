package tallavo.prtnl.lckrpg.utils;

/**
 * Holds constants that identify the pattern library.
 */
public class Alp {
	public static final String LIB_NAME = "android-lockpattern";
	public static final String LIB_VERSION_NAME = "7.0.0";
	public static final String UID = "a6eedbe5-1cf9-4684-8134-ad4ec9f6a131";

	/**
	 * The private constructor keeps the class from being instantiated.
	 */
	private Alp() {
		/* may not be instantiated ... this class is a purely static holding class */
	}
}
