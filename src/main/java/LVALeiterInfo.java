/*
 * A list of leader names tagged with a course name, which toString returns.
 */
import java.util.LinkedList;

class LVALeiterInfo extends LinkedList {
	private String LVAName;

	LVALeiterInfo(String nLVAName) {
		super();
		LVAName = new String(nLVAName);
	}

	public String toString() {
		return LVAName;
	}
}
