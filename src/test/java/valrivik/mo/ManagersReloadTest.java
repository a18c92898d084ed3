/*
 * Builds the MO ESME, router and service managers and the MT application manager inside this JVM,
 * against a service and an application seeded in the test database. It then checks two things: how
 * each manager reacts when told that a plugin class changed, and how the application manager
 * reloads a row whose password and queue changed. The three handler subclasses share the static
 * flag m_bFail, so setting it makes every later init of these handlers fail.
 */
package valrivik.mo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import messaging.common.DBConnector;
import messaging.common.IPluginChangeListener;
import messaging.common.PluginManager;
import valrivik.TestSupport;
import valrivik.common.VALRIVIKUtil;
import valrivik.esme.handlers.DefaultESMEHandlerV2;
import valrivik.mt.MTApplicationManager;

/** The MO and MT managers of a program, in this JVM, as a changed class or application reaches them. */
class ManagersReloadTest {
	static Properties m_Props;
	/**
	 * Once this is true, each subclass's init returns false without running super.init, because &&
	 * short-circuits. Every reload made after setting it therefore fails.
	 */
	static volatile boolean m_bFail = false;

	public static class EsmeHandler extends DefaultESMEHandlerV2 {
		public boolean init(Properties props) {
			return !m_bFail && super.init(props);
		}
	}

	public static class ServiceHandler extends DefaultServiceHandler {
		public boolean init(Properties props) {
			return !m_bFail && super.init(props);
		}
	}

	public static class AppHandler extends DefaultApplicationHandler {
		public boolean init(Properties props) {
			return !m_bFail && super.init(props);
		}
	}

	@BeforeAll
	static void setUp() throws Exception {
		TestSupport.setUp();
		// Service 10 names ServiceHandler as its handler, so looking it up by id builds that
		// subclass.
		TestSupport.update("INSERT INTO valrivik_services (service_id, service_name, service_handler) VALUES (10, 's', '" + ServiceHandler.class.getName() + "')");
		// Application 30 starts with user u, password old and queue q1, stamped to the
		// millisecond.
		TestSupport.update("INSERT INTO valrivik_application (app_id, service_id, uname, password, app_queue, app_status, updated_on) VALUES (30, 10, 'u', 'old', 'q1', 1, NOW(3))");
		m_Props = VALRIVIKUtil.loadConfigSet(TestSupport.PROPS);
		// The managers created in the tests read the database through this "default" data source
		// built from the loaded configuration.
		DBConnector.createDataSource("default", m_Props);
	}

	@Test
	void changedClassNotHeldIsLoadedAndAFailedReloadDropsTheOldHandler() throws Exception {
		MOESMEManager esmes = MOESMEManager.createInstance(m_Props);
		MORouterManager router = MORouterManager.createInstance(m_Props);
		MOServiceManager services = MOServiceManager.createInstance(m_Props);
		MTApplicationManager apps = MTApplicationManager.createInstance(m_Props);
		assertNotNull(esmes.getESMEHandlerV2(EsmeHandler.class.getName(), false));
		assertNotNull(router.getApplicationHandler(AppHandler.class.getName(), false));
		assertNotNull(services.getServiceHandlerById("10", false));
		assertNotNull(apps.getAppHandler(AppHandler.class.getName(), false));
		PluginManager manager = new PluginManager(null, null);
		IPluginChangeListener[] listeners = { esmes, router, services, apps };
		String[] classes = { EsmeHandler.class.getName(), AppHandler.class.getName(), ServiceHandler.class.getName(), AppHandler.class.getName() };
		// Each listener is told about a class that none of them holds, and each must still answer
		// true.
		for (IPluginChangeListener listener : listeners)
			assertTrue(listener.pluginChanged(String.class.getName(), manager));
		// With the flag set, each listener is told about the class it holds. The reload's init
		// fails, and the null results below show that the old handler was dropped rather than
		// kept.
		m_bFail = true;
		for (int i = 0; i < listeners.length; i++)
			listeners[i].pluginChanged(classes[i], manager);
		assertNull(esmes.getESMEHandlerV2(EsmeHandler.class.getName(), false));
		assertNull(router.getApplicationHandler(AppHandler.class.getName(), false));
		assertNull(services.getServiceHandlerById("10", false));
		assertNull(apps.getAppHandler(AppHandler.class.getName(), false));
	}

	@Test
	void applicationWhosePasswordAndQueueChangeLeavesNoOldEntry() throws Exception {
		MTApplicationManager apps = MTApplicationManager.createInstance(m_Props);
		assertEquals(30, apps.getApplication("u", "old").getAppId());
		// The stamp is pushed one second ahead so that loadApplications sees the row as changed.
		TestSupport.update("UPDATE valrivik_application SET password = 'new', app_queue = 'q2', updated_on = NOW(3) + INTERVAL 1 SECOND WHERE app_id = 30");
		apps.loadApplications();
		assertNull(apps.getApplication("u", "old"));
		// After the reload, queue q1 lists no application ids; the result is blank once trimmed.
		assertEquals("", apps.getAppQAppIds("q1").trim());
		assertEquals(30, apps.getApplication("u", "new").getAppId());
	}
}
