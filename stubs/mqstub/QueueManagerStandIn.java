/*
 * Stand-in for an IBM MQ queue manager, for tests and tries only: no IBM MQ server can be had here.
 * The real IBM MQ classes for Java talk to it over TCP with the MQ client protocol (big-endian,
 * one conversation per socket). It keeps local queues in memory: put, get by message id,
 * correlation id or message token with waits, syncpoint gets, commit and backout. User and
 * password are taken without being checked; TLS, browse, properties and MQPUT1 are not served.
 *
 * Settings (system properties): mq.qmgr (QMGR), mq.port (1414), mq.queues (TEST,REQUEST,REPLY).
 * Start by hand: java stubs/mqstub/QueueManagerStandIn.java
 */
package mqstub;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

public class QueueManagerStandIn implements Runnable {

	public static final String NAME = System.getProperty("mq.qmgr", "QMGR");
	public static final int PORT = Integer.getInteger("mq.port", 1414);
	static final int TSH = 28, API = 16, MD = 364, MAX_SEGMENT = 32748;
	static final int CC_OK = 0, CC_WARNING = 1, CC_FAILED = 2;
	static final int RC_NO_MSG = 2033, RC_WAIT_INTERVAL = 2090, RC_TRUNCATED = 2080, RC_UNKNOWN_OBJECT = 2085, RC_QMGR_NAME = 2058, RC_NOT_SUPPORTED = 2298;

	/** A message as it was put: its MQMD, its body and the token that a re-get names. */
	static class Message {
		final String queue;
		final byte[] md, data, token = new byte[16];
		Message(String queue, byte[] md, byte[] data) {
			this.queue = queue;
			this.md = md;
			this.data = data;
			ByteBuffer.wrap(token).putLong(8, SEQUENCE.incrementAndGet());
		}
	}

	static final AtomicLong SEQUENCE = new AtomicLong(System.currentTimeMillis() << 20);
	static final Map<String, LinkedList<Message>> QUEUES = new HashMap<>();
	static {
		for (String q : System.getProperty("mq.queues", "TEST,REQUEST,REPLY").split(","))
			QUEUES.put(q.trim(), new LinkedList<Message>());
	}
	private static ServerSocket server;

	public static void main(String[] args) {
		start();
		System.out.println("Queue manager " + NAME + " on 127.0.0.1:" + PORT + ", queues " + QUEUES.keySet());
	}

	/** Listens on loopback once per JVM; later calls do nothing. */
	public static synchronized void start() {
		if (server != null)
			return;
		try {
			server = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		Thread acceptor = new Thread(() -> {
			while (true) {
				try {
					new Thread(new QueueManagerStandIn(server.accept()), "mq-conn").start();
				} catch (IOException e) {
					return;
				}
			}
		}, "mq-listener");
		acceptor.start();
	}

	private final Socket socket;
	private final DataInputStream in;
	private final OutputStream out;
	private final Map<Integer, String> handles = new HashMap<>();
	private final List<Message> uncommitted = new ArrayList<>();
	private int nextHandle = 1;

	QueueManagerStandIn(Socket socket) throws IOException {
		this.socket = socket;
		this.in = new DataInputStream(socket.getInputStream());
		this.out = socket.getOutputStream();
	}

	public void run() {
		try {
			while (serve(readRequest())) {
			}
		} catch (IOException | InterruptedException e) {
			// the connection is lost: what it took under syncpoint goes back
		} finally {
			backout();
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/** Reads one request, joining its segments: the first header followed by every payload. */
	byte[] readRequest() throws IOException {
		byte[] header = new byte[TSH];
		in.readFully(header);
		byte[] request = new byte[ByteBuffer.wrap(header).getInt(4)];
		System.arraycopy(header, 0, request, 0, TSH);
		in.readFully(request, TSH, request.length - TSH);
		while ((header[10] & 0x20) == 0) {
			in.readFully(header);
			int length = ByteBuffer.wrap(header).getInt(4) - TSH, old = request.length;
			request = Arrays.copyOf(request, old + length);
			in.readFully(request, old, length);
		}
		return request;
	}

	/** Sends a reply of the request's kind, split into segments no longer than MAX_SEGMENT. */
	void send(byte[] request, int type, byte[] payload) throws IOException {
		int offset = 0;
		do {
			int length = Math.min(payload.length - offset, MAX_SEGMENT - TSH);
			ByteBuffer segment = ByteBuffer.allocate(TSH + length);
			segment.put(request, 0, TSH).put(payload, offset, length);
			segment.putInt(4, TSH + length).put(9, (byte) type).put(11, (byte) 0);
			segment.put(10, (byte) ((offset == 0 ? 0x10 : 0) | (offset + length == payload.length ? 0x20 : 0)));
			out.write(segment.array());
			offset += length;
		} while (offset < payload.length);
		out.flush();
	}

	/** Replies to an MQI call: its API header with the outcome, then body. */
	void reply(byte[] request, int cc, int reason, int hobj, byte[] body) throws IOException {
		ByteBuffer payload = ByteBuffer.allocate(API + body.length);
		payload.putInt(TSH + API + body.length).putInt(cc).putInt(reason).putInt(hobj).put(body);
		send(request, request[9] | 0x10, payload.array());
	}

	boolean serve(byte[] request) throws IOException, InterruptedException {
		int type = request[9] & 0xFF;
		ByteBuffer req = ByteBuffer.wrap(request);
		int hobj = type >= 0x81 ? req.getInt(TSH + 12) : 0;
		byte[] body = type >= 0x81 ? Arrays.copyOfRange(request, TSH + API, request.length) : null;
		switch (type) {
		case 0x01: // initial data: agree, as this queue manager, on one conversation per socket
			byte[] id = Arrays.copyOfRange(request, TSH, request.length);
			id[7] = 0;
			text(id, 48, 48, NAME);
			ByteBuffer.wrap(id).putInt(128, 0).put(132, (byte) 0);
			send(request, 0x01, id);
			return true;
		case 0x08: // user id: no reply
		case 0x0C: // socket action: no reply
			return true;
		case 0x0A: // connection authentication: user and password are not checked
			send(request, 0x05, new byte[0]);
			return true;
		case 0x05: // status data closes the channel
			return false;
		case 0x09: // heartbeat
			if ((request[10] & 0x01) != 0)
				send(request, 0x09, new byte[0]);
			return true;
		case 0x81: // MQCONN
			String qmgr = text(body, 0, 48);
			boolean known = qmgr.isEmpty() || qmgr.equals(NAME) || qmgr.startsWith("*");
			reply(request, known ? CC_OK : CC_FAILED, known ? 0 : RC_QMGR_NAME, hobj, body);
			return known;
		case 0x82: // MQDISC commits what is left under syncpoint
			uncommitted.clear();
			reply(request, CC_OK, 0, hobj, body);
			return true;
		case 0x83: // MQOPEN: the queue manager object, or a queue
			String name = ByteBuffer.wrap(body).getInt(8) == 5 ? "" : text(body, 12, 48);
			open(request, name, body);
			return true;
		case 0x84: // MQCLOSE
			handles.remove(hobj);
			reply(request, CC_OK, 0, hobj, body);
			return true;
		case 0x85:
			get(request, hobj, body);
			return true;
		case 0x86:
			put(request, hobj, body);
			return true;
		case 0x89:
			inquire(request, hobj, body);
			return true;
		case 0x8A: // MQCMIT
			uncommitted.clear();
			reply(request, CC_OK, 0, hobj, body);
			return true;
		case 0x8B: // MQBACK
			backout();
			reply(request, CC_OK, 0, hobj, body);
			return true;
		case 0x8C:
			spi(request, hobj, body);
			return true;
		default:
			if (type >= 0x81)
				reply(request, CC_FAILED, RC_NOT_SUPPORTED, hobj, body);
			return true;
		}
	}

	/** Opens a queue that exists, or the queue manager itself when the name is empty. */
	void open(byte[] request, String name, byte[] body) throws IOException {
		boolean exists;
		synchronized (QUEUES) {
			// the queue manager object has no name; a queue without a name is unknown
			exists = ByteBuffer.wrap(body).getInt(8) == 5 || QUEUES.containsKey(name);
		}
		if (!exists) {
			reply(request, CC_FAILED, RC_UNKNOWN_OBJECT, -1, body);
			return;
		}
		handles.put(nextHandle, name);
		reply(request, CC_OK, 0, nextHandle++, body);
	}

	void spi(byte[] request, int hobj, byte[] body) throws IOException {
		ByteBuffer spi = ByteBuffer.wrap(body);
		int verb = spi.getInt(0), inner = 12 + spi.getInt(12 + 8);
		if (verb == 1) { // query: no verbs are offered, the client keeps its defaults
			byte[] answer = Arrays.copyOf(body, inner + 16);
			ByteBuffer.wrap(answer, inner, 16).put("SPQO".getBytes(StandardCharsets.ISO_8859_1)).putInt(1).putInt(16).putInt(0);
			reply(request, CC_OK, 0, hobj, answer);
		} else if (verb == 12) { // open: LPOO, then the object descriptor
			text(body, inner, 4, "SPOO");
			int lpoo = inner + 12;
			spi.putInt(lpoo + 16, 0).putInt(lpoo + 20, 1).putInt(lpoo + 24, 0).putInt(lpoo + 28, 0);
			open(request, text(body, lpoo + 32 + 12, 48), body);
		} else
			reply(request, CC_FAILED, RC_NOT_SUPPORTED, hobj, body);
	}

	void inquire(byte[] request, int hobj, byte[] body) throws IOException {
		ByteBuffer inq = ByteBuffer.wrap(body);
		int count = inq.getInt(0), ints = inq.getInt(4), chars = inq.getInt(8);
		ByteBuffer answer = ByteBuffer.allocate(12 + 4 * count + 4 * ints + chars);
		answer.put(body, 0, 12 + 4 * count);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < count; i++) {
			int selector = inq.getInt(12 + 4 * i);
			if (selector >= 2000)
				text.append(String.format("%-48s", selector == 2015 ? NAME : selector == 2032 ? NAME + "_2026-01-01_00.00.00" : ""));
			else
				answer.putInt(selector == 31 ? 940 : selector == 32 ? 3 : selector == 2 ? 819 : 0);
		}
		if (chars > 0)
			text(answer.array(), 12 + 4 * count + 4 * ints, chars, text.toString());
		reply(request, CC_OK, 0, hobj, answer.array());
	}

	void put(byte[] request, int hobj, byte[] body) throws IOException {
		ByteBuffer put = ByteBuffer.wrap(body);
		int pmo = MD, pmoLength = new int[] { 0, 128, 152, 176 }[put.getInt(pmo + 4)];
		byte[] md = Arrays.copyOf(body, MD);
		ByteBuffer mqmd = ByteBuffer.wrap(md);
		if (zero(md, 48)) { // a new message id, unique to this queue manager
			text(md, 48, 16, "AMQ " + NAME);
			mqmd.putLong(64, SEQUENCE.incrementAndGet());
		}
		if (mqmd.getInt(40) == -1)
			mqmd.putInt(40, 0);
		if (mqmd.getInt(44) == 2)
			mqmd.putInt(44, 0);
		if (!text(md, 100, 48).isEmpty() && text(md, 148, 48).isEmpty())
			text(md, 148, 48, NAME);
		SimpleDateFormat stamp = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		stamp.setTimeZone(TimeZone.getTimeZone("UTC"));
		text(md, 304, 16, stamp.format(new Date()));
		int length = put.getInt(pmo + pmoLength);
		String queue = handles.get(hobj);
		Message message = new Message(queue, md, Arrays.copyOfRange(body, pmo + pmoLength + 4, pmo + pmoLength + 4 + length));
		synchronized (QUEUES) {
			QUEUES.get(queue).add(message);
			QUEUES.notifyAll();
		}
		byte[] answer = Arrays.copyOf(body, pmo + pmoLength);
		System.arraycopy(md, 0, answer, 0, MD);
		ByteBuffer.wrap(answer).putInt(pmo + 20, 1);
		text(answer, pmo + 32, 48, queue);
		text(answer, pmo + 80, 48, NAME);
		reply(request, CC_OK, 0, hobj, answer);
	}

	void get(byte[] request, int hobj, byte[] body) throws IOException, InterruptedException {
		ByteBuffer get = ByteBuffer.wrap(body);
		int gmo = MD, version = get.getInt(gmo + 4), gmoLength = new int[] { 0, 72, 80, 100, 112 }[version];
		int options = get.getInt(gmo + 8), wait = (options & 0x01) != 0 ? get.getInt(gmo + 12) : 0;
		int match = version >= 2 ? get.getInt(gmo + 72) : 3, buffer = get.getInt(gmo + gmoLength);
		if (wait < -1) { // -1 is the only negative wait, for ever
			reply(request, CC_FAILED, RC_WAIT_INTERVAL, hobj, Arrays.copyOf(body, MD + gmoLength + 4));
			return;
		}
		String queue = handles.get(hobj);
		long end = wait < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + wait, beat = System.currentTimeMillis() + 1000;
		Message found;
		while (true) {
			synchronized (QUEUES) {
				found = take(queue, body, match, buffer, (options & 0x02) != 0);
				long now = System.currentTimeMillis();
				if (found != null || now >= end)
					break;
				if (now < beat) {
					QUEUES.wait(Math.min(end, beat) - now);
					continue;
				}
			}
			// a long wait needs heartbeats, or the client gives the connection up
			byte[] heartbeat = Arrays.copyOf(request, TSH);
			ByteBuffer.wrap(heartbeat).putInt(4, TSH).put(9, (byte) 0x09).put(10, (byte) 0x31).put(11, (byte) 0);
			out.write(heartbeat);
			out.flush();
			readRequest();
			beat = System.currentTimeMillis() + 1000;
		}
		if (found == null) {
			reply(request, CC_FAILED, RC_NO_MSG, hobj, Arrays.copyOf(body, MD + gmoLength + 4));
			return;
		}
		int length = Math.min(found.data.length, buffer);
		ByteBuffer answer = ByteBuffer.allocate(MD + gmoLength + 4 + length);
		answer.put(found.md).put(body, gmo, gmoLength).putInt(found.data.length).put(found.data, 0, length);
		text(answer.array(), gmo + 24, 48, queue);
		if (version >= 3) {
			System.arraycopy(found.token, 0, answer.array(), gmo + 80, 16);
			answer.putInt(gmo + 96, length);
		}
		boolean whole = length == found.data.length;
		reply(request, whole ? CC_OK : CC_WARNING, whole ? 0 : RC_TRUNCATED, hobj, answer.array());
	}

	/** The first message that matches; it leaves the queue only when it fits the buffer. */
	Message take(String queue, byte[] body, int match, int buffer, boolean syncpoint) {
		for (Message message : QUEUES.get(queue)) {
			boolean matches = (match & 0x20) != 0 ? Arrays.equals(message.token, Arrays.copyOfRange(body, MD + 80, MD + 96))
					: ((match & 1) == 0 || same(message.md, body, 48)) && ((match & 2) == 0 || same(message.md, body, 72));
			if (!matches)
				continue;
			if (message.data.length <= buffer) {
				QUEUES.get(queue).remove(message);
				if (syncpoint)
					uncommitted.add(message);
			}
			return message;
		}
		return null;
	}

	/** Gets under syncpoint that are not committed go back to the front of their queues. */
	void backout() {
		synchronized (QUEUES) {
			for (int i = uncommitted.size() - 1; i >= 0; i--)
				QUEUES.get(uncommitted.get(i).queue).addFirst(uncommitted.get(i));
			uncommitted.clear();
			QUEUES.notifyAll();
		}
	}

	/** An all-zero id in the request matches any. */
	static boolean same(byte[] md, byte[] request, int offset) {
		return zero(request, offset) || Arrays.equals(Arrays.copyOfRange(md, offset, offset + 24), Arrays.copyOfRange(request, offset, offset + 24));
	}

	static boolean zero(byte[] b, int offset) {
		for (int i = offset; i < offset + 24; i++)
			if (b[i] != 0)
				return false;
		return true;
	}

	static String text(byte[] b, int offset, int length) {
		return new String(b, offset, length, StandardCharsets.ISO_8859_1).trim();
	}

	static void text(byte[] b, int offset, int length, String value) {
		byte[] padded = String.format("%-" + length + "s", value).getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(padded, 0, b, offset, length);
	}
}
