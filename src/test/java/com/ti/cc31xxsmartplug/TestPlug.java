package com.ti.cc31xxsmartplug;

import com.ti.cc31xxsmartplug.data.Device;
import com.ti.cc31xxsmartplug.service.SmartPlugServiceTCPThread;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** A plug played by a test on loopback: it takes the app's connection, sends packets and reads commands. */
class TestPlug implements AutoCloseable {
	private final ServerSocket server = new ServerSocket();
	Socket socket;

	TestPlug() throws IOException {
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), SmartPlugServiceTCPThread.TCP_PORT));
		server.setSoTimeout(20000);
	}

	Socket accept() throws IOException {
		socket = server.accept();
		socket.setSoTimeout(20000);
		return socket;
	}

	/** A packet: the op code, then each Integer as a little-endian int and each Byte as one byte. */
	static byte[] packet(int op, Object... values) {
		ByteBuffer packet = ByteBuffer.allocate(37).order(ByteOrder.LITTLE_ENDIAN).put((byte) op);
		for (Object value : values)
			if (value instanceof Integer) packet.putInt((Integer) value); else packet.put((Byte) value);
		return Arrays.copyOf(packet.array(), packet.position());
	}

	void send(int op, Object... values) throws IOException {
		socket.getOutputStream().write(packet(op, values));
	}

	byte[] read(int length) throws IOException {
		return socket.getInputStream().readNBytes(length);
	}

	@Override
	public void close() throws Exception {
		if (socket != null)
			socket.close();
		server.close();
		// the app's connections end here, so that none of them reaches the next test's plug
		if (Host.service != null)
			for (Device device : Host.service.get().devicePool)
				if (device.tt != null)
					device.tt.get(20, TimeUnit.SECONDS);
	}
}
