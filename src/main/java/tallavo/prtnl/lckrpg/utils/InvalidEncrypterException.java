/*
 * Unchecked exception type with no members beyond its fixed serialization version ID.
 */
package tallavo.prtnl.lckrpg.utils;

public class InvalidEncrypterException extends RuntimeException {

	private static final long serialVersionUID = -1709666714042537187L;

}
