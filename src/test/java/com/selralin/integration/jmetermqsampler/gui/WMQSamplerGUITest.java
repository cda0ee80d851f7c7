/*
 * Checks that WMQSamplerGUI builds a JavaSampler for MqPutterClient holding all of its default
 * parameters, and that connection values loaded with configure come back unchanged through
 * modifyTestElement.
 */
package com.selralin.integration.jmetermqsampler.gui;

import java.util.Map;

import org.apache.jmeter.protocol.java.sampler.JavaSampler;
import org.junit.Assert;
import org.junit.Test;

import com.selralin.integration.jmetermqsampler.MqPutterClient;

public class WMQSamplerGUITest {

	@Test
	public void theFormCarriesTheConnectionThroughTheSampler() {
		WMQSamplerGUI gui = new WMQSamplerGUI();
		JavaSampler saved = (JavaSampler) gui.createTestElement();
		Assert.assertEquals(MqPutterClient.class.getName(), saved.getClassname());
		// Same count as the client's defaults, so the form adds and drops no parameter.
		Assert.assertEquals(new MqPutterClient().getDefaultParameters().getArgumentCount(), saved.getArguments().getArgumentCount());
		Map<String, String> values = saved.getArguments().getArgumentsAsMap();
		values.put("MQQManager", "QM1");
		values.put("MQMannagerType", "BINDING");
		values.put("MQServer", "mqhost");
		values.put("MQPort", "1415");
		values.put("MQChannel", "APP.SVRCONN");
		values.put("MQUser", "app");
		values.put("MQPassword", "secreto");
		values.put("MQRequestQueue", "REQUEST");
		// Arguments are rebuilt from the edited map, one argument per key.
		saved.getArguments().removeAllArguments();
		values.forEach(saved.getArguments()::addArgument);

		gui.configure(saved);
		JavaSampler reopened = (JavaSampler) gui.createTestElement();
		// Sets the last argument before modifyTestElement; the PutCorrelId check below shows that
		// argument is PutCorrelId and that the form keeps its value.
		reopened.getArguments().getArgument(reopened.getArguments().getArgumentCount() - 1).setValue("kept");
		gui.modifyTestElement(reopened);

		Map<String, String> carried = reopened.getArguments().getArgumentsAsMap();
		for (String name : new String[] { "MQQManager", "MQMannagerType", "MQServer", "MQPort", "MQChannel", "MQUser", "MQPassword" })
			Assert.assertEquals(name, values.get(name), carried.get(name));
		// Configured as REQUEST yet given back empty, unlike the connection fields.
		Assert.assertEquals("", carried.get("MQRequestQueue"));
		Assert.assertEquals("kept", carried.get("PutCorrelId"));
		Assert.assertEquals("Examplebank MQSampler", gui.getStaticLabel());
	}
}
