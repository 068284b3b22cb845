/*
 * Groups requests by exercise item below an exercise node: requests without an item name become
 * direct request leaves, others go to the matching exercise item child, created on first use,
 * which inserts them further.
 */
import java.util.Enumeration;

public class ExerciseTreeNode extends ToolTreeNode {
	ExerciseTreeNode(Request rv) {
		super(rv);
	}
	
	boolean insertRequest(Request r)
	{
		if (r==null)
			return false;
		ToolTreeNode n;
		if (r.getExerciseItemName()==null || r.getExerciseItemName().length()==0)
		{
			n=new RequestTreeNode(r);
			add(n);
		}
		else
		{
			n=null;
			Enumeration elements=children();
			while ((n==null)&&(elements.hasMoreElements()))
			{
				ToolTreeNode en = (ToolTreeNode)elements.nextElement();
				// Compare.string returning 0 counts as a match, and the first matching child ends
				// the loop.
				if ((en instanceof ExerciseItemTreeNode)&&(Compare.string(en.getIDString(),r.getExerciseItemName())==0))
				{
					n=en;
				}
			}
			if (n==null)
			{
				n=new ExerciseItemTreeNode(r);
				add(n);
			}
		}
		return n.insertRequest(r);
	}
	
	public String getIDString()
	{
		if (getRequest()!=null)
			return getRequest().getExerciseName();
		else
			return "Exercise Name";
	}
}
