/**
 * Starts the client by sizing and showing the main request handler window.
 */
public class RequestHandlerClientApp {
	public static void main(String[] a) {
		RequestHandlerUI rhui = new RequestHandlerUI();
		rhui.pack();
		rhui.setVisible(true);
	}
}
