/*
 * Holds one request's fields and runs its edit session against a DataExchange store.
 * engageEditMode reloads, snapshots the editable fields and takes the write lock. Setters then
 * mark the session TOUCHED or NOTTOUCHED by comparing fields with that snapshot. finishEditMode or
 * cancelEditMode end the session: the first logs an editor entry if touched and saves, the second
 * restores the snapshot, and both release the lock.
 */
import java.util.LinkedList;

public class Request {
	public static final int EDIT_NOTTOUCHED=0;
	public static final int EDIT_TOUCHED=1;
	public static final int EDIT_FINISHED=2;
	
	private String requestID, lvaName, lvaType, exerciseName, exerciseItemName;
	private String requestText, answerText, targetPerson, requester;
	private String copy_targetPerson, copy_exerciseName, copy_exerciseItemName, copy_requestText, copy_answerText;	
	private SimpleDate requestDate, finishDate, closeDate, copy_closeDate;
	
	private LinkedList editorList;
	private GlobalData gd;
	private DataExchange ex;
	private boolean writelockflag;
	private int editstatus;
	
	/**
	 * Returns 0 when a close date is set, 1 when it is open, and 3 when it is open and overdue.
	 */
	public int isToHighlight()
	{
		int erg=0;
		if (closeDate.isEmpty())
		{
			erg++;
			if (isOverDue()) erg=erg+2;
		}
		return erg;
	}
	
	public int getEditStatus()
	{
		return editstatus;
	}
	
	public boolean engageEditMode()
	{
		// Reloading first means the lock check and the snapshot use the current stored data.
		loadRequest();
		if (writelockflag)
			return false;
		// These copies are what cancelEditMode restores and what checkEditStatus compares against.
		copy_targetPerson=new String(targetPerson);
		copy_exerciseName=new String(exerciseName);
		copy_exerciseItemName=new String(exerciseItemName);
		copy_requestText=new String(requestText);
		copy_answerText=new String(answerText);
		copy_closeDate=new SimpleDate(closeDate.toString());
		if (writeLock())
		{
			editstatus=EDIT_NOTTOUCHED;
			return true;
		}
		else
			return false;
	}
	
	private boolean writeLock()
	{
		// The flag changes only when the store accepts, so a refusal leaves it as it was.
		if (ex.writeLockByID(requestID,this,true))
			writelockflag=true;
		return writelockflag;
	}
	
	private boolean unwriteLock()
	{
		if (ex.writeLockByID(requestID,this,false))
			writelockflag = false;
		return !writelockflag;
	}
	
	/**
	 * Must follow engageEditMode, since only that method fills the copy fields used here.
	 */
	public void cancelEditMode()
	{
		targetPerson=new String(copy_targetPerson);
		exerciseName=new String(copy_exerciseName);
		exerciseItemName=new String(copy_exerciseItemName);
		requestText=new String(copy_requestText);
		answerText=new String(copy_answerText);
		closeDate=new SimpleDate(copy_closeDate.toString());
		unwriteLock();
		editstatus=EDIT_FINISHED;
	}
	
	public void finishEditMode()
	{
		// Only a touched session adds an editor entry; the request is saved either way.
		if (getEditStatus()==EDIT_TOUCHED)
			commitChanges();
		unwriteLock();
		saveRequest();
		editstatus=EDIT_FINISHED;
	}
	
	/**
	 * After FINISHED the status no longer changes. Only target person, answer text and close date
	 * decide the status; outside a session the copies are null, so Compare.string returns -1 and
	 * the status becomes TOUCHED.
	 */
	private void checkEditStatus()
	{
		if (editstatus==EDIT_FINISHED)
		{
			return;
		}
		if ((Compare.string(targetPerson,copy_targetPerson)==0)
			&&(Compare.string(answerText, copy_answerText)==0)
			&&(Compare.simpledate(closeDate, copy_closeDate)==0))
		{
			editstatus=EDIT_NOTTOUCHED;
		}
		else
		{
			editstatus=EDIT_TOUCHED;
		}
	}
	
	private boolean isOverDue()
	{
		SimpleDate time=new SimpleDate(getDateTo());
		// An empty due date is never treated as overdue.
		if (!finishDate.isEmpty())
		{
			if (time.isOver_dec(2))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		return false;
	}

	Request(GlobalData gd, DataExchange ex, String rid) {
		this.gd = gd;
		this.ex = ex;
		requestID = rid;
		requestDate = new SimpleDate();
		finishDate = new SimpleDate();
		closeDate = new SimpleDate();
		editorList = new LinkedList();
		lvaName="";
		lvaType="";
		exerciseName="";
		exerciseItemName="";
		requestText="";
		answerText="";
		targetPerson="";
		requester="";
		editstatus=EDIT_NOTTOUCHED;
		writelockflag=false;
	}

	public boolean isWriteLocked() {
		return writelockflag;
	}
	
	/**
	 * Sets the flag directly, without asking the store.
	 */
	public void setWriteLockValue(boolean lock)
	{
		writelockflag=lock;
	}
	
	public boolean getWriteLockValue()
	{
		return writelockflag;
	}

	public boolean loadRequest() {
		return ex.loadByID(requestID, this);
	}

	public boolean saveRequest() {
		return ex.saveByID(requestID, this);
	}
	
	
	/**
	 * Appends an entry such as "<editor> am <current date>", using "Unknown" when no GlobalData is
	 * set.
	 */
	private void commitChanges() {
		StringBuffer st = new StringBuffer();
		if (gd != null)
			st.append(gd.getCurrentEditor());
		else
			st.append("Unknown");
		st.append(" am ");
		SimpleDate sd = new SimpleDate();
		sd.makeNow();
		st.append(sd.toString());
		editorList.add(new String(st));
	}

	public String getRequestId() {
		return requestID;
	}

	/**
	 * These getters return String copies, while getEditorList and getCloseDate return the held
	 * objects.
	 */
	public String getLVAName() {
		return new String(lvaName);
	}

	public String getLVAType() {
		return new String(lvaType);
	}

	public String getExerciseName() {
		return new String(exerciseName);
	}

	public String getExerciseItemName() {
		return new String(exerciseItemName);
	}

	public String getDateFrom() {
		return requestDate.toString();
	}

	public String getDateTo() {
		return finishDate.toString();
	}

	public String getRequestText() {
		return new String(requestText);
	}

	public String getRequesterName() {
		return new String(requester);
	}

	public String getTargetPerson() {
		return new String(targetPerson);
	}

	public String getAnswerText() {
		return new String(answerText);
	}

	public LinkedList getEditorList() {
		return editorList;
	}

	public SimpleDate getCloseDate() {
		return closeDate;
	}

	/**
	 * Null is ignored; any other value triggers a status check against the edit snapshot.
	 */
	public void setTargetPerson(String st) {
		if (st != null) {
			targetPerson = new String(st);
			checkEditStatus();
		}
	}
	
	public void setLVAName(String st) {
		if (st != null) {
			lvaName = new String(st);
			checkEditStatus();
		}
	}

	public void setLVAType(String st) {
		if (st != null) {
			lvaType = new String(st);
			checkEditStatus();
		}
	}

	public void setExerciseName(String st) {
		if (st != null) {
			exerciseName = new String(st);
			checkEditStatus();
		}
	}

	public void setExerciseItemName(String st) {
		if (st != null) {
			exerciseItemName = new String(st);
			checkEditStatus();
		}
	}

	public void setRequestText(String st) {
		if (st != null) {
			requestText = new String(st);
			checkEditStatus();
		}
	}

	public void setAnswerText(String st) {
		if (st != null) {
			answerText = new String(st);
			checkEditStatus();
		}
	}

	/**
	 * Unlike the string setters, this one accepts null.
	 */
	public void setCloseDate(SimpleDate st) {
		closeDate = st;
		checkEditStatus();
	}
	
	public void setRequestDate(SimpleDate st)
	{
		requestDate=st;
		checkEditStatus();
	}
	public void setFinishDate(SimpleDate st)
	{
		finishDate=st;
		checkEditStatus();
	}

	public void addToEditorList(String st) {
		if (st != null)
			editorList.add(new String(st));
	}

	/**
	 * Replaces the list, so a list got earlier from getEditorList keeps the old entries.
	 */
	public void clearEditorList() {
		editorList = new LinkedList();
	}
}
