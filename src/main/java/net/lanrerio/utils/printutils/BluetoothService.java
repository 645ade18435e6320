package net.lanrerio.utils.printutils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Talks to a Bluetooth printer over an RFCOMM serial-port socket. Reports to the handler: what 1
 * with arg1 2 (connecting) or 3 (connected), what 5 when a write fails (connection lost), what 6
 * when the connection cannot be made.
 */
public class BluetoothService {

	private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private final Handler handler;
	/**
	 * Volatile since connect's thread sets it and stop may close it from another thread.
	 */
	private volatile BluetoothSocket socket;
	private OutputStream out;

	public BluetoothService(Context context, Handler handler) {
		this.handler = handler;
	}

	public BluetoothDevice getDevByMac(String mac) {
		return adapter.getRemoteDevice(mac);
	}

	/** Connects on its own thread; the handler hears 3 once write may be called. */
	public void connect(final BluetoothDevice device) {
		// Closes any earlier socket before a new attempt.
		stop();
		handler.obtainMessage(1, 2, -1).sendToTarget();
		new Thread() {
			@Override
			public void run() {
				try {
					BluetoothSocket s = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
					// Published before connect, so stop can close the socket and abort a blocking
					// connect, which then reports 6.
					socket = s;
					s.connect();
					out = s.getOutputStream();
					handler.obtainMessage(1, 3, -1).sendToTarget();
				} catch (IOException e) {
					handler.obtainMessage(6).sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * Only valid after 3 has arrived; it blocks the calling thread, and a failure reports 5.
	 */
	public void write(byte[] data) {
		try {
			out.write(data);
		} catch (IOException e) {
			handler.obtainMessage(5).sendToTarget();
		}
	}

	/** Writes the text in the given charset, followed by a line feed. */
	public void sendMessage(String message, String charset) {
		// An unknown charset name throws an unchecked exception before anything is written.
		write((message + "\n").getBytes(Charset.forName(charset)));
	}

	public void stop() {
		try {
			if (socket != null) socket.close();
		} catch (IOException e) {
			// already closed
		}
		socket = null;
	}
}
