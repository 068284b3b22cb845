/*
 * Routes requests the same way as ExerciseTreeNode, one level up: a request with no exercise name
 * gets a direct request leaf, otherwise it goes to the exercise child whose label matches that
 * name, created on first use.
 */
import java.util.Enumeration;

public class LVATreeNode extends ToolTreeNode {
	LVATreeNode(Request rv) {
		super(rv);
	}
	
	boolean insertRequest(Request r)
	{
		if (r==null)
			return false;
		ToolTreeNode n;
		if (r.getExerciseName()==null || r.getExerciseName().length()==0)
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
				if ((en instanceof ExerciseTreeNode)&&(Compare.string(en.getIDString(),r.getExerciseName())==0))
				{
					n=en;
				}
			}
			if (n==null)
			{
				n=new ExerciseTreeNode(r);
				add(n);
			}
		}
		// Returns whatever the chosen child's insertRequest returns.
		return n.insertRequest(r);
	}
	
	public String getIDString()
	{
		if (getRequest()!=null)
			return getRequest().getLVAName();
		else
			return "LVAName";
	}
}
