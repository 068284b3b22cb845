/*
 * Holds shared lookup lists: course entries that each carry their leader names, course types, and
 * loaded requests. Names are matched through Compare.string, so lookups go by exact text and each
 * course name is kept once. clearAll resets every list to the state the constructor leaves.
 */
import java.util.LinkedList;
import java.util.ListIterator;

class GlobalData {

	private DataExchange ex;
	private LinkedList lvaLinkedList, lvaTypeLinkedList, rl;

	GlobalData(DataExchange e) {
		this.ex = e;
		lvaLinkedList = new LinkedList();
		lvaTypeLinkedList = new LinkedList();
		// Seeds the type list with one default entry.
		lvaTypeLinkedList.add("allgemein");
		rl=new LinkedList();		
	}
	
	public void addToRequestList(Request r)
	{
		rl.add(r);
	}

	public void clearAll() {
		lvaLinkedList = new LinkedList();
		lvaTypeLinkedList = new LinkedList();
		lvaTypeLinkedList.add("allgemein");
		rl=new LinkedList();
	}

	public void addLeiterName(String LVAName, String LeiterName) {
		ListIterator it = lvaLinkedList.listIterator();
		LVALeiterInfo leiterlinkedlist = null;
		boolean found = false;
		while (it.hasNext() && (!found)) {
			leiterlinkedlist = (LVALeiterInfo) it.next();
			if (Compare.string(leiterlinkedlist.toString(), LVAName) == 0) {
				leiterlinkedlist.add(LeiterName);
				found = true;
			}
		}
		// No entry has that course name, so a new one is created holding this leader.
		if (!found) {
			leiterlinkedlist = new LVALeiterInfo(LVAName);
			leiterlinkedlist.add(LeiterName);
			lvaLinkedList.add(leiterlinkedlist);
		}
	}

	public void addLVAName(String LVAName) {
		// entries are LVALeiterInfo objects, so compare by their names
		ListIterator it = lvaLinkedList.listIterator();
		while (it.hasNext())
			if (Compare.string(it.next().toString(), LVAName) == 0)
				return;
		lvaLinkedList.add(new LVALeiterInfo(LVAName));
	}

	public void addLVAType(String LVATypeName) {
		if (!lvaTypeLinkedList.contains(LVATypeName))
			lvaTypeLinkedList.add(LVATypeName);
	}

	/**
	 * Returns the live list, so callers see later additions and can change it.
	 */
	public LinkedList getLVALinkedList() {
		return lvaLinkedList;
	}

	public LinkedList getLVATypeLinkedList() {
		return lvaTypeLinkedList;
	}

	public LinkedList getPersonenLinkedList(String LVAName) {
		ListIterator it = lvaLinkedList.listIterator();
		LVALeiterInfo leiterlinkedlist = null;
		boolean found = false;
		while (it.hasNext() && (!found)) {
			leiterlinkedlist = (LVALeiterInfo) it.next();
			if (Compare.string(leiterlinkedlist.toString(), LVAName) == 0) {
				found = true;
			}
		}
		// The found entry itself is returned, so changing it changes the stored leader list.
		if (found)
			return leiterlinkedlist;
		else
		{
			// An unknown name gives a fresh one-element list holding an empty string.
			LinkedList empty=new LinkedList();
			empty.add("");
			return empty;
		}
	}
	
	public LinkedList getRequestList()
	{
		return rl;
	}
	
	public String getCurrentEditor() {
		return "Bergmann";
	}
}
