package com.selralin.integration.jmetermqsampler.gui;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import org.apache.jmeter.gui.util.VerticalPanel;
import org.apache.jmeter.samplers.gui.AbstractSamplerGui;
import org.apache.jmeter.testelement.TestElement;

/**
 * JMeter sampler editor that shows the standard title panel with the connection form below it.
 */
public class WMQSamplerGUI extends AbstractSamplerGui {

	private static final long serialVersionUID = 1L;

	/**
	 * Returned from getLabelResource, so this text is what JMeter shows for the sampler.
	 */
	private String samplerName = "Examplebank MQSampler";

	private void initGUI() {
		setLayout(new BorderLayout());
		setBorder(makeBorder());
		add(makeTitlePanel(), BorderLayout.NORTH);
		// The connection form goes inside a vertical panel in the centre area.
		final JPanel mainPanel = new VerticalPanel();
		add(mainPanel, BorderLayout.CENTER);
		mainPanel.add(WMQClientConnectionPanel.createPanel());
	}

	@Override
	public void clearGui() {
		super.clearGui();
	}

	public WMQSamplerGUI() {
		initGUI();
	}

	public TestElement createTestElement() {
		return null;
	}

	public String getLabelResource() {
		return samplerName;
	}

	public void modifyTestElement(TestElement arg0) {
	}
}
