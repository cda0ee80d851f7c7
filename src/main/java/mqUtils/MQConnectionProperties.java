/*
 * Collects settings for an MQQueueManager connection. Each setter keeps the value in its field and
 * also writes it into one Hashtable, under the same keys MQUtils uses, so getConnectionProperties
 * reflects every setter called so far.
 */
package mqUtils;

import java.util.Hashtable;

/**
 * class MQConnectionProperties
 * 
 * Contains properties used to create a MQQueueManager object
 */
public class MQConnectionProperties {
	
	private String QManagerName;
	private String QManagerPort;
	private String QManagerType;
	private String QManagerSever;
	private String QManagerChannel;
	private String user;
	private String password;
	/**
	 * getConnectionProperties returns this table itself, so changes made through that reference
	 * show up here. Hashtable rejects null values, so setters other than setQManagerPort throw
	 * NullPointerException on null, after the field is already assigned.
	 */
	private Hashtable<Object,Object> properties=new Hashtable<Object,Object>();
	public Hashtable<Object, Object> getConnectionProperties() {
		return properties;
	}
	public String getQManagerName() {
		return QManagerName;
	}
	public void setQManagerName(String qManagerName) {
		QManagerName = qManagerName;
		properties.put("_MQQManager",qManagerName);
	}
	public String getQManagerPort() {
		return QManagerPort;
	}
	public void setQManagerPort(String qManagerPort) {
		QManagerPort = qManagerPort;
		// The port is stored as an Integer, so "1414" becomes 1414, while non-numeric or null text
		// throws NumberFormatException.
		properties.put("port",new Integer(qManagerPort) );
	}
	public String getQManagerType() {
		return QManagerType;
	}
	public void setQManagerType(String qManagerType) {
		QManagerType = qManagerType;
		properties.put("_MQMannagerType",qManagerType);
	}
	public String getQManagerSever() {
		return QManagerSever;
	}
	public void setQManagerSever(String qManagerSever) {
		QManagerSever = qManagerSever;
		properties.put("hostname",qManagerSever);
	}
	public String getQManagerChannel() {
		return QManagerChannel;
	}
	public void setQManagerChannel(String qManagerChannel) {
		QManagerChannel = qManagerChannel;
		properties.put("channel",qManagerChannel);
	}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
		properties.put("userID",user);
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
		properties.put("password",password);
	}

}
