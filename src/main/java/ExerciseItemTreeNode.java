/**
 * Tree node for one exercise item, labelled by its request's exercise item name.
 */
public class ExerciseItemTreeNode extends ToolTreeNode {
	ExerciseItemTreeNode(Request rv) {
		super(rv);
	}
	
	boolean insertRequest(Request r)
	{
		if (r==null)
			return false;
		ToolTreeNode n;
		n=new RequestTreeNode(r);
		add(n);
		// The result comes from the new child node's own insertRequest call.
		return n.insertRequest(r);
	}
	
	public String getIDString()
	{
		if (getRequest()!=null)
			return getRequest().getExerciseItemName();
		else
			return "Exercise Item Name";
	}
}
