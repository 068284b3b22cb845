/**
 * Storage contract for loading shared data, and for loading, saving and write-locking requests by
 * ID.
 */
interface DataExchange {
	public GlobalData loadGenericData(String lvaName);

	public boolean loadByID(String requestID, Request r);

	public boolean saveByID(String requestID, Request r);
	
	public boolean writeLockByID(String requestID, Request r, boolean lock);
}
