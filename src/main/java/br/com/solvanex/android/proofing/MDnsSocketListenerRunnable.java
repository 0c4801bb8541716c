/*
 * Serves a line-based query protocol on a server socket, one client at a time. The run loop blocks
 * in accept, then reads commands line by line. It answers getAccount with the signed-in Adobe ID,
 * or an empty line, and getDeviceName with the name given at construction. It keeps accepting new
 * clients until its owner closes the server socket, which makes the pending accept fail and ends
 * the loop.
 */
package br.com.solvanex.android.proofing;

import static br.com.solvanex.android.debug.log.DpsLogCategory.PROOFING;

import br.com.solvanex.android.debug.log.DpsLog;

import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

public class MDnsSocketListenerRunnable implements Runnable {

	private final ServerSocket _socket;
	private final String _deviceName;
	/**
	 * The shared auth manager is looked up once, but getAccount reads the profile on every
	 * request, so sign-in changes show up in later answers.
	 */
	private final AdobeUXAuthManager _uxAuthManager = AdobeUXAuthManager.getSharedAuthManager();

	public MDnsSocketListenerRunnable(final ServerSocket serverSocket, final String deviceName) {
		_socket = serverSocket;
		_deviceName = deviceName;
	}

	@Override
	public void run() {
		while (!_socket.isClosed()) {
			DpsLog.d(PROOFING, "Listening for client connections on port %d", _socket.getLocalPort());

			BufferedReader inputStream = null;
			PrintWriter outputStream = null;
			try {
				// Blocks until a client connects; if the server socket is closed meanwhile, this
				// throws, the outer catch logs it, and the while check then ends run.
				final Socket clientSocket = _socket.accept();
				DpsLog.d(PROOFING, "Connected to client %s", clientSocket);

				inputStream = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
				// Autoflush is on, so each println reaches the client at once without an explicit
				// flush.
				outputStream = new PrintWriter(clientSocket.getOutputStream(), true);
				// isConnected() stays true after close(), so also stop once the client socket is closed
				while (clientSocket.isConnected() && !clientSocket.isClosed()) {
					try {
						final String input = inputStream.readLine();
						if (input == null) {
							DpsLog.d(PROOFING, "No more client commands. Closing client connection.");
							clientSocket.close();
						} else {
							switch (input) {
							case "getAccount":
								// Signed out while proofing runs: an empty answer, the listener goes on.
								final AdobeAuthUserProfile profile = _uxAuthManager.getUserProfile();
								final String accountId = profile != null ? profile.getAdobeID() : "";
								DpsLog.d(PROOFING, "getAccount: %s", accountId);
								outputStream.println(accountId);
								break;
							case "getDeviceName":
								DpsLog.d(PROOFING, "getDeviceName: %s", _deviceName);
								outputStream.println(_deviceName);
								break;
							// Unknown commands are only logged and get no reply line.
							default:
								DpsLog.w(PROOFING, "Unrecognized command %s", input);
							}
						}
					} catch (final IOException e) {
						// The connection stays open for further commands until the client ends it or it fails.
						DpsLog.e(PROOFING, e);
						clientSocket.close();
					}
				}
			} catch (final IOException e) {
				DpsLog.e(PROOFING, e);
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (final IOException e) {
						DpsLog.e(PROOFING, e);
					}
				}
				if (outputStream != null) {
					outputStream.close();
				}
			}
		}
		DpsLog.d(PROOFING, "Socket connection closed on port %d", _socket.getLocalPort());
	}

}
