/*
 * Fills MQConnectionProperties for a client connection to QMGR on localhost:1414 and passes its
 * property table to the MQQueueManager constructor, which must connect to the queue manager the
 * static block started; that queue manager accepts user and password without checking them.
 */
package mqUtils;

import com.ibm.mq.MQException;
import com.ibm.mq.MQQueueManager;

import org.junit.Assert;
import org.junit.Test;

public class MQConnectionPropertiesTest {

	static { mqstub.QueueManagerStandIn.start(); }

	@Test
	public void itsTableConnectsAQueueManager() throws MQException {
		MQConnectionProperties connection = new MQConnectionProperties();
		connection.setQManagerName("QMGR");
		connection.setQManagerType("CLIENT");
		connection.setQManagerSever("localhost");
		connection.setQManagerPort("1414");
		connection.setQManagerChannel("SYSTEM.ADMIN.SVRCONN");
		connection.setUser("app");
		connection.setPassword("secreto");

		MQQueueManager queueManager = new MQQueueManager(connection.getQManagerName(), connection.getConnectionProperties());

		Assert.assertTrue(queueManager.isConnected());
		queueManager.disconnect();
	}
}
