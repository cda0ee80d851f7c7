package com.selralin.integration.jmetermqsampler.gui;

import com.selralin.integration.jmetermqsampler.MqPutterClient;

import java.awt.BorderLayout;
import java.util.Map;

import javax.swing.JPanel;

import org.apache.jmeter.config.Argument;
import org.apache.jmeter.config.Arguments;
import org.apache.jmeter.gui.util.VerticalPanel;
import org.apache.jmeter.protocol.java.sampler.JavaSampler;
import org.apache.jmeter.samplers.gui.AbstractSamplerGui;
import org.apache.jmeter.testelement.TestElement;

/**
 * JMeter sampler editor that shows the standard title panel with the connection form below it.
 */
public class WMQSamplerGUI extends AbstractSamplerGui {

	private static final long serialVersionUID = 1L;

	/**
	 * Returned from getStaticLabel, so this text is what JMeter shows for the sampler.
	 */
	private String samplerName = "Examplebank MQSampler";

	private WMQClientConnectionPanel connectionPanel;

	private void initGUI() {
		setLayout(new BorderLayout());
		setBorder(makeBorder());
		add(makeTitlePanel(), BorderLayout.NORTH);
		// The connection form goes inside a vertical panel in the centre area.
		final JPanel mainPanel = new VerticalPanel();
		add(mainPanel, BorderLayout.CENTER);
		connectionPanel = (WMQClientConnectionPanel) WMQClientConnectionPanel.createPanel();
		mainPanel.add(connectionPanel);
	}

	@Override
	public void clearGui() {
		super.clearGui();
		// A new form holds the first state.
		connectionPanel.setValues(new WMQClientConnectionPanel().getValues());
	}

	public WMQSamplerGUI() {
		initGUI();
	}

	/**
	 * A Java Request sampler for MqPutterClient with its default parameters, as JMeter's own Java
	 * Request editor makes it.
	 */
	public TestElement createTestElement() {
		JavaSampler sampler = new JavaSampler();
		sampler.setClassname(MqPutterClient.class.getName());
		sampler.setArguments(new MqPutterClient().getDefaultParameters());
		modifyTestElement(sampler);
		return sampler;
	}

	public String getLabelResource() {
		return samplerName;
	}

	@Override
	public String getStaticLabel() {
		return samplerName;
	}

	/**
	 * Writes the form into the matching parameters; the element's other parameters stay as they are.
	 */
	public void modifyTestElement(TestElement element) {
		configureTestElement(element);
		Arguments arguments = ((JavaSampler) element).getArguments();
		Map<String, String> values = connectionPanel.getValues();
		for (int i = 0; i < arguments.getArgumentCount(); i++) {
			Argument argument = arguments.getArgument(i);
			if (values.containsKey(argument.getName()))
				argument.setValue(values.get(argument.getName()));
		}
	}

	@Override
	public void configure(TestElement element) {
		super.configure(element);
		connectionPanel.setValues(((JavaSampler) element).getArguments().getArgumentsAsMap());
	}
}
