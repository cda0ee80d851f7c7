/*
 * Runs each sampler through JMeter's JavaSampler against the queue manager that the static block
 * starts on localhost:1414, which keeps queues TEST, REQUEST and REPLY in memory for the whole
 * JVM. sampler() merges a client's default parameters with connection and setting pairs.
 * roundTripPastAForeignReply parks an unrelated message on REPLY, runs the responder on a
 * background thread and the putter on the test thread, then takes the unrelated message back. The
 * tests check the response codes 200, 408 and 500, charsets, and the message ids carried in
 * headers.
 */
package com.selralin.integration.jmetermqsampler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.constants.MQConstants;

import mqUtils.MQUtils;

import org.apache.jmeter.config.Arguments;
import org.apache.jmeter.protocol.java.sampler.JavaSampler;
import org.apache.jmeter.samplers.SampleResult;
import org.junit.Assert;
import org.junit.Test;

/**
 * Runs the samplers through JMeter's Java Request sampler against the stand-in queue manager.
 */
public class MQSamplersTest {

	static { mqstub.QueueManagerStandIn.start(); }

	/**
	 * Flat name and value pairs read two at a time by sampler(), so the length must be even; an
	 * odd length would fail on pairs[i + 1].
	 */
	private static final String[] CONNECTION = { "MQQManager", "QMGR", "MQServer", "localhost", "MQPort", "1414", "MQChannel", "SYSTEM.ADMIN.SVRCONN" };

	/**
	 * One thread, so the responder's sample runs alongside the putter's blocking one; JUnit makes
	 * a new instance, and so a new thread, for each test.
	 */
	private final ExecutorService getterThread = Executors.newSingleThreadExecutor();

	/** A Java Request sampler for the client, holding its default parameters and the settings given. */
	static JavaSampler sampler(AbstractMQSampler client, String[] connection, String... settings) {
		// Defaults come first, then connection pairs, then settings, so a later pair with the same
		// name wins; "sleepReads", "100" replaces the default sleepReads.
		Map<String, String> parameters = client.getDefaultParameters().getArgumentsAsMap();
		for (String[] pairs : new String[][] { connection, settings })
			for (int i = 0; i < pairs.length; i += 2)
				parameters.put(pairs[i], pairs[i + 1]);
		Arguments arguments = new Arguments();
		parameters.forEach(arguments::addArgument);
		JavaSampler sampler = new JavaSampler();
		sampler.setClassname(client.getClass().getName());
		sampler.setArguments(arguments);
		// Called as JMeter does at test start, before the first sample().
		sampler.testStarted();
		return sampler;
	}

	/**
	 * Headers are newline-separated "name = value" lines; gives back the whole line, e.g.
	 * "CodedCharSetId = 819", so it can be compared as is, or null when the field is absent.
	 */
	static String line(String headers, String field) {
		for (String line : headers.split("\n"))
			if (line.startsWith(field + " = "))
				return line;
		return null;
	}

	/**
	 * Runs the responder on its own thread and the putter, while a reply to someone else waits on
	 * REPLY first, which the putter must pass by; gives the putter's result, then the responder's.
	 */
	SampleResult[] roundTripPastAForeignReply(JavaSampler responder, JavaSampler putter) throws Exception {
		// A connection of its own, apart from the samplers', used only to place and remove the
		// foreign message.
		MQQueueManager queueManager = new MQUtils("QMGR", "", "localhost", "1414", "", "", "").connect();
		// Output to put the foreign message, input to get it back afterwards.
		MQQueue replyQueue = queueManager.accessQueue("REPLY", MQConstants.MQOO_OUTPUT | MQConstants.MQOO_INPUT_AS_Q_DEF);
		MQMessage other = new MQMessage();
		other.writeString("otra");
		// It waits on REPLY ahead of the real reply, so a get that matched any message would
		// return it.
		replyQueue.put(other);
		// Submitted first so the responder is already waiting on REQUEST when the putter sends.
		Future<SampleResult> answered = getterThread.submit(() -> responder.sample(null));
		SampleResult request = putter.sample(null);
		// A hung responder fails the test with a TimeoutException after ten seconds instead of
		// blocking it.
		SampleResult answer = answered.get(10, TimeUnit.SECONDS);
		// The put filled in the message id of other, so reusing it here takes back that same
		// message and leaves REPLY as it was.
		replyQueue.get(other);
		queueManager.disconnect();
		return new SampleResult[] { request, answer };
	}

	@Test
	public void putterAndGetterMakeARoundTripInTheirCharsets() throws Exception {
		JavaSampler getter = sampler(new MqGetterClient(), CONNECTION, "MQReadQueue", "REQUEST", "sleepReads", "100",
				"ResponseMessage", "Respuesta: Canción", "ResponseEncoding", "819");
		JavaSampler putter = sampler(new MqPutterClient(), CONNECTION, "MQRequestQueue", "REQUEST", "MQReplyToQ", "REPLY",
				"MsgCCSID", "1208", "sleepReads", "5000", "RequestMessage", "Petición: Canción");
		// Matching on the empty PutCorrelId must not take the foreign reply.
		SampleResult[] results = roundTripPastAForeignReply(getter, putter);
		// Index 0 is the putter's result and index 1 the responder's, as
		// roundTripPastAForeignReply returns them.
		SampleResult request = results[0], answer = results[1];

		Assert.assertEquals("200", request.getResponseCode());
		Assert.assertEquals("Respuesta: Canción", request.getResponseDataAsString());
		Assert.assertTrue(answer.isSuccessful());
		// The getter records the request body it read, decoded from CCSID 1208, as its sampler
		// data.
		Assert.assertEquals("Petición: Canción", answer.getSamplerData());
		// The request headers carry the message id that the queue manager gave the put.
		String msgId = line(request.getRequestHeaders(), "MsgId");
		// The full headers are the failure message, so a missing line shows what was there.
		Assert.assertNotNull(request.getRequestHeaders(), msgId);
		// Twelve trailing zeros would mean the header shows the empty id sent with the put, not
		// the one assigned to it.
		Assert.assertFalse(msgId.endsWith("000000000000"));
		Assert.assertEquals(msgId, line(answer.getRequestHeaders(), "MsgId"));
		// The reply is written in CCSID 819, as ResponseEncoding asks.
		Assert.assertEquals("CodedCharSetId = 819", line(request.getResponseHeaders(), "CodedCharSetId"));
	}

	@Test
	public void echoAnswersThroughACcdt() throws Exception {
		// A client channel table naming SYSTEM.ADMIN.SVRCONN on localhost:1414 with an empty queue
		// manager name, which the queue manager accepts.
		File ccdt = File.createTempFile("ccdt", ".json");
		ccdt.deleteOnExit();
		Files.write(ccdt.toPath(), ("{\"channel\":[{\"name\":\"SYSTEM.ADMIN.SVRCONN\",\"type\":\"clientConnection\",\"clientConnection\":"
				+ "{\"connection\":[{\"host\":\"localhost\",\"port\":1414}],\"queueManager\":\"\"}}]}").getBytes(StandardCharsets.UTF_8));
		// Only CCDTLocation is given, so server, port and channel keep their defaults and the
		// table supplies the route.
		String[] viaCcdt = { "CCDTLocation", ccdt.toURI().toURL().toString() };
		JavaSampler echo = sampler(new MqGetterEchoClient(), viaCcdt, "MQReadQueue", "REQUEST", "sleepReads", "100",
				"ResponseMessage", "eco: Canción", "SwapMsgIDToCorrelId", "False", "ResponseEncoding", "1208");
		JavaSampler putter = sampler(new MqPutterClient(), viaCcdt, "MQRequestQueue", "REQUEST", "MQReplyToQ", "REPLY",
				"sleepReads", "5000", "RequestMessage", "hola", "CorrelByCorrelID", "False");
		// Matching by message id must not take the foreign reply.
		SampleResult[] results = roundTripPastAForeignReply(echo, putter);

		Assert.assertTrue(results[1].isSuccessful());
		Assert.assertEquals("200", results[0].getResponseCode());
		Assert.assertEquals("eco: Canción", results[0].getResponseDataAsString());
	}

	@Test
	public void anUnknownQueueGivesAFailed500Sample() {
		// NOEXISTE is not one of the queue manager's queues, so the open fails with reason 2085.
		SampleResult result = sampler(new MqPutterClient(), CONNECTION, "MQRequestQueue", "NOEXISTE", "MQReplyToQ", "REPLY").sample(null);

		Assert.assertFalse(result.isSuccessful());
		Assert.assertEquals("500", result.getResponseCode());
		Assert.assertTrue(result.getResponseMessage(), result.getResponseMessage().contains("Reason Code: 2085\nDescription: Unknown object name"));
	}

	@Test
	public void aPutterWithoutItsReplyFails() {
		// Nothing reads TEST, so no reply comes; after the 200 wait the get finds no message and
		// the putter reports 408.
		SampleResult timedOut = sampler(new MqPutterClient(), CONNECTION, "MQRequestQueue", "TEST", "MQReplyToQ", "REPLY", "sleepReads", "200").sample(null);
		// A wait of -2 is below -1, the only negative wait allowed, so the get fails with reason
		// 2090 and the sample gives 500.
		SampleResult failedGet = sampler(new MqPutterClient(), CONNECTION, "MQRequestQueue", "TEST", "MQReplyToQ", "REPLY", "sleepReads", "-2").sample(null);

		Assert.assertFalse(timedOut.isSuccessful());
		Assert.assertEquals("408", timedOut.getResponseCode());
		Assert.assertFalse(failedGet.isSuccessful());
		Assert.assertEquals("500", failedGet.getResponseCode());
	}

	@Test
	public void aGetterWhoseGetFailsEndsAsAnError() {
		for (AbstractMQSampler getter : new AbstractMQSampler[] { new MqGetterClient(), new MqGetterEchoClient() }) {
			// The -2 wait makes the get itself fail for both getter kinds.
			SampleResult result = sampler(getter, CONNECTION, "MQReadQueue", "REQUEST", "sleepReads", "-2", "MustResponse", "False", "MQReplyQueue", "REPLY").sample(null);

			Assert.assertFalse(result.isSuccessful());
			Assert.assertEquals("500", result.getResponseCode());
		}
	}

	@Test
	public void aRequestThatCannotBeAnsweredStaysOnTheQueue() throws Exception {
		MQQueueManager queueManager = new MQUtils("QMGR", "", "localhost", "1414", "", "", "").connect();
		MQQueue requestQueue = queueManager.accessQueue("REQUEST", MQConstants.MQOO_OUTPUT | MQConstants.MQOO_INPUT_AS_Q_DEF);
		// Each getter kind in turn puts, fails on, and takes back one request, leaving REQUEST
		// empty for the next.
		for (AbstractMQSampler getter : new AbstractMQSampler[] { new MqGetterClient(), new MqGetterEchoClient() }) {
			MQMessage request = new MQMessage();
			// The message carries no reply-to queue, so no answer can be addressed.
			request.writeString("sin replyToQ");
			requestQueue.put(request);
			SampleResult result = sampler(getter, CONNECTION, "MQReadQueue", "REQUEST", "sleepReads", "100").sample(null);

			Assert.assertEquals("500", result.getResponseCode());
			MQMessage left = new MQMessage();
			// Getting the same text back shows that the failed answer did not consume the request.
			requestQueue.get(left);
			Assert.assertEquals("sin replyToQ", left.readStringOfByteLength(left.getMessageLength()));
		}
		queueManager.disconnect();
	}
}
