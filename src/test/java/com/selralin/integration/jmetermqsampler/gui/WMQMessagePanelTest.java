/*
 * Finds the identity panel as the third child of a new WMQMessagePanel and checks that each of its
 * three buttons fills the text field at the same index with a new id on each click.
 */
package com.selralin.integration.jmetermqsampler.gui;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.Assert;
import org.junit.Test;

public class WMQMessagePanelTest {

	@Test
	public void eachGenerarFillsItsRowWithANewId() {
		Container identity = (Container) new WMQMessagePanel().getComponentAt(2);
		List<JButton> buttons = new ArrayList<JButton>();
		List<JTextField> fields = new ArrayList<JTextField>();
		for (Component component : identity.getComponents()) {
			if (component instanceof JButton)
				buttons.add((JButton) component);
			if (component instanceof JTextField)
				fields.add((JTextField) component);
		}
		Assert.assertEquals(3, buttons.size());
		for (int row = 0; row < 3; row++) {
			buttons.get(row).doClick();
			String id = fields.get(row).getText();
			// 48 hex digits are 24 bytes, the length of an MQ message or correlation id.
			Assert.assertTrue(id, id.matches("[0-9A-F]{48}"));
			buttons.get(row).doClick();
			Assert.assertNotEquals(id, fields.get(row).getText());
		}
	}
}
