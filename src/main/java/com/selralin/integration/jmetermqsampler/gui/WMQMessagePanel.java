/*
 * Builds a three-tab editor for an MQ message. The Message tab loads a file and shows it as text,
 * in a pop-up syntax-highlighting viewer, or as hex. The MQMD tab holds descriptor fields, and the
 * MessageIdentity tab holds message, correlation and group ids. The Load button is the only writer
 * of fileData and fileDatastr, and the AdvanceView and Hex View handlers only read them, so both
 * views depend on a Load having run first. Each Generar button fills its id field with a fresh
 * random value from newId.
 */
package com.selralin.integration.jmetermqsampler.gui;

import com.ibm.mq.constants.MQConstants;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.FormSpecs;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.nio.file.Files;
import java.security.SecureRandom;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import mqUtils.MQUtils;

import org.apache.jmeter.gui.util.FileDialoger;
import org.apache.jmeter.util.JMeterUtils;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;

public class WMQMessagePanel extends JTabbedPane {

	/**
	 * The combo lists these constants in declaration order, so MQSTR, the first, is selected when
	 * the tab opens.
	 */
	public enum MQMD_MESSAGEFORMAT {
		MQSTR, MQDEAD, MQCICS, MQIMS, MQIMSVS, MQPCF,
		MQADMIN, MQCMD1, MQCMD2, MQHDIST, MQHEPCF,
		MQEVENT, MQHREF, MQHRF, MQHRF2, MQTRIG, MQHWIH, MQXMIT
	};
	
	/**
	 * As with the format enum, declaration order sets the combo order, and REQUEST is the initial
	 * choice.
	 */
	public enum MQMD_MESSAGETYPE {
		REQUEST, REPLY, REPORT, DATAGRAM, FR_MQE,MQE;
	};
	
	
	private static final long serialVersionUID = -4985530748695553430L;
	/**
	 * Holds the raw bytes of the last file loaded, or null until a Load succeeds. Hex View checks
	 * for null before using it.
	 */
	private byte []fileData = null;
	/**
	 * Holds the text decoding of fileData. AdvanceView shows this value, so before any Load the
	 * pop-up gets null.
	 */
	private String fileDatastr = null;
	private JTextField txtUserId;
	private JTextField txtCodePage;
	private JTextField txtExpiry;
	private JTextField txtFeedback;
	private JTextField txtAppIdentity;
	private JTextField txtMessageId;
	private JTextField txtCorrelId;
	private JTextField txtGroupId;

	/**
	 * Tabs are added in the order Message, MQMD, MessageIdentity, which fixes their indexes as 0,
	 * 1 and 2.
	 */
	public WMQMessagePanel() {
		
		JPanel pnlMessage = new JPanel();
		addTab("Message", null, pnlMessage, null);
		GridBagLayout gbl_pnlMessage = new GridBagLayout();
		gbl_pnlMessage.columnWidths = new int[]{122, 0, 146};
		// Row 1 is at least 119 px high and gives the text area room, since the area covers rows 1
		// to 4. The buttons sit below on row 6.
		gbl_pnlMessage.rowHeights = new int[]{0, 119, 23, 0, 0, 0, 0, 0};
		gbl_pnlMessage.columnWeights = new double[]{};
		// The weight arrays are empty and no constraint here sets weightx or weighty, so the grid
		// keeps its computed size and sits centred in the tab instead of stretching.
		gbl_pnlMessage.rowWeights = new double[]{};
		pnlMessage.setLayout(gbl_pnlMessage);
		
		JTextArea txtMessage = new JTextArea();
		// The area is read-only, and its text changes only through the Load and Hex View handlers.
		txtMessage.setEditable(false);
		// Wrapped, so a long line (a hex view is one) keeps the buttons below in view.
		txtMessage.setLineWrap(true);
		txtMessage.setBorder(Borders.DIALOG);

		GridBagConstraints gbc_txtMessage = new GridBagConstraints();
		gbc_txtMessage.gridheight = 4;
		// A width of 3 spans the three button columns 0 to 2, so the text area is as wide as the
		// button row.
		gbc_txtMessage.gridwidth = 3;
		gbc_txtMessage.insets = new Insets(0, 0, 5, 0);
		gbc_txtMessage.fill = GridBagConstraints.BOTH;
		gbc_txtMessage.gridx = 0;
		gbc_txtMessage.gridy = 1;
		pnlMessage.add(txtMessage, gbc_txtMessage);
		
		JButton btnLoad = new JButton("Load");
		btnLoad.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final JFileChooser fileChooser = FileDialoger.promptToOpenFile();
				// When the chooser is null there is no file to read, and the handler leaves both
				// fields and the text area unchanged.
				if (fileChooser != null) {
					try {
						// The whole file is read into memory in one call.
						// Both fields are assigned only after the read succeeds, so an IOException
						// leaves the earlier data in place.
						fileData = Files.readAllBytes(fileChooser.getSelectedFile().toPath());
						// new String(byte[]) decodes with the platform default charset, so binary
						// or differently encoded content may look garbled here, while Hex View
						// shows the raw bytes.
						fileDatastr  = new String(fileData);
						txtMessage.setText(fileDatastr);
					} catch (IOException e1) {
						JMeterUtils.reportErrorToUser(e1.toString());
					}
				}
			}
		});
		GridBagConstraints gbc_btnLoad = new GridBagConstraints();
		gbc_btnLoad.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnLoad.insets = new Insets(0, 0, 5, 5);
		gbc_btnLoad.gridx = 0;
		gbc_btnLoad.gridy = 6;
		pnlMessage.add(btnLoad, gbc_btnLoad);
		
		JButton btnAdvanceView = new JButton("AdvanceView");
		btnAdvanceView.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
		        // Each click builds a new, separate frame holding a copy of fileDatastr. Edits
		        // made in that frame do not flow back to the field or to the Message tab.
		        JFrame popUpFrame = new JFrame();
		        JPanel txtRTextEditorPanel =  new  JPanel();
		        RSyntaxTextArea txtArea =  new  RSyntaxTextArea();
		        txtArea.setText(fileDatastr);
		        RTextScrollPane sp =  new  RTextScrollPane(txtArea); 
		        txtRTextEditorPanel.add(sp);
		        popUpFrame.setContentPane(txtRTextEditorPanel);
		        popUpFrame.setTitle("Message Viewer");
		        // DISPOSE_ON_CLOSE closes only this viewer and leaves JMeter running.
		        popUpFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		        popUpFrame.setLocationRelativeTo(null);
		        popUpFrame.pack();
		        popUpFrame.setVisible(true);

			}
		});
		GridBagConstraints gbc_btnAdvanceView = new GridBagConstraints();
		gbc_btnAdvanceView.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnAdvanceView.insets = new Insets(0, 0, 5, 5);
		gbc_btnAdvanceView.gridx = 1;
		gbc_btnAdvanceView.gridy = 6;
		pnlMessage.add(btnAdvanceView, gbc_btnAdvanceView);
		
		JButton btnHexView = new JButton("Hex View");
		btnHexView.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Before the first Load, fileData is null and the click does nothing. Afterwards
				// the text area shows hex until the next Load replaces it with the file's text.
				if (fileData != null)
					txtMessage.setText(MQUtils.bytesToHex(fileData));
			}
		});
		GridBagConstraints gbc_btnHexView = new GridBagConstraints();
		gbc_btnHexView.insets = new Insets(0, 0, 5, 0);
		gbc_btnHexView.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnHexView.gridx = 2;
		gbc_btnHexView.gridy = 6;
		pnlMessage.add(btnHexView, gbc_btnHexView);
		
		JPanel pnlHeader = new JPanel();
		addTab("MQMD", null, pnlHeader, null);
		// There are two columns, a fixed 112 px label column and a field column that grows. As on
		// the connection form, content rows are the even numbers 2 to 16.
		pnlHeader.setLayout(new FormLayout(new ColumnSpec[] {
				ColumnSpec.decode("112px"),
				ColumnSpec.decode("66px:grow"),},
			new RowSpec[] {
				FormSpecs.LINE_GAP_ROWSPEC,
				RowSpec.decode("14px"),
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
		
		JLabel lblMessageType = new JLabel("MessageType");
		lblMessageType.setHorizontalAlignment(SwingConstants.LEFT);
		pnlHeader.add(lblMessageType, "1, 2, right, top");
		
		JComboBox<MQMD_MESSAGETYPE> cmbMessageType = new JComboBox<>();
		cmbMessageType.setModel(new DefaultComboBoxModel<>(MQMD_MESSAGETYPE.values()));
		pnlHeader.add(cmbMessageType, "2, 2, fill, default");
		
		JLabel lblUserId = new JLabel("UserId");
		lblUserId.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlHeader.add(lblUserId, "1, 4, right, default");
		
		txtUserId = new JTextField();
		pnlHeader.add(txtUserId, "2, 4, fill, top");
		txtUserId.setColumns(10);
		
		JLabel lblCodePage = new JLabel("Code Page");
		lblCodePage.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlHeader.add(lblCodePage, "1, 6, right, default");
		
		txtCodePage = new JTextField();
		txtCodePage.setColumns(10);
		pnlHeader.add(txtCodePage, "2, 6, fill, default");
		
		JLabel lblPriority = new JLabel("Priority");
		lblPriority.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlHeader.add(lblPriority, "1, 8, right, default");
		
		JComboBox<String> cmbPriority = new JComboBox<>();
		// The items are plain strings. "<empty>" comes first and is the initial selection, and
		// nothing in this class parses the choice into a number.
		cmbPriority.setModel(new DefaultComboBoxModel<>(new String[] {"<empty>","1","2","3","4","5","6","7","8","9","0"}));
		pnlHeader.add(cmbPriority, "2, 8, fill, default");
		
		JLabel lblExpiry = new JLabel("Expiry");
		lblExpiry.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlHeader.add(lblExpiry, "1, 10, right, default");
		
		txtExpiry = new JTextField();
		txtExpiry.setColumns(10);
		pnlHeader.add(txtExpiry, "2, 10, fill, default");
		
		JLabel lblMsgFormat = new JLabel("MessageFormat");
		lblMsgFormat.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlHeader.add(lblMsgFormat, "1, 12, right, default");
		
		JComboBox<MQMD_MESSAGEFORMAT> cmbMessageFormat = new JComboBox<>();
		cmbMessageFormat.setModel(new DefaultComboBoxModel<>(MQMD_MESSAGEFORMAT.values()));
		pnlHeader.add(cmbMessageFormat, "2, 12, fill, default");
		
		JLabel lblFeedBack = new JLabel("Feedback");
		lblFeedBack.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlHeader.add(lblFeedBack, "1, 14, right, default");
		
		txtFeedback = new JTextField();
		txtFeedback.setColumns(10);
		pnlHeader.add(txtFeedback, "2, 14, fill, default");
		
		JLabel lblAppIdentiy = new JLabel("App Identity");
		lblAppIdentiy.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlHeader.add(lblAppIdentiy, "1, 16, right, default");
		
		txtAppIdentity = new JTextField();
		txtAppIdentity.setColumns(10);
		pnlHeader.add(txtAppIdentity, "2, 16, fill, default");
		
		JPanel pnlMQMD = new JPanel();
		addTab("MessageIdentity", null, pnlMQMD, null);
		GridBagLayout gbl_pnlMQMD = new GridBagLayout();
		// There are six columns. The label, field and button columns 1 to 3 share any extra width
		// equally through their weight of 1.0, while columns 0 and 4 take none.
		gbl_pnlMQMD.columnWidths = new int[]{0, 80, 241, 93, 0, 0};
		gbl_pnlMQMD.rowHeights = new int[]{0, 23, 0, 0, 0, 0, 0};
		gbl_pnlMQMD.columnWeights = new double[]{0.0, 1.0, 1.0, 1.0, 0.0, Double.MIN_VALUE};
		// No row has a real weight, so the three id rows stay at their preferred height at the top
		// of the tab.
		gbl_pnlMQMD.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		pnlMQMD.setLayout(gbl_pnlMQMD);
		
		JLabel lblMsgId = new JLabel("MessageId");
		GridBagConstraints gbc_lblMsgId = new GridBagConstraints();
		gbc_lblMsgId.insets = new Insets(0, 0, 5, 5);
		gbc_lblMsgId.anchor = GridBagConstraints.EAST;
		gbc_lblMsgId.gridx = 1;
		gbc_lblMsgId.gridy = 0;
		pnlMQMD.add(lblMsgId, gbc_lblMsgId);
		
		txtMessageId = new JTextField();
		GridBagConstraints gbc_txtMessageId = new GridBagConstraints();
		gbc_txtMessageId.insets = new Insets(0, 0, 5, 5);
		gbc_txtMessageId.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtMessageId.gridx = 2;
		gbc_txtMessageId.gridy = 0;
		pnlMQMD.add(txtMessageId, gbc_txtMessageId);
		txtMessageId.setColumns(10);
		
		JButton btnGenerarMSGID = new JButton("Generar");
		btnGenerarMSGID.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Each click makes a new id and overwrites the field, whether or not it already
				// held a value.
				txtMessageId.setText(newId());
			}
		});
		GridBagConstraints gbc_btnGenerarMSGID = new GridBagConstraints();
		gbc_btnGenerarMSGID.insets = new Insets(0, 0, 5, 5);
		gbc_btnGenerarMSGID.gridx = 3;
		gbc_btnGenerarMSGID.gridy = 0;
		pnlMQMD.add(btnGenerarMSGID, gbc_btnGenerarMSGID);
		
		JLabel lblCorrelID = new JLabel("CorrelID");
		GridBagConstraints gbc_lblCorrelID = new GridBagConstraints();
		gbc_lblCorrelID.anchor = GridBagConstraints.EAST;
		gbc_lblCorrelID.insets = new Insets(0, 0, 5, 5);
		gbc_lblCorrelID.gridx = 1;
		gbc_lblCorrelID.gridy = 1;
		pnlMQMD.add(lblCorrelID, gbc_lblCorrelID);
		
		txtCorrelId = new JTextField();
		txtCorrelId.setColumns(10);
		GridBagConstraints gbc_txtCorrelId = new GridBagConstraints();
		gbc_txtCorrelId.insets = new Insets(0, 0, 5, 5);
		gbc_txtCorrelId.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtCorrelId.gridx = 2;
		gbc_txtCorrelId.gridy = 1;
		pnlMQMD.add(txtCorrelId, gbc_txtCorrelId);
		
		JButton btnGenerarCorrelID = new JButton("Generar");
		btnGenerarCorrelID.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// This button runs the same newId call as the message id button but independently
				// of it, so the correlation id never equals the message id on purpose.
				txtCorrelId.setText(newId());
			}
		});
		GridBagConstraints gbc_btnGenerarCorrelID = new GridBagConstraints();
		gbc_btnGenerarCorrelID.insets = new Insets(0, 0, 5, 5);
		gbc_btnGenerarCorrelID.gridx = 3;
		gbc_btnGenerarCorrelID.gridy = 1;
		pnlMQMD.add(btnGenerarCorrelID, gbc_btnGenerarCorrelID);
		
		JLabel lblGroupid = new JLabel("GroupID");
		GridBagConstraints gbc_lblGroupid = new GridBagConstraints();
		gbc_lblGroupid.anchor = GridBagConstraints.EAST;
		gbc_lblGroupid.insets = new Insets(0, 0, 5, 5);
		gbc_lblGroupid.gridx = 1;
		gbc_lblGroupid.gridy = 2;
		pnlMQMD.add(lblGroupid, gbc_lblGroupid);
		
		txtGroupId = new JTextField();
		txtGroupId.setColumns(10);
		GridBagConstraints gbc_txtGroupId = new GridBagConstraints();
		gbc_txtGroupId.insets = new Insets(0, 0, 5, 5);
		gbc_txtGroupId.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtGroupId.gridx = 2;
		gbc_txtGroupId.gridy = 2;
		pnlMQMD.add(txtGroupId, gbc_txtGroupId);
		
		JButton btnGenerarGroupdID = new JButton("Generar");
		btnGenerarGroupdID.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The group id is generated the same way and overwritten on every click.
				txtGroupId.setText(newId());
			}
		});
		GridBagConstraints gbc_btnGenerarGroupdID = new GridBagConstraints();
		gbc_btnGenerarGroupdID.insets = new Insets(0, 0, 5, 5);
		gbc_btnGenerarGroupdID.gridx = 3;
		gbc_btnGenerarGroupdID.gridy = 2;
		pnlMQMD.add(btnGenerarGroupdID, gbc_btnGenerarGroupdID);
		
		
	}

	/**
	 * A new random id of 24 bytes, the length of an MQ message, correlation or group id, in hex.
	 */
	private static String newId() {
		// The array length comes from MQConstants.MQ_MSG_ID_LENGTH, so the id keeps pace with the
		// MQ library's own constant. The text length then follows from MQUtils.bytesToHex.
		byte[] id = new byte[MQConstants.MQ_MSG_ID_LENGTH];
		// Each call fills the array from a new SecureRandom, so ids from separate clicks do not
		// depend on one another.
		new SecureRandom().nextBytes(id);
		return MQUtils.bytesToHex(id);
	}

}
