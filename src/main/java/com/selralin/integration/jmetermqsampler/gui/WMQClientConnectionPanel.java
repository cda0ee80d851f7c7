/*
 * Lays out a labelled form for queue manager connection settings on a JGoodies FormLayout grid and
 * moves its values to and from a map. The constructor builds the widgets once, and getValues and
 * setValues only read and write them. The map keys are the names of the sampler's arguments.
 * Because modifyTestElement in WMQSamplerGUI copies a value only when an argument of the same name
 * already exists, a key renamed here is dropped without any error. The connection type makes a
 * round trip by its enum name: getValues writes the name and setValues matches on it.
 */
package com.selralin.integration.jmetermqsampler.gui;

import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.FormSpecs;
import com.jgoodies.forms.layout.RowSpec;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.text.MaskFormatter;

/**
 * Swing form for the queue manager connection settings. Values are held only in the widgets;
 * getValues and setValues carry them under the names of the sampler parameters they fill.
 */
public class WMQClientConnectionPanel extends JPanel {

	/**
	 * The constant names are the strings that getValues stores and setValues compares against, so
	 * renaming a constant breaks settings that were saved earlier.
	 */
	public enum TRANSPORT_TYPE { CLIENT, BINDING }
	
	private static final long serialVersionUID = 5039495252675542948L;
	private JTextField txtQManagerName;
	private JComboBox<TRANSPORT_TYPE> cmbConnectionType;
	private JFormattedTextField txtPort;
	private JTextField txtHost;
	private JTextField txtChannel;
	private JTextField txtUser;
	private JPasswordField txtPassword;
	
	/**
	 * The return type is JPanel, so a caller that needs getValues or setValues has to cast the
	 * result back to this class.
	 */
	public static JPanel createPanel() {
		return new WMQClientConnectionPanel();
	}
	
	public WMQClientConnectionPanel() {
		// There are four columns: a gap, the label column, a label gap and a field column that
		// grows. Rows alternate between gap and content, so content sits only on the even rows 2
		// to 16, and every "col, row" constraint below uses those numbers.
		setLayout(new FormLayout(new ColumnSpec[] {
				FormSpecs.RELATED_GAP_COLSPEC,
				FormSpecs.DEFAULT_COLSPEC,
				FormSpecs.LABEL_COMPONENT_GAP_COLSPEC,
				ColumnSpec.decode("default:grow"),},
			new RowSpec[] {
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,}));
		
		JSeparator separator = new JSeparator();
		// "1, 2, 4, 1" starts at column 1 and spans four columns and one row, so the separator
		// runs the full width above the first field.
		add(separator, "1, 2, 4, 1, fill, default");
		
		JLabel lblQManagerName = new JLabel("QManager");
		add(lblQManagerName, "2, 4, right, default");
		txtQManagerName = new JTextField();
		txtQManagerName.setToolTipText("Nombre del QManager al que se desaa conectar");
		add(txtQManagerName, "4, 4, left, default");
		txtQManagerName.setColumns(40);
		
		JLabel lblConnectiontype = new JLabel("ConnectionType");
		add(lblConnectiontype, "2, 6, right, default");
		cmbConnectionType = new JComboBox<>();
		// The model is built from values(), so index 0 is CLIENT. A new form starts on CLIENT, and
		// setValues falls back to it.
		cmbConnectionType.setModel(new DefaultComboBoxModel<>(TRANSPORT_TYPE.values()));
		cmbConnectionType.setToolTipText("Tipo de conexion a abrir\r\nCliente o Binding");
		add(cmbConnectionType, "4, 6, left, default");
		
		JLabel lblHost = new JLabel("Host");
		add(lblHost, "2, 8, right, default");

		txtHost = new JTextField();
		add(txtHost, "4, 8, left, default");
		txtHost.setColumns(40);
		
		JLabel lblPort = new JLabel("Port");
		add(lblPort, "2, 10, right, default");
		MaskFormatter portFormater = null;
		try {
			// The mask takes up to five digits, so any port up to 65535 fits; unfilled places stay
			// blank and getValues trims them.
			portFormater = new MaskFormatter("*****");
			// The space is listed as a valid character because it is also the placeholder, so the
			// unfilled places of a short port are accepted.
			portFormater.setValidCharacters("0123456789 ");
			portFormater.setPlaceholderCharacter(' ');
		} catch (ParseException e) {
		}
		txtPort = new JFormattedTextField(portFormater);
		txtPort.setColumns(7);
		// 1414 is the usual MQ listener port.
		txtPort.setText("1414");
		add(txtPort, "4, 10, left, default");
		
		JLabel lblMqchannel = new JLabel("MQChannel");
		add(lblMqchannel, "2, 12, right, default");
		txtChannel = new JTextField();
		add(txtChannel, "4, 12, left, default");
		txtChannel.setColumns(60);
		
		JLabel lblUser = new JLabel("User");
		add(lblUser, "2, 14, right, default");
		txtUser = new JTextField();
		add(txtUser, "4, 14, left, default");
		txtUser.setColumns(10);
		
		JLabel lblPassword = new JLabel("Password");
		add(lblPassword, "2, 16, right, default");
		txtPassword = new JPasswordField();
		txtPassword.setColumns(10);
		add(txtPassword, "4, 16, left, default");

	}

	public Map<String, String> getValues() {
		Map<String, String> values = new HashMap<String, String>();
		// Each key must equal the name of a sampler argument exactly, including the spelling
		// "MQMannagerType", or the value never reaches the test element.
		values.put("MQQManager", txtQManagerName.getText());
		values.put("MQMannagerType", String.valueOf(cmbConnectionType.getSelectedItem()));
		values.put("MQServer", txtHost.getText());
		// The mask fills from the left, so "1414" reads back as "1414 " and trim gives "1414".
		values.put("MQPort", txtPort.getText().trim());
		values.put("MQChannel", txtChannel.getText());
		values.put("MQUser", txtUser.getText());
		// The password leaves the form as a plain String in the map, just like the other values.
		values.put("MQPassword", new String(txtPassword.getPassword()));
		return values;
	}

	public void setValues(Map<String, String> values) {
		txtQManagerName.setText(values.get("MQQManager"));
		// Index 0 is selected first so that a missing or unmatched type leaves CLIENT selected and
		// not the previous choice. The loop below overrides it only when a name matches exactly.
		cmbConnectionType.setSelectedIndex(0);
		for (TRANSPORT_TYPE type : TRANSPORT_TYPE.values())
			if (type.name().equals(values.get("MQMannagerType")))
				cmbConnectionType.setSelectedItem(type);
		txtHost.setText(values.get("MQServer"));
		txtPort.setText(values.get("MQPort"));
		txtChannel.setText(values.get("MQChannel"));
		txtUser.setText(values.get("MQUser"));
		txtPassword.setText(values.get("MQPassword"));
	}

}
