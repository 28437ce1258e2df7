// Stand-in for the host platform's kd.bos API: resource strings, with the description as the only language.
package kd.bos.dataentity.resource;

public class ResManager {

	/**
	 * Returns the description as is; the platform looks the text up by resourceId.
	 */
	public static String loadKDString(String description, String resourceId, String systemType, Object... args) {
		return description;
	}
}
