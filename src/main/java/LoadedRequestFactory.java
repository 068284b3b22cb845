/**
 * Creates a request for an ID and fills it from the store before returning it.
 */
public class LoadedRequestFactory
{
	public LoadedRequestFactory()
	{
		
	}
	
	public Request getRequest(GlobalData gd, DataExchange ex, String request_ID)
	{
		Request r=new Request(gd, ex, request_ID);
		r.loadRequest();
		return r;
	}
}
