/*
 * Base tree node that may carry a Request, renders its label as HTML highlighted by the strongest
 * level found in its subtree, and wraps the request's edit mode in confirmation dialogs.
 * Subclasses supply insertRequest, and toString combines getIDString with makeHighlight.
 * finishEditMode and cancelEditMode ask the user only when hasChanged reports an EDIT_TOUCHED
 * request, then call the request's own finish or cancel.
 */
import java.util.Enumeration;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

public abstract class ToolTreeNode extends DefaultMutableTreeNode{

  private Request request=null;

  protected void setRequest(Request r){request=r;}
  public Request getRequest(){return request;}

  public static final int ENGAGE_OK=0;
  public static final int ENGAGE_NO=1;
  public static final int ENGAGE_CANCEL=2;
  public static final int ENGAGE_RETRY=3;

  //used for the toString functions to highlight the requests in the tree
  private static final String highlightPrefix="<html>";
  private static final String highlightPostfix="</html>";
  private static final String highlightLevel1Pre="<b>";
  private static final String highlightLevel1Post="</b>";
  private static final String highlightLevel2Pre="<font color='#FF0000'>";
  private static final String highlightLevel2Post="</font>";
  protected static final String DUMMYLVANAME="Keiner LVA zugeordnet";

 //for the use as treenode elements
  protected String makeHighlight(String s){
  
    // Bit 1 of the level adds bold tags and bit 2 adds red font tags; level 3 opens bold then red
    // and closes them in that same order, all inside the html pair.
    int toHighlight=isToHighlight();
    StringBuffer buf=new StringBuffer(highlightPrefix);
    switch(toHighlight){
    case 1:
      buf.append(highlightLevel1Pre);
      break;
    case 2:
      buf.append(highlightLevel2Pre);
      break;
    case 3:
      buf.append(highlightLevel1Pre);
      buf.append(highlightLevel2Pre);
      break;
    default:
      break;
    }

    buf.append(s);

    switch(toHighlight){
    case 1:
      buf.append(highlightLevel1Post);
      break;
    case 2:
      buf.append(highlightLevel2Post);
      break;
    case 3:
      buf.append(highlightLevel1Post);
      buf.append(highlightLevel2Post);
      break;
    default:
      break;
    }

    buf.append(highlightPostfix);
    return buf.toString();
  }

  /**
   * Returns a two-bit mask: 1 for bold when the level is odd, and 2 for red when it is 2 or more.
   * The level is the largest of the node's own request value and each child's returned mask, so a
   * child returning 3 under an unhighlighted node makes the node bold and red.
   */
  protected int isToHighlight(){
    int myHighlightLevel=0;
    int rResult=0;
    boolean mb1,mb2;//mine bold , red
    
    if(getRequest()!=null) myHighlightLevel=getRequest().isToHighlight();
    mb1=(myHighlightLevel%2==1);//uneven numbers have bold
    mb2=(myHighlightLevel>=2);//numbers >= 2 are red
    
    Enumeration subs=children();
    while(subs.hasMoreElements()){
      ToolTreeNode n=(ToolTreeNode)subs.nextElement();
      if(n.isToHighlight()>myHighlightLevel){
	myHighlightLevel=n.isToHighlight();
	mb1=(myHighlightLevel%2==1);//uneven numbers have bold
	mb2=(myHighlightLevel>=2);//numbers >= 2 are red
      }
    }
    
    rResult=0;
    if(mb1) rResult+=1;
    if(mb2) rResult+=2;
    return rResult;
  }
  

  
  //User Dialogs
  private int AskUserForDropChanges(){
    // Maps the first button to ENGAGE_OK and any other reply, including a closed dialog, to
    // ENGAGE_CANCEL.
    Object[] options = {"Ja, Änderungen verwerfen",
			"Nein, weiter bearbeiten!"};
    int reply=JOptionPane.showOptionDialog(null,
	"Änderungen an der Anfrage verwerfen?",
	"A Silly Question",
	JOptionPane.YES_NO_OPTION,
	JOptionPane.QUESTION_MESSAGE,
	null,
	options,
	options[1]);
    if(reply==JOptionPane.YES_OPTION){
      return ENGAGE_OK;
    }else{
      return ENGAGE_CANCEL;
    }

  }

  private int AskUserForSaveChanges(){
    Object[] options = {"Ja, Speichern!",
                        "Nein, verwerfen",
                        "Abbrechen"};
    int reply=JOptionPane.showOptionDialog(null,
        "Änderungen an der Anfrage speichern?",
        "Verlassen der Bearbeitung...",
        JOptionPane.YES_NO_CANCEL_OPTION,
        JOptionPane.QUESTION_MESSAGE,
        null,
        options,
        options[0]);
    // A closed dialog matches no case and falls through to ENGAGE_CANCEL, the same as the cancel
    // button.
    switch(reply){
    case JOptionPane.YES_OPTION:
      return ENGAGE_OK;
    case JOptionPane.NO_OPTION:
      return ENGAGE_NO;
    case JOptionPane.CANCEL_OPTION:
      return ENGAGE_CANCEL;
    }
    return ENGAGE_CANCEL;
  }

  //The points where the nodes differ
  abstract boolean insertRequest(Request r);

  //the methods to enter,finish and cancel editing the request data
  public boolean hasChanged(){
    // A node without a request never reports changes.
    boolean result=false;
    if(request!=null) result=(request.getEditStatus()==Request.EDIT_TOUCHED);
    return result;
  }

  /**
   * Needs a non-null request, which only the Request constructor sets; a refused engage comes back
   * as ENGAGE_RETRY.
   */
  public int engageEditMode(){
    if(request.engageEditMode()){
      return ENGAGE_OK;
    }else{
      return ENGAGE_RETRY;
    }
  }    

  /**
   * When the user is not asked, or there are no changes, the request is finished directly. A "no"
   * answer discards the edits but still returns ENGAGE_OK, while ENGAGE_CANCEL leaves the request
   * in edit mode untouched.
   */
  public int finishEditMode(boolean doAskUser){
    int result=ENGAGE_OK;
    if(hasChanged() && doAskUser) result=AskUserForSaveChanges();
    if(result==ENGAGE_OK){
      request.finishEditMode();
    }else if(result==ENGAGE_NO){
      request.cancelEditMode();
      result=ENGAGE_OK;
    }
    return result;
  }

  /**
   * Asks about saving only when there are changes. "Yes" saves through finishEditMode(false), so
   * the dialog is not shown twice. "No", or no changes at all, cancels the request's edits and
   * returns ENGAGE_OK. "Cancel" returns ENGAGE_CANCEL without touching the request.
   */
  public int cancelEditMode(){
    int result=ENGAGE_OK;
    if(hasChanged()){
      result=AskUserForSaveChanges();
      if(result==ENGAGE_OK){
	return finishEditMode(false);//no need to look twice
      }
    }
    if(result!=ENGAGE_CANCEL){
      result=ENGAGE_OK;
      request.cancelEditMode();
    }
    return result;
  }

  /**
   * Request nodes use the request as their user object and keep it for getRequest; the String form
   * leaves request null, as RootNode does.
   */
  ToolTreeNode(Request r){
    super(r);
    setRequest(r);
  }
  ToolTreeNode(String s){
    super(s);
  }
  
  //for toString and for the clients of TreeNode 
  //returns the ID of the node
  public String getIDString(){
    String s="";
    if(getRequest()!=null){
      s=getRequest().toString();
    }
    return s;
  }

  public String toString(){
    return makeHighlight(getIDString());
  }
}
