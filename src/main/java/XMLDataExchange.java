/*
 * Reads and writes request data as XML through a SAX handler whose start, character and end
 * callbacks share the current* fields. In a list file rooted at LVALISTE it creates one request
 * per non-empty FRAGE text and files it in a GlobalData, tagged with the enclosing LVA, UE and
 * AUFGABE names. A single-request file rooted at FRAGE instead fills a given Request with dates,
 * texts, editors and the write lock. saveByID writes such a single-request file back, so that
 * loadByID can read it again.
 */
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

class XMLDataExchange extends DefaultHandler implements DataExchange
{
	/**
	 * Element and attribute names are matched against the local name or the qName, and the writer
	 * reuses the same constants, so saved files use the names the reader expects.
	 */
	public final static String TAG_GENERIC = "LVALISTE";
	public final static String TAG_LVA = "LVA";
	public final static String TAG_LEITER = "LEITER";
	public final static String TAG_UEBUNG = "UE";
	public final static String TAG_ITEM = "AUFGABE";
	public final static String TAG_REQUEST = "FRAGE";
	public final static String TAG_TARGET = "BEARBEITER";
	public final static String TAG_DATUM = "DATUM";
	public final static String TAG_ENDDATUM = "ENDDATUM";
	public final static String TAG_CLOSEDATUM = "CLOSEDATUM";
	public final static String TAG_TEXT = "TEXT";
	public final static String TAG_ANTWORT = "ANTWORT";
	public final static String TAG_EDITOR = "EDITOR";
	public final static String TAG_WRITELOCK = "WRITELOCK";
	public final static String ATTR_NAME = "name";
	public final static String ATTR_TYPE = "type";

	// Parsingvorgaenge, die unterschieden werden muessen
	public final static int PARSE_GLOBAL = 1;
	public final static int PARSE_DETAIL = 2;

	// hilfsweise werden hier die Zwischenergebnisse beim parsing
	// temp. gespeichert

	private String currentLVAName;
	private String currentLVAType;
	private String currentExerciseName;
	private String currentExerciseItemName;
	private String currentRequestId;
	/**
	 * Non-null only between the start and end tag of a text element; characters() appends only
	 * while it exists, so text elsewhere is ignored.
	 */
	private StringBuffer currentBuffer;
	private String currentTargetPerson;
	private String currentRequestDate;
	private String currentFinishDate;
	private String currentCloseDate;
	private String currentText;

	// SSW-Zusatz
	private String currentAnswer;
	/**
	 * Gathers every EDITOR text in document order; it is created on the first EDITOR, so it stays
	 * null when there are none.
	 */
	private LinkedList currentEditor;
	/**
	 * Starts false and is only ever set to true; loadByID parses with a fresh handler, so the flag
	 * reflects just the file being read.
	 */
	private boolean currentWriteLock;

	private int parsingMode = 0;
	private GlobalData gd;
	private Request tempRequest;
	private String ownAppID;


	/**
	 * A new buffer drops anything collected before, so each element's value holds only its own
	 * text.
	 */
	private void enableDataParsing()
	{
		currentBuffer = new StringBuffer();
	}

	/**
	 * Each disable step copies the buffer and then nulls it, so text between elements is not mixed
	 * in; it relies on the matching start tag having created the buffer.
	 */
	private void disableRequestDateParsing()
	{
		currentRequestDate = new String(currentBuffer.toString());
		currentBuffer = null;
	}

	// nur bei SSW
	private void disableWriteLockParsing()
	{
		// WRITELOCK is written as an empty element, so its presence alone marks the request as
		// locked.
		currentWriteLock = true;	
	}

	private void disableFinishDateParsing()
	{
		currentFinishDate = new String(currentBuffer.toString());
		currentBuffer = null;
	}

	private void disableCloseDateParsing()
	{
		currentCloseDate = new String(currentBuffer.toString());
		currentBuffer = null;
	}

	private void disableTextParsing()
	{
		currentText = new String(currentBuffer.toString());
		currentBuffer = null;
	}

	// nur bei SSW
	private void disableEditorParsing()
	{
		// Every EDITOR element adds an entry, e.g. two EDITOR tags give a two-element list.
		if (currentEditor == null)
			currentEditor = new LinkedList();
		currentEditor.add(new String(currentBuffer.toString()));
		currentBuffer = null;
	}

	// nur bei SSW
	private void disableAnswerParsing()
	{
		currentAnswer = new String(currentBuffer.toString());
		currentBuffer = null;
	}

	private void setCurrentTargetPerson(String X)
	{
		currentTargetPerson = X;
	}

	private void setParsingMode(int X)
	{
		parsingMode = X;
	}

	private void disableGlobalParsing()
	{
		setParsingMode(0);
	}

	private void enableRequestParsing()
	{
		currentBuffer = new StringBuffer();
	}

	/**
	 * In GLOBAL mode the collected FRAGE text is a request id; in DETAIL mode the values gathered
	 * by the inner elements are copied into tempRequest.
	 */
	private void disableRequestParsing()
	{
		if (parsingMode == PARSE_GLOBAL)
		{
			// Liste ist bereits vorhanden und wird ergaenzt
			currentRequestId = new String(currentBuffer);
			if (currentRequestId != null)
			{
				// An empty FRAGE such as <FRAGE></FRAGE> creates no request.
				if (currentRequestId.length()>0)
				{
					// The request takes the names of the elements open at the moment FRAGE closes;
					// outside them these names are empty strings.
					Request R = new LoadedRequestFactory().getRequest(gd,this,currentRequestId);
					R.setLVAName(currentLVAName);
					R.setLVAType(currentLVAType);
					R.setExerciseName(currentExerciseName);
					R.setExerciseItemName(currentExerciseItemName);
					gd.addToRequestList(R);
				}
			}
			currentBuffer = null;
		}
		else if (parsingMode == PARSE_DETAIL)
		{

			if (tempRequest != null)
			{
				tempRequest.setTargetPerson(currentTargetPerson);
				tempRequest.setRequestDate(new SimpleDate(currentRequestDate));
				tempRequest.setFinishDate(new SimpleDate(currentFinishDate));
				tempRequest.setCloseDate(new SimpleDate(currentCloseDate));
				tempRequest.setRequestText(currentText);

				// SSW-Zusatz
				tempRequest.setAnswerText(currentAnswer);
				// Clearing first means loading replaces the request's editor list instead of
				// appending to it.
				tempRequest.clearEditorList(); // leeren, dann mit currentEditor fuellen
				if (currentEditor != null)
				{
					ListIterator I = currentEditor.listIterator();

					while (I.hasNext())
					{
						String e = (String)I.next();
						tempRequest.addToEditorList(e);
					}
				}
				// Without a WRITELOCK element this stays false, so loading can also unlock a
				// request.
				tempRequest.setWriteLockValue(currentWriteLock);
			}
		}
	}

	private void addCurrentItemName(String X)
	{
		currentExerciseItemName = X;
	}

	private void addCurrentUeName(String X)
	{
		currentExerciseName = X;
	}

	/**
	 * The name is kept for tagging requests and is also registered with gd.
	 */
	private void addCurrentLVAName(String X)
	{
		currentLVAName = X;
		gd.addLVAName(X);
	}

	private void addCurrentLVAType(String X)
	{
		currentLVAType = X;
		gd.addLVAType(X);
	}

	/**
	 * Pairs the leader with the current LVA name, so LEITER must appear inside LVA, after the LVA
	 * start tag has set the name.
	 */
	private void addCurrentLeiterName(String X)
	{
		gd.addLeiterName(currentLVAName,X);
	}

	private void clearCurrentItemName()
	{
		currentExerciseItemName = "";
	}

	private void clearCurrentUeName()
	{
		currentExerciseName = "";
	}

	/**
	 * Empty strings rather than null, so requests outside an LVA still receive a non-null name.
	 */
	private void clearCurrentLVA()
	{
		currentLVAName = "";
		currentLVAType = "";
	}

	public void startDocument() throws SAXException
	{
	}

	public void endDocument() throws SAXException
	{
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
	{
		String L = localName;

		// With the factory's default non-namespace-aware parser, localName usually arrives empty
		// and the qName holds the tag.
		if ("".equals(L))
		{
			// kein localName bekannt, daher qName verwenden
			L = qName;
		}

		if (TAG_GENERIC.equals(L)) { setParsingMode(PARSE_GLOBAL); }

		if (atts != null)
		{
			for (int i=0; i<atts.getLength(); i++)
			{
				String Ln = atts.getLocalName(i); // Attribut
				if ("".equals(Ln)) { Ln = atts.getQName(i); }

				// Attributes are handled before the text buffers are enabled; each name or type
				// value is routed by the element it sits on.
				if (ATTR_NAME.equals(Ln))
				{
					
					if (TAG_LVA.equals(L)) 
					{
						addCurrentLVAName(atts.getValue(i)); 
					}
					if (TAG_LEITER.equals(L)) 
					{
						addCurrentLeiterName(atts.getValue(i)); 
					}
					if (TAG_UEBUNG.equals(L)) 
					{
						addCurrentUeName(atts.getValue(i));
					}
					if (TAG_ITEM.equals(L)) 
					{
						addCurrentItemName(atts.getValue(i)); 
					}
					if (TAG_TARGET.equals(L)) 
					{
						setCurrentTargetPerson(atts.getValue(i));
					}
				}

				if (ATTR_TYPE.equals(Ln))
				{
					if (TAG_LVA.equals(L))
					{
						addCurrentLVAType(atts.getValue(i));
					}
				}
			}
		 }

		if (TAG_DATUM.equals(L)) { enableDataParsing(); }
		if (TAG_ENDDATUM.equals(L)) { enableDataParsing(); }
		if (TAG_CLOSEDATUM.equals(L)) { enableDataParsing(); }
		if (TAG_TEXT.equals(L)) { enableDataParsing(); }

		// SSW-Zusatz
		if (TAG_ANTWORT.equals(L)) { enableDataParsing(); }
		if (TAG_EDITOR.equals(L)) { enableDataParsing(); }

		// FRAGE means a request id inside a list and the whole request otherwise; once the mode is
		// DETAIL, later FRAGE starts keep it.
		if (TAG_REQUEST.equals(L))
		{
			if (parsingMode == PARSE_GLOBAL)
				enableRequestParsing();
			else	
				setParsingMode(PARSE_DETAIL);
		}
	}

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		String L = localName;
		if ("".equals(L))
		{
			// kein localName bekannt, daher qName verwenden
			L = qName;
		}

		if (TAG_GENERIC.equals(L)) { disableGlobalParsing(); }
		if (TAG_LVA.equals(L)) { clearCurrentLVA(); }
		if (TAG_UEBUNG.equals(L)) { clearCurrentUeName(); }
		if (TAG_ITEM.equals(L)) { clearCurrentItemName(); }

		// Closing FRAGE first copies the values collected by the earlier DATUM, TEXT and other
		// elements, which appear inside it.
		if (TAG_REQUEST.equals(L)) { disableRequestParsing(); }
		if (TAG_DATUM.equals(L)) { disableRequestDateParsing(); }
		if (TAG_ENDDATUM.equals(L)) { disableFinishDateParsing(); }
		if (TAG_CLOSEDATUM.equals(L)) { disableCloseDateParsing(); }
		if (TAG_TEXT.equals(L)) { disableTextParsing(); }

		// SSW-Zusatz
		if (TAG_ANTWORT.equals(L)) { disableAnswerParsing(); }
		if (TAG_EDITOR.equals(L)) { disableEditorParsing(); }
		if (TAG_WRITELOCK.equals(L)) { disableWriteLockParsing(); }
	}

	public void characters(char[] ca,int start,int length) throws SAXException
	{
		if (currentBuffer != null) // dann parsing sinnvoll
		{
			// The parser may split one element's text over several calls, hence the appending.
			currentBuffer.append(new String(ca,start,length));
		}
	}

	/**
	 * Because the factories enable validation, DTD violations arrive here; rethrowing aborts the
	 * parse, and the loaders then report failure.
	 */
	public void error(SAXParseException exception) throws SAXParseException
	{
		// Validierungsfehler werden als Parsingfehler weitergereicht
			throw exception;
	}

	/**
	 * Builds a new GlobalData from the list file by parsing it with this handler, so the request
	 * callbacks add to the same gd that is returned.
	 */
	public GlobalData loadGenericData(String baseFileName)
	{
		boolean err = false;
		File source = null;

		gd = new GlobalData(this);

		if (baseFileName == null)
		{
			
			// Used as the list file when the caller passes no name.
			baseFileName = "SSW-SS01.xml";
		}

		try
		{
			source = new File(baseFileName);
		}
		catch (Throwable T)
		{
			T.printStackTrace();
			err = true;
		}

		if (!err)
		{
            // Validation plus error() rethrowing makes any DTD violation fatal; external general
            // entities are also switched off.
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setValidating(true);
            

			try
			{
				// externe Entities nicht aufloesen
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				SAXParser saxParser = factory.newSAXParser();
				saxParser.parse(source,this);
			}
			catch (SAXParseException E)
			{
				DebugInfo.write("\n** Parsing error, line " + E.getLineNumber() + ", uri " + E.getSystemId() );
				DebugInfo.write("   " + E.getMessage() );
				err = true;
			}
			catch (Throwable T)
			{
				T.printStackTrace();
				err = true;
			}
		}

		// Es darf entweder eine vollstaendige oder gar keine Initialisierung durchgef. werden
		if (err)
		   gd.clearAll();

		// On any failure gd.clearAll() has already emptied the data, so callers get either a
		// complete load or none.
		return gd;
	}

	
	/**
	 * Fills currentRequest from its own file and returns true only if parsing succeeded.
	 */
	public boolean loadByID(String baseFileName, Request currentRequest)
	{
		// gd is the one set by the constructor or by loadGenericData; for the no-argument
		// constructor it stays null until loadGenericData has run.
		if (currentRequest == null)
		   currentRequest = new Request(gd,this,baseFileName);
		
		if (baseFileName == null)
		{
			// Without a file name, the request id itself serves as the path.
			baseFileName = currentRequest.getRequestId();
		}

		boolean err = false;
		File source = null;

		try
		{
			source = new File(baseFileName);
		}
		catch (Throwable T)
		{
			T.printStackTrace();
			err = true;
		}
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setValidating(true);
		
		tempRequest = currentRequest;

		try
		{
			// externe Entities nicht aufloesen
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			SAXParser saxParser = factory.newSAXParser();
			// A fresh handler starts with mode 0, empty editor list and write lock false, so this
			// parse enters DETAIL mode at FRAGE and fills tempRequest without state from earlier
			// parses.
			saxParser.parse(source,new XMLDataExchange(gd,tempRequest));
		}
		catch (SAXParseException E)
		{
			DebugInfo.write("\n** Parsing error, line " + E.getLineNumber() + ", uri " + E.getSystemId() );
			DebugInfo.write("   " + E.getMessage() );
			err = true;
		}
		catch (Throwable T)
		{
			T.printStackTrace();
			err = true;
		}

		// tempRequest bei Erfolg mit aktuellen Werten gefuellt
		return !err;
	}

	//	Speichert die uebergebene Request;
	public boolean saveByID(String baseFileName, Request currentRequest)
	{
		// Keeps the request's current lock state.
		return saveByID(baseFileName,currentRequest,currentRequest.getWriteLockValue());
	}

	// Speichert die Request mit dem uebergebenen Lockstatus
	public boolean writeLockByID(String baseFileName, Request currentRequest, boolean writeLock)
	{
		// Saves the same content but with the given lock state, so locking or unlocking rewrites
		// the whole file.
		return saveByID(baseFileName,currentRequest,writeLock);
	}

	// Maskiert XML-Sonderzeichen fuer Text- und Attributinhalte
	private static String escapeXml(String text)
	{
		// Null passes through unchanged; otherwise, for example, a<"b" becomes a&lt;&quot;b, which
		// is enough for element text and the double-quoted name attribute.
		if (text == null)
			return null;
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Overwrites the file with one FRAGE document; the layout mirrors what the DETAIL-mode parser
	 * reads back.
	 */
	private boolean saveByID(String baseFileName, Request currentRequest, boolean writeLock)
	{
		boolean err = false;

		//  ! hier muss der vollstaendige Dateiname der ID uebergeben werden !

		String LS = System.getProperty("line.separator");

		File source = new File(baseFileName);
		FileOutputStream outfile = null;
	
		try
		{
			// An existing file is truncated; if it cannot be opened, nothing is written and false
			// is returned.
			outfile = new FileOutputStream(source);
		}
		catch (FileNotFoundException F)
		{
			F.printStackTrace();
			return false;
		}

		OutputStreamWriter out = null;

		try
		{
			out = new OutputStreamWriter(outfile,"UTF-8");
		}
		catch (UnsupportedEncodingException UEE)
		{
			UEE.printStackTrace();
			return false;
		}

		try
		{
			// The declared encoding matches the UTF-8 writer, and the DOCTYPE makes a later
			// validating load check the file against frage.dtd.
			out.write("<?xml version='1.0' encoding='UTF-8'?>");
			out.write(LS);
			out.write("<!DOCTYPE FRAGE SYSTEM \"frage.dtd\">");
			out.write(LS);

			out.write("<" + TAG_REQUEST + ">");
			out.write(LS);

			// Target-Person
			out.write("<" + TAG_TARGET);
			out.write(" " + ATTR_NAME + "=\"");
			out.write(escapeXml(currentRequest.getTargetPerson()));
			out.write("\"/>");
			out.write(LS);

			out.write("<" + TAG_DATUM + ">");
			out.write(escapeXml(currentRequest.getDateFrom()));
			out.write("</" + TAG_DATUM + ">");
			out.write(LS);

			out.write("<" + TAG_ENDDATUM + ">");
			out.write(escapeXml(currentRequest.getDateTo()));
			out.write("</" + TAG_ENDDATUM + ">");
			out.write(LS);

			out.write("<" + TAG_CLOSEDATUM + ">");
			out.write(currentRequest.getCloseDate().toString());
			out.write("</" + TAG_CLOSEDATUM + ">");
			out.write(LS);

			out.write("<" + TAG_TEXT + ">");
			out.write(escapeXml(currentRequest.getRequestText()));
			out.write("</" + TAG_TEXT + ">");
			out.write(LS);

			// SSW-Zusatz
			out.write("<" + TAG_ANTWORT + ">");
			out.write(escapeXml(currentRequest.getAnswerText()));	
			out.write("</" + TAG_ANTWORT + ">");
			out.write(LS);

			// One EDITOR element per list entry, which reading turns back into the same ordered
			// list.
			ListIterator E = currentRequest.getEditorList().listIterator();
			while (E.hasNext())
			{
				String s = (String)E.next();
				out.write("<" + TAG_EDITOR + ">");
				out.write(escapeXml(s));
				out.write("</" + TAG_EDITOR + ">");
				out.write(LS);								
			}

			// ggf. Writelock setzen
			if (writeLock) { out.write("<" + TAG_WRITELOCK + "/>"); }

			// Closing the writer also closes the file stream; an IOException leaves a partly
			// written file and returns false.
			out.write("</" + TAG_REQUEST + ">");
			out.write(LS);
			out.flush();
			out.close();
		}
		catch (IOException IOE)
		{
			IOE.printStackTrace();
			err = true;
		}

		return !err;
	}

    /**
     * Handler for a single detail parse, writing into the given request; the names are set to
     * empty strings so they are never null.
     */
    XMLDataExchange(GlobalData gd, Request tempRequest)
    {
        this.gd = gd;
        this.tempRequest = tempRequest;
		clearCurrentLVA();
        clearCurrentItemName();
        clearCurrentUeName();

        currentRequestId = null;
    }

    /**
     * gd stays null here; loadGenericData creates it, so it should run before loadByID on such an
     * instance.
     */
    XMLDataExchange()
    {
        this.gd = null;
        clearCurrentLVA();
        clearCurrentItemName();
        clearCurrentUeName();

        currentRequestId = null;

    }
}
