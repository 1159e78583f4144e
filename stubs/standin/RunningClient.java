// Stand-in for the running client program's control port, a host program that can't be had here: it listens on
// 127.0.0.1:40611, and on the line "exit" it answers that it is exiting, closes the connection and ends.
//   java -cp 'target/classes:target/lib/*' standin.RunningClient
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class RunningClient {

	public static final int CONTROL_PORT = 40611;

	final ServerSocket server;

	public RunningClient() throws IOException {
		server = new ServerSocket(CONTROL_PORT, 50, InetAddress.getByName("127.0.0.1"));
	}

	/** Answers connections until one sends "exit", then closes and returns. */
	public void runUntilExit() throws IOException {
		try (server) {
			while (true) {
				try (Socket sock = server.accept()) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(sock.getInputStream()));
					String line;
					while ((line = reader.readLine()) != null) {
						if (line.trim().equals("exit")) {
							new PrintWriter(sock.getOutputStream(), true).println("exiting");
							return;
						}
					}
				}
			}
		}
	}

	public static void main(String[] args) throws IOException {
		RunningClient client = new RunningClient();
		System.out.println("running client stand-in listening on 127.0.0.1:" + CONTROL_PORT);
		client.runUntilExit();
		System.out.println("running client stand-in: exit received, ending");
	}
}
