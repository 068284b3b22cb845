/**
 * Null-aware comparisons returning negative, zero or positive; identical references give 0, and a
 * null sorts after any non-null value.
 */
public class Compare {
	
	public Compare()
	{
		
	}
	
	public static int string(Object o1, Object o2)
	{
		if (o1 == o2) {
			return 0;
		} else if (o1 == null && o2 != null) {
			return 1;
		} else if (o1 != null && o2 == null) {
			return -1;
		} else {
			return ((Comparable) o1.toString()).compareTo(o2);
		}
	}
	
	public static int simpledate(Object o1, Object o2)
	{
		if (o1 == o2) {
			return 0;
		} else if (o1 == null && o2 != null) {
			return 1;
		} else if (o1 != null && o2 == null) {
			return -1;
		} else {
			// Dates are ordered by the text of their toString form, character by character.
			String s1=o1.toString();
			String s2=o2.toString();
			return s1.compareTo(s2);
		}
	}
}
