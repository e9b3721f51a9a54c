/*
 * Maps type codes 1 to 4 to names, and gives the text "null" for any other code.
 */
package devicetype;

public final class DeviceTypes {
	@SuppressWarnings("unused")
	public static String typeName(int type) {
		if(type == 1)
			return "NOT_SUPPORTED";
		if(type == 4)
			return "BROADCOM";
		if(type == 3)
			return "SAMSUNG";
		if(type == 2)
			return "ANDROID";
		return "null";
	}
}
