package queue.writer;

import java.util.Properties;

import queue.manager.QManager;
import valrivik.common.VALRIVIKUtil;
import valrivik.dlvr.handlers.UpdateThread;

/**
 * Stand-in for the gateway's queue-to-database writer, a separate program outside this code. It
 * takes the SQL statements the programs put into the QManager queues DELIVER_QUEUE, RETRY_PUSHQ
 * and RETRY_PULLQ and hands them to valrivik.dlvr.handlers.UpdateThread, which executes each on
 * the queues database. Started as java -cp $CP queue.writer.QueueDBWriter conf/gateway.properties;
 * SIGTERM stops it once the statements taken are executed.
 */
public class QueueDBWriter {
	static final String[] QUEUES = { "DELIVER_QUEUE", "RETRY_PUSHQ", "RETRY_PULLQ" };
	static volatile boolean m_bRunning = true;

	public static void main(String[] args) throws Exception {
		Properties props = (args.length > 0) ? VALRIVIKUtil.loadConfigSet(args[0]) : null;
		QManager qManager = new QManager();
		UpdateThread updater = new UpdateThread();
		if (props == null || !qManager.init(props) || !updater.init(props, null, "QueueDBWriter")) {
			System.out.println("QueueDBWriter Init() failed.");
			System.exit(1);
		}
		updater.startProcess();
		Thread main = Thread.currentThread();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			m_bRunning = false;
			try { main.join(); } catch (InterruptedException ex) {}
			updater.stopProcess();
			System.out.println("QueueDBWriter Stopped");
		}));
		System.out.println("QueueDBWriter Started.");
		while (m_bRunning) {
			for (String strQueue : QUEUES) {
				try {
					Object[] objs = qManager.receive(strQueue);
					for (int i = 0; objs != null && i < objs.length; i++)
						updater.getQueue().insert(objs[i]);
				} catch (Exception ex) {
					System.out.println("QueueDBWriter receive from " + strQueue + " failed: " + ex.getMessage());
				}
			}
			Thread.sleep(500);
		}
	}
}
