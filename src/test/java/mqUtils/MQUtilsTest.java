/*
 * Tests MQUtils against a queue manager named QMGR on localhost port 1414 over
 * SYSTEM.ADMIN.SVRCONN. One test only connects and checks that a manager comes back. The other
 * also opens queue TEST for output, puts a one-string message and prints its headers. The empty
 * type, user and password strings keep those keys out of the settings table.
 */
package mqUtils;

import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.io.IOException;

import org.junit.Assert;
import org.junit.Test;

public class MQUtilsTest {

	static { mqstub.QueueManagerStandIn.start(); }

	@Test
	public void testMQUtilsStringStringStringStringStringStringString() throws MQException {
		
		System.out.println("MQUtilsTest.testMQUtilsStringStringStringStringStringStringString()");
		
		String MQQManager="QMGR";
		String MQMannagerType="";
		String MQServer="localhost";
		String MQPort="1414";
		String MQChannel="SYSTEM.ADMIN.SVRCONN";
		String MQUser="";
		String MQPassword="";
		MQUtils mqUtils = new MQUtils(MQQManager, MQMannagerType, MQServer, MQPort, MQChannel, MQUser, MQPassword);
		
		MQQueueManager mqQueueManager = mqUtils.connect();
		
		// connect returns a newly constructed object or throws MQException, so a failed connection
		// fails the test before this assertion.
		Assert.assertTrue("Objeto qManagger es nulo",mqQueueManager!=null );
		
		mqQueueManager.close();
		
	}

	

	@Test
	public void testOpenOutputQueue() throws MQException, IOException {
		
		System.out.println("MQUtilsTest.testOpenOutputQueue()");
		String MQQManager="QMGR";
		String MQMannagerType="";
		String MQServer="localhost";
		String MQPort="1414";
		String MQChannel="SYSTEM.ADMIN.SVRCONN";
		String MQUser="";
		String MQPassword="";
		String Queue="TEST";
		
		MQUtils mqUtils = new MQUtils(MQQManager, MQMannagerType, MQServer, MQPort, MQChannel, MQUser, MQPassword);
		
		MQQueueManager mqQueueManager = mqUtils.connect();
		MQQueue mqQueue = mqUtils.openOutputQueue(Queue, mqQueueManager);
		MQMessage message= new MQMessage();
		message.writeString("HOLA");
		mqQueue.put(message);
		// The put has filled in the message descriptor, so the dump shows those values.
		// getMQMDHeder rewinds the body itself, so the freshly written text does not hide the
		// headers.
		System.out.println(MQUtils.getMQMDHeder(message));
		mqQueueManager.commit();
		mqQueue.close();
		mqQueueManager.close();
		
		
		
	}
	

}
