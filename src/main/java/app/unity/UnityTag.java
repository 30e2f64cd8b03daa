/*
 * Holds one string computed at construction from a fixed label and the given tag.
 */
package app.unity;

public final class UnityTag {

	public final String tag;

	public UnityTag(String tag) {
		this.tag = android.support.v4.media.a_2.g("UnityScar", tag);
	}

}
