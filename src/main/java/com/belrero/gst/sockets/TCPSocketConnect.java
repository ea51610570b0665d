/*
 * Holds one TCP connection whose run() must go on its own thread after setAddress. It connects,
 * reports tcp_connected, then splits the input on '#' into frames for tcp_receive. At stream end
 * or on any error it closes and reports tcp_disconnect, all on that reader thread. write queues
 * sends on a single writer thread. Once close has shut that writer down, a new instance is needed
 * for a new connection.
 */
package com.belrero.gst.sockets;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * TCP 长连接: run() 连接并读取, 以 '#' 分帧交给 TCPSocketCallback; 流结束或出错即断开
 */
public class TCPSocketConnect implements Runnable {
	private TCPSocketCallback callback;
	private String ip;
	private int port;
	private Socket socket;
	/**
	 * Set on the reader thread and read on the writer thread, so volatile makes the assignment
	 * visible.
	 */
	private volatile OutputStream out;
	// 写操作不在调用线程(主线程)上做
	private ExecutorService writer = Executors.newSingleThreadExecutor();

	public TCPSocketConnect(TCPSocketCallback callback) {
		this.callback = callback;
	}

	public void setAddress(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	@Override
	public void run() {
		try {
			socket = new Socket(ip, port);
			out = socket.getOutputStream();
			callback.tcp_connected();
			InputStream in = new BufferedInputStream(socket.getInputStream());
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			int b;
			// e.g. input "ab#c##d" then end of stream gives frames "ab", "c" and "d"; the empty
			// frame between "##" is skipped by flush.
			while ((b = in.read()) != -1) {
				if (b == '#') {
					flush(frame);
				} else {
					frame.write(b);
				}
			}
			// Delivers trailing bytes that had no closing '#'.
			flush(frame);
		} catch (Exception e) {
		}
		// Both a normal end of stream and an exception reach here, so disconnect is reported
		// exactly once per run.
		close();
		callback.tcp_disconnect();
	}

	/**
	 * Empty frames are dropped; the buffer is reset either way so the next frame starts clean.
	 */
	private void flush(ByteArrayOutputStream frame) {
		if (frame.size() > 0)
			callback.tcp_receive(frame.toByteArray());
		frame.reset();
	}

	public void write(final byte[] data) {
		writer.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Writes made before connecting or after close are silently dropped.
					if (out != null) {
						out.write(data);
						out.flush();
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * After shutdown, further write calls are rejected by the executor; closing the socket also
	 * ends a blocked read in run.
	 */
	public void close() {
		out = null;
		writer.shutdown();
		try {
			if (socket != null)
				socket.close();
		} catch (Exception e) {
		}
	}
}
