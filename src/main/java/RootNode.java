/*
 * Acts as the tree's root, which groups requests under one child node per LVA name.
 */
import java.util.Enumeration;

public class RootNode extends ToolTreeNode{
  /**
   * Rejects null. A missing LVA name is set to DUMMYLVANAME on the request itself, then the
   * request goes to the first matching child, or to a new one added here.
   */
  boolean insertRequest(Request r){
    LVATreeNode lvaChild=null;
    if(r==null) return false;
    if(r.getLVAName()==null || r.getLVAName().length()==0) r.setLVAName(DUMMYLVANAME);
    Enumeration e=children();
    while(lvaChild==null && e.hasMoreElements()){
      LVATreeNode n=(LVATreeNode)e.nextElement();
      if(Compare.string(n.getIDString(),r.getLVAName())==0){
	lvaChild=n;
      }
    }
    if(lvaChild==null){
      lvaChild=new LVATreeNode(r);
      add(lvaChild);
    }
    return lvaChild.insertRequest(r);
  }

  RootNode(){
    super("LVA Tool");
  }

  public String toString(){
    return "LVA Q&A Tool";
  }

  public String getIDString(){
    return "LVA Q&A Tool";
  }
  
}
