/*
 * Builds and drives a Swing form that shows one request from a tree node and lets the user pick a
 * target person, write an answer and mark the request closed. fillFromNode loads a node's Request
 * into the labels, text areas, combo box, checkbox and editor list, and remembers the node as
 * currentEditNode. The listener methods write each user edit straight back into that Request and
 * then call checkEditStatus followed by adjustLayoutStatus, so the enabled state of the widgets
 * follows whether the node reports changes. Clicks on save and cancel go to the RequestHandlerUI
 * passed to the constructor, not to this panel.
 */
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class RequestUI extends JPanel implements ActionListener, DocumentListener, ItemListener
{

  /**
   * Fixed pixel sizes for description labels, data labels and the gaps between items in the
   * constructor's rows.
   */
  private final int DESCLABELMINWIDTH=70;
  private final int DESCLABELMINHEIGHT=14;
  private final int DATALABELMINWIDTH=150;
  private final int DATALABELMINHEIGHT=14;
  private final int MINITEMSPACE=5;
  private final int MINITEMSPACEVERT=1;

  /**
   * The three values editstatus can take; checkEditStatus sets it and adjustLayoutStatus maps it
   * to widget states.
   */
  private final int DISABLED=0;
  private final int ENABLED=1;
  private final int ENABLED_CHANGED=2;
  private int editstatus=DISABLED;

  private JLabel statusLine=null;

  private JButton saveButton=null;
  private JButton cancelButton=null;

  /**
   * Components that the two endisable methods switch together; the create methods add to them as
   * they build widgets. The save button sits in both lists, so the changed list can disable it
   * again after the general list has enabled it.
   */
  private LinkedList endisableGeneralList=null;
  private LinkedList endisableChangedList=null;

  private JLabel lvaName;
  private JLabel lvaTypeName;
  private JLabel exerciseName;
  private JLabel exerciseItemName;
  private JLabel dateFromName;
  private JLabel dateToName;
  private JLabel requesterName;
  private JComboBox targetPersonCB;
  private JTextArea requestText;
  private JTextArea answerText;
  private JCheckBox closeCheckBox;
  private JLabel closeDateName;
  private JList editorList;

  private JPanel cbpanel=null;

  /**
   * Node whose Request is shown and edited; null means no request is loaded and the form stays
   * disabled.
   */
  private ToolTreeNode currentEditNode=null;

  private RequestHandlerUI rh=null;
  private GlobalData gd=null;

  /**
   * Calls setEnabled on every entry of the general list; each entry must be a JComponent or the
   * cast fails.
   */
  private void endisableGeneralList(boolean doEnable){
    JComponent c=null;
    ListIterator i=endisableGeneralList.listIterator();
    while(i.hasNext()){
      c=(JComponent)i.next();
      c.setEnabled(doEnable);
    }
  }

  private void endisableChangedList(boolean doEnable){
    JComponent c=null;
    ListIterator i=endisableChangedList.listIterator();
    while(i.hasNext()){
      c=(JComponent)i.next();
      c.setEnabled(doEnable);
    }
  }

  /**
   * Derives editstatus only from currentEditNode: null gives DISABLED, a node whose hasChanged is
   * true gives ENABLED_CHANGED, and any other node gives ENABLED.
   */
  private void checkEditStatus(){
    if(currentEditNode==null){
      editstatus=DISABLED;
    }else{
      if(currentEditNode.hasChanged()){
	editstatus=ENABLED_CHANGED;
      }else{
	editstatus=ENABLED;
      }
    }
  }

  /**
   * Turns editstatus into widget states. In ENABLED the general list is enabled first and the
   * changed list disabled afterwards, so the save button ends up off until the request has
   * changes; in ENABLED_CHANGED it stays on. Every case blanks the status line.
   */
  private void adjustLayoutStatus(){
    switch(editstatus){
    case DISABLED:
      endisableGeneralList(false);
      statusLine.setText("");
      break;
    case ENABLED:
      endisableGeneralList(true);
      endisableChangedList(false);
      statusLine.setText("");
      break;
    case ENABLED_CHANGED:
      endisableGeneralList(true);
      statusLine.setText("");
      break;
    }
  }




  /**
   * Shows a node's request, or clears the form when the node or its request is null. In both cases
   * the node becomes currentEditNode, so later listener events write into its request.
   */
  public void fillFromNode(ToolTreeNode node){
    Request r=null;
    if(node!=null) r=node.getRequest();
    if(r!=null){
      lvaName.setText(r.getLVAName());
      lvaTypeName.setText(r.getLVAType());
      exerciseName.setText(r.getExerciseName());
      exerciseItemName.setText(r.getExerciseItemName());
      dateFromName.setText(r.getDateFrom());
      dateToName.setText(r.getDateTo());
      requesterName.setText(r.getRequesterName());
      requestText.setText(r.getRequestText());
      answerText.setText(r.getAnswerText());
      // The combo box is rebuilt from the persons returned for this request's LVA name before the
      // stored target person is selected, so the selection is looked up in the new item list.
      createTargetPersonComboBox(gd.getPersonenLinkedList(r.getLVAName()));
      targetPersonCB.setSelectedItem(r.getTargetPerson());
      // The checkbox is ticked exactly when the request's close date is not empty.
      closeCheckBox.setSelected(!r.getCloseDate().isEmpty());
      closeDateName.setText(r.getCloseDate().toString());
      editorList.setListData(r.getEditorList().toArray());
      currentEditNode=node;
    }else{
      currentEditNode=node;
      //clear Labels
      lvaName.setText("");
      lvaTypeName.setText("");
      exerciseName.setText("");
      exerciseItemName.setText("");
      dateFromName.setText("");
      dateToName.setText("");
      requesterName.setText("");
      requestText.setText("");
      answerText.setText("");
      targetPersonCB.setSelectedIndex(-1);
      closeCheckBox.setSelected(false);
      closeDateName.setText("");
      editorList.setListData((new LinkedList()).toArray());
    }
    //Enable general stuff
    if(node==null){
      editstatus=DISABLED;
    }else{
      editstatus=ENABLED;
    }
    //first make sure that the neccessity
    //to enable saving buttons is considered
    checkEditStatus();
    adjustLayoutStatus();
  }

  /**
   * Wraps a label in its own panel at a fixed 70 by 14 size; minimum, preferred and maximum are
   * all set, so the box layout keeps every description column the same width.
   */
  private JPanel createDescLabel(String s){
    JPanel p=new JPanel();
    JComponent c=null;
    c=new JLabel(s, JLabel.LEFT);
    c.setMinimumSize(new Dimension(DESCLABELMINWIDTH,DESCLABELMINHEIGHT));
    c.setPreferredSize(new Dimension(DESCLABELMINWIDTH,DESCLABELMINHEIGHT));
    c.setMaximumSize(new Dimension(DESCLABELMINWIDTH,DESCLABELMINHEIGHT));
    p.add(c);
    return p;
  }

  /**
   * Registers the data label in the general list and gives it a preferred size of 150 by 14 inside
   * a wrapping panel.
   */
  private JPanel createDataLabel(JLabel label){
    JPanel p=new JPanel();
    endisableGeneralList.add(label);
    label.setPreferredSize(new Dimension(DATALABELMINWIDTH,DATALABELMINHEIGHT));
    p.add(label);
    return p;
  }

  /**
   * Creates a fresh combo box from persList, where null counts as an empty list, and places it in
   * the single shared cbpanel, emptying that panel first on later calls. Because the same panel is
   * returned each time and already sits in the layout, a rebuild from fillFromNode appears without
   * touching the constructor's rows. Each new box reports to this panel's actionPerformed and is
   * added to the general list.
   */
  private JPanel createTargetPersonComboBox(LinkedList persList){
    JPanel p=null;
    if(persList==null) persList=new LinkedList();
    if(cbpanel==null){
      cbpanel=new JPanel();
    }else{
      cbpanel.removeAll();
    }
    p=cbpanel;
    targetPersonCB = new JComboBox(persList.toArray());
    targetPersonCB.setPreferredSize(new Dimension(DATALABELMINWIDTH,DATALABELMINHEIGHT));
    targetPersonCB.setActionCommand("targetperson");
    targetPersonCB.addActionListener(this);
    endisableGeneralList.add(targetPersonCB);
    p.add(targetPersonCB);
    return p;
  }

  /**
   * The request text area is disabled here and kept out of both lists, so adjustLayoutStatus never
   * enables it and the request text stays read-only.
   */
  private JPanel createRequestTextArea(){
    JPanel p=null;
    JComponent c=null;
    requestText=new JTextArea(7,40);
    requestText.setEnabled(false);
    c=new JScrollPane(requestText);
    p=new JPanel();
    p.add(c);
    return p;
  }

  /**
   * The answer area reports edits to this panel's insertUpdate and removeUpdate, which copy the
   * full text into the current request.
   */
  private JPanel createAnswerTextArea(){
    JPanel p=null;
    JComponent c=null;
    answerText=new JTextArea(7,40);
    answerText.getDocument().addDocumentListener(this);
    endisableGeneralList.add(answerText);
    c=new JScrollPane(answerText);
    p=new JPanel();
    p.add(c);
    return p;
  }

  /**
   * The status line is in the general list, and adjustLayoutStatus sets its text to empty in every
   * state, so the initial text shows only until the constructor's last call.
   */
  private JPanel createStatusLine(){
    JPanel p=new JPanel();
    statusLine=new JLabel("just initialized");
    statusLine.setPreferredSize(new Dimension(100,14));
    endisableGeneralList.add(statusLine);
    p.add(statusLine);
    return p;
  }

  /**
   * Clicks on the save button go to the request handler; because the button is in both lists, it
   * is enabled only in ENABLED_CHANGED.
   */
  private JPanel createSaveChangesButton(){
    JPanel p=new JPanel();
    saveButton=new JButton("\u00C4nderungen speichern");
    saveButton.setActionCommand("savebutton");
    saveButton.addActionListener(rh);
    endisableGeneralList.add(saveButton);
    endisableChangedList.add(saveButton);
    p.add(saveButton);
    return p;
  }

  /**
   * Cancel is in the general list only, so it can be used whenever a node is loaded, whether or
   * not it has changed.
   */
  private JPanel createCancelButton(){
    JPanel p=new JPanel();
    cancelButton=new JButton("Abbrechen");
    cancelButton.setActionCommand("cancelbutton");
    cancelButton.addActionListener(rh);
    endisableGeneralList.add(cancelButton);
    p.add(cancelButton);
    return p;
  }

  /**
   * Ticking or unticking the box reaches this panel's itemStateChanged.
   */
  private JPanel createCloseCheckBox(){
    JPanel p=new JPanel();
    JCheckBox cb=new JCheckBox("Abgeschlossen");
    closeCheckBox=cb;
    cb.addItemListener(this);
    endisableGeneralList.add(cb);
    p.add(cb);
    return p;
  }

  /**
   * Copies the editors into a Vector in reverse order by inserting each one at index 0, so [a, b,
   * c] becomes [c, b, a]; the list shows six rows and scrolls.
   */
  private JPanel createEditorList(LinkedList oeditors){
    JPanel p=new JPanel();
    JList list=null;
    Vector editorVector=new Vector(oeditors.size());
    ListIterator i=oeditors.listIterator();
    while(i.hasNext()){
      editorVector.insertElementAt(i.next(),0);
    }
    list=new JList(editorVector);
    editorList=list;
    list.setVisibleRowCount(6);
    JComponent c=new JScrollPane(list);
    c.setPreferredSize(new Dimension(300,100));
    p.add(c);
    return p; 
  }

  /**
   * Only the target person combo box uses this listener; its selected item is stored in the
   * current request when both the node and the selection are non-null.
   */
  public void actionPerformed(ActionEvent e){
    if(e.getActionCommand().equals("targetperson")){
      String selectedItem =
	(String)((JComboBox)e.getSource()).getSelectedItem();
      if(currentEditNode!=null && selectedItem!=null){
	Request r=currentEditNode.getRequest();
	if(r!=null) r.setTargetPerson(selectedItem);
      }

      //now make sure that the neccessity
      //to enable saving buttons is considered
      checkEditStatus();
      adjustLayoutStatus();

    }
  }

  /**
   * Attribute changes don't alter the text, so nothing is stored.
   */
  public void changedUpdate(DocumentEvent e){
    //do nothing
  }

  /**
   * Reads the whole document rather than only the inserted part, so the request always receives
   * the complete answer; a failed read stores an empty string.
   */
  public void insertUpdate(DocumentEvent e){
    Document d=e.getDocument();
    String s="";
    if(d!=null){
      try{
	s=d.getText(0,d.getLength());
      }catch(BadLocationException ex){
	s="";
      }
    }
    Request r=null;
    if(currentEditNode!=null) r=currentEditNode.getRequest();
    if(r!=null) r.setAnswerText(s);

    //now make sure that the neccessity
    //to enable saving buttons is considered
    checkEditStatus();
    adjustLayoutStatus();

  }

  /**
   * Works like insertUpdate for deletions and stores the full remaining text.
   */
  public void removeUpdate(DocumentEvent e){
    Document d=e.getDocument();
    String s="";
    if(d!=null){
      try{
	s=d.getText(0,d.getLength());	
      }catch(BadLocationException ex){
	s="";
      }
    }
    Request r=null;
    if(currentEditNode!=null) r=currentEditNode.getRequest();
    if(r!=null) r.setAnswerText(s);

    //now make sure that the neccessity
    //to enable saving buttons is considered
    checkEditStatus();
    adjustLayoutStatus();

  }

  /**
   * Ticking the box stamps the request with a SimpleDate set by makeNow; unticking stores a newly
   * constructed SimpleDate. The label then shows the stored date's text.
   */
  public void itemStateChanged(ItemEvent e){
    Request r=null;
    if(currentEditNode!=null) r=currentEditNode.getRequest();
    if(r!=null){
      JCheckBox cb=(JCheckBox)e.getItem();
      if(cb.isSelected()){
	SimpleDate date=new SimpleDate();
	date.makeNow();
	r.setCloseDate(date);
      }else{
	r.setCloseDate(new SimpleDate());
      }
      closeDateName.setText(r.getCloseDate().toString());
    }
    
    //now make sure that the neccessity
    //to enable saving buttons is considered
    checkEditStatus();
    adjustLayoutStatus();

  }

  /**
   * Lays out the form: a left column of description and data rows beside the editor list, then the
   * close row, the target person and requester row, the request and answer areas, and a line with
   * save, cancel and status. It ends with adjustLayoutStatus while editstatus is still DISABLED,
   * so every listed widget starts disabled.
   */
  RequestUI(GlobalData globaldata, DataExchange dataexch, RequestHandlerUI requesthandler){
    gd=globaldata;
    rh=requesthandler;

    // Both lists must exist before any create method runs, since those methods add to them.
    endisableGeneralList=new LinkedList();
    endisableChangedList=new LinkedList();

    //vert box for LVA-data and exercise data
    Container leftBox=Box.createVerticalBox();

    Container b=null;//horiz box

    b=Box.createHorizontalBox();
    b.add(Box.createHorizontalStrut(MINITEMSPACE));
    b.add(createDescLabel("LVA"));
    b.add(Box.createHorizontalStrut(MINITEMSPACE));
    lvaName=new JLabel("------", JLabel.LEFT);
    b.add(createDataLabel(lvaName));
    leftBox.add(b);

    b=Box.createHorizontalBox();
    b.add(Box.createHorizontalStrut(MINITEMSPACE));
    b.add(createDescLabel("Type"));
    b.add(Box.createHorizontalStrut(MINITEMSPACE));
    lvaTypeName=new JLabel("------",JLabel.LEFT);
    b.add(createDataLabel(lvaTypeName));
    leftBox.add(b);

    b=Box.createHorizontalBox();
    b.add(Box.createHorizontalStrut(MINITEMSPACE));
    b.add(createDescLabel("\u00DCbung"));
    b.add(Box.createHorizontalStrut(MINITEMSPACE));
    exerciseName=new JLabel("------",JLabel.LEFT);
    b.add(createDataLabel(exerciseName));
    leftBox.add(b);

    b=Box.createHorizontalBox();
    b.add(Box.createHorizontalStrut(MINITEMSPACE));
    b.add(createDescLabel("Aufgabe"));
    b.add(Box.createHorizontalStrut(MINITEMSPACE));
    exerciseItemName=new JLabel("------",JLabel.LEFT);
    b.add(createDataLabel(exerciseItemName));
    leftBox.add(b);

    b=Box.createHorizontalBox();
    b.add(Box.createHorizontalStrut(MINITEMSPACE));
    b.add(createDescLabel("Seit:"));
    b.add(Box.createHorizontalStrut(MINITEMSPACE));
    dateFromName=new JLabel("------",JLabel.LEFT);
    b.add(createDataLabel(dateFromName));
    leftBox.add(b);

    b=Box.createHorizontalBox();
    b.add(Box.createHorizontalStrut(MINITEMSPACE));
    b.add(createDescLabel("Bis:"));
    b.add(Box.createHorizontalStrut(MINITEMSPACE));
    dateToName=new JLabel("------",JLabel.LEFT);
    b.add(createDataLabel(dateToName));
    leftBox.add(b);

    b=Box.createHorizontalBox();
    b.add(Box.createHorizontalStrut(MINITEMSPACE));
    b.add(createCloseCheckBox());
    b.add(createDescLabel("am"));
    closeDateName=new JLabel("------",JLabel.LEFT);
    b.add(createDataLabel(closeDateName));
    Container closeBox=b;

    //horiz box for editors
    Container rightBox=Box.createHorizontalBox();
    // This empty local list shadows the editorList field, so the editor list starts with no rows
    // until fillFromNode fills it.
    LinkedList editorList=new LinkedList();

    rightBox.add(createEditorList(editorList));
    rightBox.add(Box.createHorizontalStrut(MINITEMSPACE));
    rightBox.add(Box.createHorizontalGlue());

    //top part of the mainpanel (leftbox+rightbox)
    b=Box.createHorizontalBox();
    b.add(leftBox);
    b.add(rightBox);

    //Make the main vert box
    Container vbox=Box.createVerticalBox();
    vbox.add(b);
    vbox.add(closeBox);


    b=Box.createHorizontalBox();
    b.add(Box.createHorizontalStrut(MINITEMSPACE));
    b.add(createDescLabel("F\u00FCr:"));
    b.add(Box.createHorizontalStrut(MINITEMSPACE));
    // The target person panel is built once here; later rebuilds reuse the same cbpanel.
    b.add(createTargetPersonComboBox(gd.getPersonenLinkedList("")));
    b.add(Box.createHorizontalStrut(MINITEMSPACE));

    b.add(createDescLabel("Von:"));
    b.add(Box.createHorizontalStrut(MINITEMSPACE));
    requesterName=new JLabel("------",JLabel.LEFT);
    b.add(createDataLabel(requesterName));
    b.add(Box.createHorizontalGlue());
    vbox.add(b);

    b=Box.createHorizontalBox();
    b.add(Box.createHorizontalStrut(MINITEMSPACE));
    b.add(createDescLabel("Anfrage:"));
    b.add(createRequestTextArea());
    b.add(Box.createHorizontalGlue());
    vbox.add(b);

    b=Box.createHorizontalBox();
    b.add(Box.createHorizontalStrut(MINITEMSPACE));
    b.add(createDescLabel("Antwort:"));
    b.add(createAnswerTextArea());
    b.add(Box.createHorizontalGlue());
    vbox.add(b);
    Container answerBox=b;

    //Make the lowest line
    b=Box.createHorizontalBox();
    b.add(createSaveChangesButton());
    answerBox.add(Box.createHorizontalStrut(MINITEMSPACE));
    b.add(createCancelButton());
    answerBox.add(Box.createHorizontalStrut(MINITEMSPACE));
    b.add(createStatusLine());
    b.add(Box.createHorizontalGlue());
    vbox.add(b);

    vbox.add(Box.createVerticalGlue());

    //Put the vert box (mainpanel) into a jpanel
    Container superbox=new JPanel();
    superbox.add(vbox);


    this.add(superbox);

    adjustLayoutStatus();
  }

}
