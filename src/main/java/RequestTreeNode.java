/**
 * Leaf node holding a single request: inserting just replaces the stored request, highlighting
 * comes from the request (0 without one), and the label is its text cut to 100 characters, or the
 * whole text when it is shorter.
 */
public class RequestTreeNode extends ToolTreeNode {
	RequestTreeNode(Request rv) {
		super(rv);
	}
	
	boolean insertRequest(Request r)
	{
		setRequest(r);
		return true;
	}
	

   protected int isToHighlight()
   {
		if (getRequest()!=null)
		{
			return getRequest().isToHighlight();
		}
		return 0;
   }
	
	
	public String getIDString()
	{
		if (getRequest()!=null)
		{
			String erg="";
			try
			{
				erg=getRequest().getRequestText().substring(0,100);
			}
			catch (IndexOutOfBoundsException e)
			{
				erg=getRequest().getRequestText();
			}
			return erg;
		}
		else
			return "Request";
	}
}
