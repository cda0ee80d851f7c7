package com.selralin.integration.jmetermqsampler.gui;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.jmeter.gui.GuiPackage;
import org.apache.jmeter.gui.tree.JMeterTreeListener;
import org.apache.jmeter.gui.tree.JMeterTreeModel;

/**
 * Example: the message editor in a window of its own. Its Load button asks JMeter's file dialog,
 * which needs the GuiPackage that JMeter's GUI holds, so an empty one is made first.
 */
public class WMQMessagePanelExample {

	public static void main(String[] args) {
		JMeterTreeModel treeModel = new JMeterTreeModel(new Object());
		GuiPackage.initInstance(new JMeterTreeListener(treeModel), treeModel);
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JFrame frame = new JFrame("WMQMessagePanel");
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.setContentPane(new WMQMessagePanel());
				frame.pack();
				frame.setVisible(true);
			}
		});
	}
}
