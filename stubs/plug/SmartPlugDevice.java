/*
 * Stand-in for the smart plug itself, a device that can't be had here: a Java program that
 * plays the plug's side of the app's TCP protocol on this machine, with a simulated load.
 *
 *   java stubs/plug/SmartPlugDevice.java [load-watts] [bind-address]
 *
 * It listens on TCP port 1204 (127.0.0.1 unless an address is given). Every int goes as 4
 * bytes, little-endian; each packet goes in its own write, spaced so that two never arrive in
 * one read of the app. Each update interval (2 s at first) it reports op 1 (power, voltage,
 * current, frequency, reactive power, power factor, apparent power, energy in watt-seconds,
 * timestamp), every tenth time op 2 (the mean of the power reported), and op 8 while the power
 * is over the threshold. It takes the commands {1, on/off} (answered by op 4), {2, int threshold},
 * {4, power saving on/off, seconds} (answered by op 64, with the next reading one new interval
 * later) and {8} (energy back to 0).
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SmartPlugDevice {
	static final int PORT = 1204;
	static final long PACKET_SPACING_MS = 500;
	static final double VOLTS = 120, HERTZ = 60, POWER_FACTOR = 0.9;

	final double loadWatts;
	final Random random = new Random();
	boolean on = true, powerSaving;
	int intervalSeconds = 2, threshold = Integer.MAX_VALUE, readings;
	double energy, powerSum;
	long lastReadingMs = System.currentTimeMillis();

	SmartPlugDevice(double loadWatts) {
		this.loadWatts = loadWatts;
	}

	public static void main(String[] args) throws IOException {
		SmartPlugDevice plug = new SmartPlugDevice(args.length > 0 ? Double.parseDouble(args[0]) : 60);
		InetAddress address = InetAddress.getByName(args.length > 1 ? args[1] : "127.0.0.1");
		try (ServerSocket server = new ServerSocket(PORT, 5, address)) {
			System.out.println("Smart plug listening on " + address.getHostAddress() + ":" + PORT + ", load " + plug.loadWatts + " W");
			while (true) {
				Socket app = server.accept();
				System.out.println("Connected: " + app.getRemoteSocketAddress());
				new Thread(() -> plug.serve(app)).start();
			}
		}
	}

	static ByteBuffer packet(int op, int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN).put((byte) op);
	}

	static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	/** Reports to one connection until it closes, while a second thread takes its commands. */
	void serve(Socket app) {
		BlockingQueue<byte[]> answers = new LinkedBlockingQueue<>();
		Thread commands = new Thread(() -> readCommands(app, answers));
		commands.start();
		try (OutputStream out = app.getOutputStream()) {
			long nextReading = System.currentTimeMillis();
			while (commands.isAlive()) {
				byte[] answer = answers.poll(Math.max(1, nextReading - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
				if (answer != null) {
					// a new interval counts from the answer to the power-saving command
					if (answer[0] == 64)
						synchronized (this) {
							nextReading = System.currentTimeMillis() + intervalSeconds * 1000L;
						}
					write(out, answer);
					continue;
				}
				synchronized (this) {
					nextReading = System.currentTimeMillis() + intervalSeconds * 1000L;
				}
				for (byte[] report : reports())
					write(out, report);
			}
		} catch (IOException | InterruptedException e) {
			System.out.println("Connection ended: " + e.getMessage());
		}
		try {
			app.close();
		} catch (IOException e) {
		}
	}

	static void write(OutputStream out, byte[] packet) throws IOException, InterruptedException {
		out.write(packet);
		out.flush();
		Thread.sleep(PACKET_SPACING_MS);
	}

	/** One reading of the simulated load, with the hourly average and the over-power alert when due. */
	synchronized byte[][] reports() {
		long nowMs = System.currentTimeMillis();
		double watts = on ? loadWatts * (0.95 + 0.1 * random.nextDouble()) : 0;
		double volts = VOLTS * (0.99 + 0.02 * random.nextDouble());
		double voltAmps = watts / POWER_FACTOR;
		energy += watts * (nowMs - lastReadingMs) / 1000.0;
		lastReadingMs = nowMs;
		powerSum += watts;
		readings++;
		ByteBuffer reading = packet(1, 37)
				.putInt((int) Math.round(watts * 100))
				.putInt((int) Math.round(volts * 100))
				.putInt((int) Math.round(voltAmps / volts * 1000))
				.putInt((int) Math.round(HERTZ * 100))
				.putInt((int) Math.round(Math.sqrt(voltAmps * voltAmps - watts * watts) * 100))
				.putInt((int) Math.round((on ? POWER_FACTOR : 0) * 10000))
				.putInt((int) Math.round(voltAmps * 100))
				.putInt((int) energy)
				.putInt(now());
		byte[] average = readings % 10 == 0 ? packet(2, 9).putInt((int) Math.round(powerSum / readings * 100)).putInt(now()).array() : null;
		byte[] overPower = watts > threshold ? packet(8, 5).putInt(now()).array() : null;
		System.out.printf("Reading: %.2f W, energy %d Ws%s%n", watts, (int) energy, overPower != null ? ", over the threshold" : "");
		return java.util.stream.Stream.of(reading.array(), average, overPower).filter(p -> p != null).toArray(byte[][]::new);
	}

	void readCommands(Socket app, BlockingQueue<byte[]> answers) {
		try {
			DataInputStream in = new DataInputStream(app.getInputStream());
			while (true) {
				int op = in.readUnsignedByte();
				synchronized (this) {
					switch (op) {
					case 1:
						on = in.readUnsignedByte() == 1;
						answers.add(packet(4, 6).put((byte) (on ? 1 : 0)).putInt(now()).array());
						System.out.println("Command: switch " + (on ? "on" : "off"));
						break;
					case 2:
						threshold = Integer.reverseBytes(in.readInt());
						System.out.println("Command: threshold " + threshold + " W");
						break;
					case 4:
						powerSaving = in.readUnsignedByte() == 1;
						intervalSeconds = Math.max(1, in.readUnsignedByte());
						answers.add(packet(64, 7).put((byte) (powerSaving ? 1 : 0)).put((byte) intervalSeconds).putInt(now()).array());
						System.out.println("Command: power saving " + (powerSaving ? "on" : "off") + ", every " + intervalSeconds + " s");
						break;
					case 8:
						energy = 0;
						System.out.println("Command: clear values");
						break;
					default:
						System.out.println("Command: unknown op " + op);
					}
				}
			}
		} catch (IOException e) {
			// the app closed the connection
		}
	}
}
