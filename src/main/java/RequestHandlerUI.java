/*
 * Main window that shows requests as a tree above an edit panel and tracks which leaf node is
 * being edited. Loading from a DataExchange builds a fresh RootNode from the GlobalData request
 * list and rebuilds both panes. A double-click on a leaf runs engageEditModeForNode, which first
 * finishes any other edit in progress; save, cancel, quit and window closing go through
 * finishEditMode or cancelEditMode. Methods return int codes, with zero meaning no error.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ListIterator;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class RequestHandlerUI extends JFrame implements ActionListener, ItemListener
{
	/**
	 * Save finishes the current edit without asking the user; the codes returned by both branches
	 * are ignored here.
	 */
	public void actionPerformed(ActionEvent ae) {
		String cmd=ae.getActionCommand();
		if (cmd.equals("cancelbutton")) cancelEditMode();
		if (cmd.equals("savebutton")) finishEditMode(false);
	}
	
	private RootNode currentRootNode=null;
	private JTree currentTree=null;
	private RequestUI editBox=null;
	private JSplitPane cursplit=null;
	private GlobalData gd=null;
	private DataExchange ex=null;
	private JCheckBoxMenuItem cm=null;
	/**
	 * Mirrors the Never ask for saving check box; when true, switching to another node finishes
	 * the old edit without asking.
	 */
	private boolean neverAskUser=false;
	/**
	 * Leaf currently in edit mode, or null; it is set only after a successful engage and cleared
	 * only after a successful finish or cancel.
	 */
	private ToolTreeNode currentEditNode=null;
	
	private final int ENGAGEERROR_NOERROR=0;
	private final int ENGAGEERROR_FINISHEDITFAILED=1;
	private final int ENGAGEERROR_DATAEXCHANGEFAILED=2;
	private final int ENGAGEERROR_CANCELEDITFAILED=3;
	private final int ENGAGEERROR_SAVEFAILED=4;
	private final int ENGAGEERROR_WRITELOCKFAILED=5;
	
	private final Dimension treeSize=new Dimension(550,120);
	private final Dimension editSize=new Dimension(550,300);
	
	public void itemStateChanged(ItemEvent i)
	{
		if (i.getItem()==cm)
		{
			if (cm.isSelected())
				neverAskUser=true;
			else
				neverAskUser=false;
		}
	}
	
	/**
	 * Must run after currentRootNode is replaced: it builds a new tree and a new edit panel and
	 * swaps them into the split pane, so the previous selection and panel contents are dropped.
	 */
	private void reInitTreeView()
	{
		currentTree=makeNewTreeFromRootNode();
		JComponent tree=new JScrollPane(currentTree);
		tree.setMinimumSize(treeSize);
		tree.setPreferredSize(treeSize);
		cursplit.setLeftComponent(tree);
		editBox=new RequestUI(gd, ex, this);
		JComponent edit=new JScrollPane(editBox);
		edit.setMinimumSize(editSize);
		cursplit.setRightComponent(edit);
		pack();			
	}
	
	private JTree makeNewTreeFromRootNode()
	{
		JTree tree=new JTree(currentRootNode);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		LVATreeMouseListener thelistener = new LVATreeMouseListener(this);
		tree.addMouseListener(thelistener);
		tree.putClientProperty("JTree.lineStyle", "Angled");

		return tree;
	}
	
	/**
	 * Cancels any edit in progress; exit is allowed only when that cancel returns zero, which is
	 * also the case when nothing is being edited.
	 */
	public boolean canExit()
	{
		int err=cancelEditMode();
		return (err==ENGAGEERROR_NOERROR);
	}
	  
	private JMenuBar getAppMenuBar()
	{
		JMenuBar  mb = new JMenuBar();
	 
		  JMenu m1 = new JMenu("File");
		  mb.add(m1);
		  JMenu m2 = new JMenu("Optionen");
		  mb.add(m2);
		  
		  m1.add(new AddReadXMLAction(this));
		  m1.add(new AddQuitAction(this));
		  
		  cm=new JCheckBoxMenuItem("Never ask for saving");  
		  cm.addItemListener(this);
		  m2.add(cm);
		  
		  return mb;
	}
  
	/**
	 * Maps a result code to its message and shows an error dialog; codes outside 0 to 5 show
	 * unknown error.
	 */
	private void presentUserFeedBack(int errcode)
	{
		String  err="";
		switch(errcode)
		{
			case ENGAGEERROR_NOERROR:
				err="noerror";
				break;
			case ENGAGEERROR_FINISHEDITFAILED:
				err="Finish Edit failed";
				break;
			case ENGAGEERROR_DATAEXCHANGEFAILED:
				err="Data Exchange failed";
				break;
			case ENGAGEERROR_CANCELEDITFAILED:
				err="Cancel Edit failed";
				break;
			case ENGAGEERROR_SAVEFAILED:
				err="Save failed";
				break;
			case ENGAGEERROR_WRITELOCKFAILED:
				err="Anfrage wird derzeit von einem anderen Benutzer gesperrt!";
				break;
			default:
				err="unknown error";
				break;
		}
		JOptionPane.showMessageDialog(null, err, "Error!", JOptionPane.ERROR_MESSAGE);
	}
   
   /**
    * Switches editing to node t and returns the final code: another node in edit is finished
    * first, asking the user unless neverAskUser is set, and t is engaged only if that succeeded.
    */
   private int engageEditModeForNode(ToolTreeNode t)
   {
       int err=ENGAGEERROR_NOERROR;
	   int dialogcode=ENGAGEERROR_NOERROR;
	   if ((currentEditNode!=null)&&(currentEditNode!=t))
	   {
			err=finishEditMode(!neverAskUser);
	   }
	   else if (currentEditNode==t)
	   {
			// Double-clicking the node already in edit gives err the node class's cancel code
			// instead of finishing it first.
			err=ToolTreeNode.ENGAGE_CANCEL;
	   }
	   
	   if (err==ENGAGEERROR_NOERROR)
	   {   
			err=t.engageEditMode();
	   }
	   else if (err!=ToolTreeNode.ENGAGE_CANCEL)
	   {
			// A failed finish other than a cancel marks the dialog as a finish-edit failure.
			dialogcode=ENGAGEERROR_FINISHEDITFAILED;
	   }
	   if (err==ENGAGEERROR_NOERROR)
	   {
			currentEditNode=t;
			editBox.fillFromNode(t);
	   }
	   else if (err==ToolTreeNode.ENGAGE_RETRY)
	   {
		   // the node reports that another user holds the write lock
		   dialogcode=ENGAGEERROR_WRITELOCKFAILED;
		   // Rewriting err to the finish-edit-failed code makes the check below show the lock
		   // message, and the caller sees that code too.
		   err=ENGAGEERROR_FINISHEDITFAILED;   
	   }
	   
	   // The dialog appears only when err equals the finish-edit-failed code, so other nonzero
	   // results are returned without a message.
	   if (err==ENGAGEERROR_FINISHEDITFAILED)
		   presentUserFeedBack(dialogcode);
	   return err;
   }
   
   
   /**
    * Asks the current edit node to discard its edit; on zero the node is released and the panel
    * cleared, otherwise the node stays current and its code is returned.
    */
   public int cancelEditMode()
   {
		int err=ENGAGEERROR_NOERROR;
		int dialogcode=ENGAGEERROR_NOERROR;
		if (currentEditNode!=null)
		{
			err=currentEditNode.cancelEditMode();
		}
		if (err!=ENGAGEERROR_NOERROR)
		{
			dialogcode=ENGAGEERROR_CANCELEDITFAILED;
		}
		else
		{
			currentEditNode=null;
			editBox.fillFromNode(currentEditNode);   
		}    
		if (err==ENGAGEERROR_FINISHEDITFAILED)
		   presentUserFeedBack(dialogcode);
		return err;  
   }
   
   /**
    * Asks the current edit node to commit its edit, passing doAskUser through; with no node in
    * edit, err stays zero and the panel is still cleared.
    */
   public int finishEditMode(boolean doAskUser)
   {
		int err=ENGAGEERROR_NOERROR;
		int dialogcode=ENGAGEERROR_NOERROR;
		if (currentEditNode!=null) 
		{
			err=currentEditNode.finishEditMode(doAskUser);
		}
		
		if (err!=ENGAGEERROR_NOERROR)
		{
			dialogcode=ENGAGEERROR_SAVEFAILED;
		}
		else
		{
			currentEditNode=null;
			editBox.fillFromNode(currentEditNode);   
		}
		if (err==ENGAGEERROR_FINISHEDITFAILED)
		   presentUserFeedBack(dialogcode);
		   
		return err;
   }
   
   /**
    * Switches to another data source and reloads: loadGenericData(null) supplies the GlobalData
    * whose requests are sorted into a new root, and then both panes are rebuilt.
    */
   public void changeDataExchange(DataExchange newdataex)
   {
		ex=newdataex;
		currentRootNode=new RootNode();
		gd=ex.loadGenericData(null);
		ListIterator it=gd.getRequestList().listIterator();
		while (it.hasNext())
		{
			Request r=(Request)it.next();
			currentRootNode.insertRequest(r);
		}
	    reInitTreeView();
   }
   
   RequestHandlerUI()
   {   
	    ex=new XMLDataExchange();
	    gd=new GlobalData(ex);

	    currentRootNode=new RootNode();
	    
	    currentTree=makeNewTreeFromRootNode();
		editBox=new RequestUI(gd, ex, this);
		
	   
		JComponent tree=new JScrollPane(currentTree);
		JComponent edit=new JScrollPane(editBox);
		cursplit=new JSplitPane(JSplitPane.VERTICAL_SPLIT, tree, edit);
		tree.setMinimumSize(treeSize);
		edit.setMinimumSize(editSize);
	
		getContentPane().add(cursplit,BorderLayout.CENTER);
		setJMenuBar(getAppMenuBar());
		// Closing is left to WindowClosingListener, so the window closes only if canExit succeeds.
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new WindowClosingListener(this));
   }
  
  
   static class AddReadXMLAction extends AbstractAction 
   {
		private final RequestHandlerUI owner;
	   
		public AddReadXMLAction(RequestHandlerUI owner) {
			super("Read Main XML!");
			this.owner=owner;
		}
	  
		public void actionPerformed(ActionEvent ae) 
		{
			owner.currentRootNode=new RootNode();
			owner.gd=owner.ex.loadGenericData(null);
			ListIterator it=owner.gd.getRequestList().listIterator();
			while (it.hasNext())
			{
			  Request r=(Request)it.next();
			  owner.currentRootNode.insertRequest(r);
			}
			owner.reInitTreeView();
		}
   }
  
   static class AddQuitAction extends AbstractAction 
   {
		private final RequestHandlerUI owner;
	   
		public AddQuitAction(RequestHandlerUI owner) {
			super("Quit");
			this.owner=owner;
		}
	  
		public void actionPerformed(ActionEvent ae) 
		{
			if (owner.canExit())
				System.exit(0);
		}
   }
   
   static class LVATreeMouseListener extends MouseAdapter implements MouseListener
   {
		private final RequestHandlerUI owner;
	   
		LVATreeMouseListener(RequestHandlerUI owner)
		{
			this.owner=owner;
		}
		
		public void mousePressed(MouseEvent e) {
			JTree tree = (JTree) e.getSource();
			int selRow = tree.getRowForLocation(e.getX(), e.getY());
			TreePath  selPath = tree.getPathForLocation(e.getX(), e.getY());
			// Row -1 means the press missed every row; selPath is then null and must not be used.
			if (selRow != -1) {
				if (e.getClickCount() == 2) {
					ToolTreeNode t=(ToolTreeNode)selPath.getLastPathComponent();
					// Only leaf nodes below the root can be edited; inner grouping nodes are
					// ignored.
					if ((t!=null)&&(t.isLeaf())&&(!t.isRoot()))
					{
						owner.engageEditModeForNode(t);
					}
				}
			}
		}
   }
  
   static class WindowClosingListener extends WindowAdapter implements WindowListener
   {   
		private final RequestHandlerUI owner;
	   
		WindowClosingListener(RequestHandlerUI owner)
		{
			this.owner=owner;
		}
	  
		public void windowClosing(WindowEvent e) 
		{
			// If canExit fails, the window stays open, because the default close operation does
			// nothing.
			if (owner.canExit())
			{
				e.getWindow().dispose();
				System.exit(0);
			}
		}
    }
  
}
