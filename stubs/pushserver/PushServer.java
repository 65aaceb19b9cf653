// Stand-in for the push (XMPP) server that com.obdedex.lib.communication.xmpp.XmppServiceManager connects to:
// it accepts clients and sends each message as <message><subject/><body/><uri/></message> in a plain XML stream.
// Start: new PushServer(port) (0 = any free port; the client reads system properties xmpp.host / xmpp.port),
// or from the command line: java pushserver.PushServer [port], then one message per stdin line: title<TAB>message<TAB>uri
package pushserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PushServer {
	private final ServerSocket mServer;
	private final List<OutputStream> mClients = new ArrayList<OutputStream>();
	// messages sent while no client was connected, handed to the next client
	private final List<String> mPending = new ArrayList<String>();

	public PushServer(int port) throws IOException {
		mServer = new ServerSocket(port);
		Thread t = new Thread(this::accept, "PushServer");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return mServer.getLocalPort();
	}

	private void accept() {
		try {
			while (true) {
				Socket s = mServer.accept();
				OutputStream out = s.getOutputStream();
				synchronized (this) {
					// Opens a bare <stream> and never reads the client, where an XMPP server
					// answers the client's header with <stream:stream> and features.
					out.write("<stream>".getBytes(StandardCharsets.UTF_8));
					for (String m : mPending) {
						out.write(m.getBytes(StandardCharsets.UTF_8));
					}
					out.flush();
					mPending.clear();
					mClients.add(out);
				}
			}
		} catch (IOException e) {
			// closed
		}
	}

	// sends one push message to every connected client (or to the next one that connects); uri may be null
	public synchronized void send(String title, String message, String uri) {
		String m = "<message><subject>" + esc(title) + "</subject><body>" + esc(message) + "</body>"
				+ (uri == null ? "" : "<uri>" + esc(uri) + "</uri>") + "</message>\n";
		if (mClients.isEmpty()) {
			mPending.add(m);
		}
		for (OutputStream out : new ArrayList<OutputStream>(mClients)) {
			try {
				out.write(m.getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (IOException e) {
				mClients.remove(out);
			}
		}
	}

	public void close() throws IOException {
		mServer.close();
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static void main(String[] args) throws IOException {
		PushServer server = new PushServer(args.length > 0 ? Integer.parseInt(args[0]) : 5222);
		System.out.println("push server on port " + server.getPort());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			String[] p = line.split("\t", 3);
			server.send(p[0], p.length > 1 ? p[1] : "", p.length > 2 ? p[2] : null);
		}
	}
}
