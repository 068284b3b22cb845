/*
 * Drives the real client window through its Swing components and checks both what it shows and
 * what it writes to the request XML files on disk. Each test copies the data directory into the
 * working directory, starts the app on the event dispatch thread and picks up its frame.
 * Components are found by walking the container tree by type or label text, so lookups such as
 * "first JTree" or "second JTextArea" depend on layout order. Actions that may open a modal dialog
 * are posted with invokeLater, and the test thread then polls for that dialog, because
 * invokeAndWait would block until the dialog closed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Drives the window as RequestHandlerClientApp opens it, on a copy of data/ in the working directory.
public class RequestHandlerUITest {
	/**
	 * Button text, matched exactly; ASK is the exact label text of the unsaved-changes prompt that
	 * answerDialog looks for.
	 */
	private static final String SAVE = "Änderungen speichern";
	private static final String ASK = "Änderungen an der Anfrage speichern?";
	private RequestHandlerUI ui;

	@Before
	public void start() throws Exception {
		// Overwrites the files left by earlier tests so each test starts from the same data; if
		// the data.dir property is unset, new File(null) throws a NullPointerException.
		for (File f : new File(System.getProperty("data.dir")).listFiles())
			Files.copy(f.toPath(), Path.of(f.getName()), StandardCopyOption.REPLACE_EXISTING);
		// Running main inside invokeAndWait means the frame exists once this returns.
		onEdt(() -> RequestHandlerClientApp.main(new String[0]));
		// getFrames still lists frames disposed by earlier tests, so isDisplayable picks the one
		// just created.
		for (Frame f : Frame.getFrames())
			if (f instanceof RequestHandlerUI && f.isDisplayable())
				ui = (RequestHandlerUI) f;
	}

	@After
	public void stop() throws Exception {
		// Only disposes the frame; the JVM keeps running for the next test.
		onEdt(() -> ui.dispose());
	}

	@Test
	public void startShowsEmptyTreeDisabledPanelAndMenus() throws Exception {
		// tree() prints each node's text indented one space per depth, so a tree with no data is
		// just the root line.
		assertEquals("LVA Q&A Tool\n", tree());
		assertFalse(button(ui, SAVE).isEnabled());
		assertFalse(button(ui, "Abbrechen").isEnabled());
		assertFalse(answer().isEnabled());
		// menuItem throws AssertionError when the item is missing, so these calls check that the
		// items exist.
		menuItem("Read Main XML!");
		menuItem("Quit");
		menuItem("Never ask for saving");
	}

	@Test
	public void readMainXmlBuildsTreeWithHighlights() throws Exception {
		onEdt(() -> menuItem("Read Main XML!").doClick());
		// In the expected output below, this prefix marks the nodes drawn in red, while other
		// nodes are only bold or plain.
		String red = "<b><font color='#FF0000'>";
		assertEquals("LVA Q&A Tool\n"
				+ " <html>" + red + "Systemsoftware</b></font></html>\n"
				+ "  <html><b>Übung 1</b></html>\n"
				+ "   <html><b>Aufgabe 1</b></html>\n"
				+ "    <html><b>Muss der Stack bei Aufgabe 1 wachsen können?</b></html>\n"
				+ "   <html>Wann ist die Abgabe von Übung 1?</html>\n"
				+ "  <html>" + red + "Gibt es eine Nachklausur?</b></font></html>\n"
				+ " <html><b>Keiner LVA zugeordnet</b></html>\n"
				+ "  <html><b>Wo finde ich die Folien?</b></html>\n", tree());

		// an LVA or Übung named twice: its own request comes before the Übung or Aufgabe
		Files.writeString(Path.of("SSW-SS01.xml"), "<?xml version='1.0' encoding='UTF-8'?>"
				+ "<!DOCTYPE LVALISTE SYSTEM \"lvaliste.dtd\"><LVALISTE>"
				+ "<LVA name=\"Systemsoftware\"><FRAGE>frage3.xml</FRAGE></LVA><LVA name=\"Systemsoftware\">"
				+ "<UE name=\"Übung 1\"><FRAGE>frage2.xml</FRAGE></UE><UE name=\"Übung 1\">"
				+ "<AUFGABE name=\"Aufgabe 1\"><FRAGE>frage1.xml</FRAGE></AUFGABE></UE></LVA></LVALISTE>");
		// Reading again replaces the tree rather than adding to it, as the expected output has
		// only the one branch.
		onEdt(() -> menuItem("Read Main XML!").doClick());
		assertEquals("LVA Q&A Tool\n"
				+ " <html>" + red + "Systemsoftware</b></font></html>\n"
				+ "  <html>" + red + "Gibt es eine Nachklausur?</b></font></html>\n"
				+ "  <html><b>Übung 1</b></html>\n"
				+ "   <html>Wann ist die Abgabe von Übung 1?</html>\n"
				+ "   <html><b>Aufgabe 1</b></html>\n"
				+ "    <html><b>Muss der Stack bei Aufgabe 1 wachsen können?</b></html>\n", tree());
	}

	@Test
	public void mainFileBreakingItsDtdLeavesTreeEmpty() throws Exception {
		// The assertion expects that switching the exchange also loads the main file.
		onEdt(() -> ui.changeDataExchange(new XMLDataExchange()));
		assertEquals(2, root().getChildCount());
		// the misplaced LVA is only found at the end of LVALISTE, after all FRAGE were read
		Files.writeString(Path.of("SSW-SS01.xml"), read("SSW-SS01.xml")
				.replace("</LVALISTE>", "<LVA name=\"Spät\"/></LVALISTE>"));
		// A failed read is expected to leave an empty tree, not the previously loaded one.
		onEdt(() -> menuItem("Read Main XML!").doClick());
		assertEquals(0, root().getChildCount());
	}

	@Test
	public void doubleClickLocksRequestAndFillsPanel() throws Exception {
		readAndOpen("frage2.xml");
		// Opening writes the lock into the request file on disk.
		assertTrue(read("frage2.xml").contains("<WRITELOCK/>"));
		List<String> labels = new ArrayList<>();
		for (JLabel l : all(ui, JLabel.class))
			labels.add(l.getText());
		// Passing the list as the message shows every label text if the check fails.
		assertTrue(labels.toString(), labels.containsAll(List.of("Systemsoftware", "VO", "Übung 1",
				"2026-10-07", "2099-12-31", "2026-10-09")));
		JComboBox combo = all(ui, JComboBox.class).get(0);
		assertEquals(2, combo.getItemCount());
		assertEquals("Huber", combo.getItemAt(1));
		assertEquals("Bergmann", combo.getSelectedItem());
		// The first text area holds the question; answer() relies on the answer area coming
		// second.
		assertEquals("Wann ist die Abgabe von Übung 1?", all(ui, JTextArea.class).get(0).getText());
		assertEquals("Am Freitag.", answer().getText());
		assertTrue(button(ui, "Abgeschlossen").isSelected());
		assertEquals("Bergmann am 2026-10-09", all(ui, JList.class).get(0).getModel().getElementAt(0));
		// Filling the panel from the file does not count as a change.
		assertFalse(button(ui, SAVE).isEnabled());
	}

	@Test
	public void requestLockedElsewhereIsNotOpened() throws Exception {
		readAndOpen("frage4.xml");
		// A request the app finds locked gives a message dialog, and the panel stays disabled and
		// empty.
		answerDialog("Anfrage wird derzeit von einem anderen Benutzer gesperrt!", "OK");
		assertFalse(answer().isEnabled());
		assertEquals("", answer().getText());
	}

	@Test
	public void changedForClosedAndAnswerAreSaved() throws Exception {
		readAndOpen("frage1.xml");
		JComboBox combo = all(ui, JComboBox.class).get(0);
		onEdt(() -> combo.setSelectedItem("Bergmann"));
		assertTrue(button(ui, SAVE).isEnabled());
		onEdt(() -> combo.setSelectedItem("Huber"));
		// Going back to the loaded editor disables saving again, so the change state compares
		// against loaded values rather than counting edits.
		assertFalse(button(ui, SAVE).isEnabled());
		onEdt(() -> button(ui, "Abgeschlossen").doClick());
		assertTrue(button(ui, SAVE).isEnabled());
		onEdt(() -> combo.setSelectedItem("Bergmann"));
		onEdt(() -> answer().setText("Ja."));
		onEdt(() -> button(ui, SAVE).doClick());
		// The saved dates come from the current day in ISO form, so the expected text is built the
		// same way.
		String today = LocalDate.now().toString();
		String file = read("frage1.xml");
		assertTrue(file, file.contains("<BEARBEITER name=\"Bergmann\"/>"));
		assertTrue(file, file.contains("<CLOSEDATUM>" + today + "</CLOSEDATUM>"));
		assertTrue(file, file.contains("<ANTWORT>Ja.</ANTWORT>"));
		assertTrue(file, file.contains("<EDITOR>Bergmann am " + today + "</EDITOR>"));
		// Saving also removes the lock and disables the panel.
		assertFalse(file, file.contains("WRITELOCK"));
		assertFalse(answer().isEnabled());
	}

	@Test
	public void cancelUnlocksOrAsksForSaving() throws Exception {
		readAndOpen("frage3.xml");
		// With no changes, cancelling unlocks directly without a prompt.
		onEdt(() -> button(ui, "Abbrechen").doClick());
		assertFalse(read("frage3.xml").contains("WRITELOCK"));

		open("frage1.xml");
		onEdt(() -> answer().setText("Vielleicht."));
		// Choosing "Abbrechen" in the prompt leaves lock, text and save button as they were.
		cancelAnswering("Abbrechen");
		assertTrue(read("frage1.xml").contains("<WRITELOCK/>"));
		assertEquals("Vielleicht.", answer().getText());
		assertTrue(button(ui, SAVE).isEnabled());

		// Discarding writes back an empty answer with no editor entry and releases the lock.
		cancelAnswering("Nein, verwerfen");
		String file = read("frage1.xml");
		assertTrue(file, file.contains("<ANTWORT></ANTWORT>"));
		assertFalse(file, file.contains("EDITOR") || file.contains("WRITELOCK"));
		assertFalse(answer().isEnabled());

		open("frage1.xml");
		onEdt(() -> answer().setText("Ja."));
		cancelAnswering("Ja, Speichern!");
		file = read("frage1.xml");
		assertTrue(file, file.contains("<ANTWORT>Ja.</ANTWORT>"));
		assertTrue(file, file.contains("<EDITOR>Bergmann am "));
		assertFalse(file, file.contains("WRITELOCK"));
	}

	@Test
	public void openingAnotherRequestAsksForTheCurrentOne() throws Exception {
		readAndOpen("frage1.xml");
		onEdt(() -> answer().setText("A"));
		open("frage2.xml");
		// Declining the prompt keeps the first request open and the second one unlocked.
		answerDialog(ASK, "Abbrechen");
		assertEquals("A", answer().getText());
		assertTrue(read("frage1.xml").contains("<WRITELOCK/>"));
		assertFalse(read("frage2.xml").contains("WRITELOCK"));

		onEdt(() -> menuItem("Never ask for saving").doClick());
		open("frage2.xml");
		// Empty task that waits until the posted click and anything it queued have run.
		onEdt(() -> { });
		String file = read("frage1.xml");
		assertTrue(file, file.contains("<ANTWORT>A</ANTWORT>"));
		assertFalse(file, file.contains("WRITELOCK"));
		assertTrue(read("frage2.xml").contains("<WRITELOCK/>"));
		assertEquals("Am Freitag.", answer().getText());
	}

	@Test
	public void quitAndClosingEndEditingThenExit() throws Exception {
		final List<Integer> exits = new ArrayList<>();
		// Permits everything but records and vetoes System.exit, so the JVM survives and the exit
		// status can be checked.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int status) {
				exits.add(status);
				throw new SecurityException("exit " + status);
			}
		});
		try {
			readAndOpen("frage1.xml");
			onEdt(() -> answer().setText("Q"));
			// invokeLater because Quit opens a modal prompt that would block invokeAndWait.
			SwingUtilities.invokeLater(() -> menuItem("Quit").doClick());
			answerDialog(ASK, "Abbrechen");
			assertTrue(exits.isEmpty());
			assertTrue(ui.isShowing());

			// Closing the window goes through the same prompt as Quit.
			SwingUtilities.invokeLater(() -> ui.dispatchEvent(new WindowEvent(ui, WindowEvent.WINDOW_CLOSING)));
			answerDialog(ASK, "Ja, Speichern!");
			assertEquals(List.of(0), exits);
			String file = read("frage1.xml");
			assertTrue(file, file.contains("<ANTWORT>Q</ANTWORT>"));
			assertFalse(file, file.contains("WRITELOCK"));
		} finally {
			// Restored in finally so other tests run without the recording manager.
			System.setSecurityManager(null);
		}
	}

	private void readAndOpen(String requestFile) throws Exception {
		onEdt(() -> menuItem("Read Main XML!").doClick());
		open(requestFile);
		// Waits for the click that open posted to be handled.
		onEdt(() -> { });
	}

	// a double-click on the request's row, as the tree's mouse listener gets it
	private void open(String requestFile) throws Exception {
		JTree tree = all(ui, JTree.class).get(0);
		onEdt(() -> {
			// getRowCount grows as rows expand and the loop condition is read again each pass, so
			// rows revealed by one expansion are expanded in turn.
			for (int row = 0; row < tree.getRowCount(); row++)
				tree.expandRow(row);
		});
		for (int row = 0; row < tree.getRowCount(); row++) {
			ToolTreeNode node = (ToolTreeNode) tree.getPathForRow(row).getLastPathComponent();
			// Only leaves carry a request whose id equals its file name.
			if (node.isLeaf() && requestFile.equals(node.getRequest().getRequestId())) {
				Rectangle r = tree.getRowBounds(row);
				// A press with click count 2 at a point 5 pixels inside the row: for bounds at
				// x=40, y=36 the event lands at 45, 41. Posted later so a resulting dialog does
				// not block the test thread.
				SwingUtilities.invokeLater(() -> tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED,
						System.currentTimeMillis(), 0, r.x + 5, r.y + 5, 2, false, MouseEvent.BUTTON1)));
				return;
			}
		}
		throw new AssertionError(requestFile + " not in the tree");
	}

	private void cancelAnswering(String reply) throws Exception {
		// Posted later because cancelling may open the modal prompt.
		SwingUtilities.invokeLater(() -> button(ui, "Abbrechen").doClick());
		answerDialog(ASK, reply);
	}

	// waits for the dialog that shows the message and presses its button
	private void answerDialog(String message, String reply) throws Exception {
		// Polls up to 200 times with 50 ms pauses, about 10 seconds, before failing.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					for (JLabel l : all((JDialog) w, JLabel.class))
						if (message.equals(l.getText())) {
							onEdt(() -> button((JDialog) w, reply).doClick());
							// Lets the events that follow the button press finish before the test
							// checks results.
							onEdt(() -> { });
							return;
						}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog: " + message);
	}

	private JMenuItem menuItem(String text) {
		// Searches every item of every menu by its exact text.
		for (int m = 0; m < ui.getJMenuBar().getMenuCount(); m++)
			for (int i = 0; i < ui.getJMenuBar().getMenu(m).getItemCount(); i++)
				if (text.equals(ui.getJMenuBar().getMenu(m).getItem(i).getText()))
					return ui.getJMenuBar().getMenu(m).getItem(i);
		throw new AssertionError("no menu item " + text);
	}

	private JTextArea answer() {
		return all(ui, JTextArea.class).get(1);
	}

	private TreeNode root() {
		return (TreeNode) all(ui, JTree.class).get(0).getModel().getRoot();
	}

	private String tree() {
		StringBuilder sb = new StringBuilder();
		dump(root(), "", sb);
		return sb.toString();
	}

	private static void dump(TreeNode node, String indent, StringBuilder sb) {
		// The node's toString is what the renderer shows, including any HTML.
		sb.append(indent).append(node).append('\n');
		for (int i = 0; i < node.getChildCount(); i++)
			dump(node.getChildAt(i), indent + " ", sb);
	}

	private static AbstractButton button(Container c, String text) {
		for (AbstractButton b : all(c, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		throw new AssertionError("no button " + text);
	}

	/**
	 * Depth-first, each component before its children, so indexes follow layout order; c itself is
	 * never included.
	 */
	private static <T extends Component> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k))
				found.add(type.cast(k));
			if (k instanceof Container)
				found.addAll(all((Container) k, type));
		}
		return found;
	}

	private static String read(String file) throws Exception {
		return Files.readString(Path.of(file));
	}

	private static void onEdt(Runnable r) throws Exception {
		// Must be called off the event dispatch thread, which every caller here is; an exception
		// thrown by r comes back wrapped in InvocationTargetException.
		SwingUtilities.invokeAndWait(r);
	}
}
