package valrivik;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Gives each test class a fresh database (name from -Dtest.db, default valrivik_test) loaded
 * from db/schema.sql, and a copy of conf/gateway.properties pointing at it, set as gateway.home
 * for the admin library. Programs are started as a user starts them, in their own JVM.
 */
public class TestSupport {
	public static final String DB = System.getProperty("test.db", "valrivik_test");
	public static final String URL = "jdbc:mariadb://localhost:3306/" + DB + "?user=valrivik&password=valrivik";
	public static String PROPS;

	/** Recreates the test database and writes the settings file; returns its path. */
	public static String setUp() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:mariadb://localhost:3306/?user=valrivik&password=valrivik&allowMultiQueries=true");
				Statement st = con.createStatement()) {
			st.execute("DROP DATABASE IF EXISTS " + DB);
			st.execute("CREATE DATABASE " + DB + " CHARACTER SET utf8mb4");
			st.execute("USE " + DB);
			st.execute(new String(Files.readAllBytes(Paths.get("db/schema.sql")), "UTF-8"));
		}
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream("conf/gateway.properties")) {
			props.load(in);
		}
		for (String strKey : new String[] { "gateway.db.config", "gateway.db.queues", "gateway.db.logs", "usr.connector.url" })
			props.setProperty(strKey, props.getProperty(strKey).replace("/valrivik?", "/" + DB + "?"));
		props.setProperty("gateway.dbquery.file", new File("conf/queries.properties").getAbsolutePath());
		File file = File.createTempFile("gateway", ".properties");
		file.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(file)) {
			props.store(out, "test settings");
		}
		PROPS = file.getAbsolutePath();
		System.setProperty("gateway.home", PROPS);
		return PROPS;
	}

	public static int update(String strSQL) throws Exception {
		try (Connection con = DriverManager.getConnection(URL); Statement st = con.createStatement()) {
			return st.executeUpdate(strSQL);
		}
	}

	/** The rows of the query, each as its column values in text. */
	public static List<List<String>> query(String strSQL) throws Exception {
		List<List<String>> rows = new ArrayList<List<String>>();
		try (Connection con = DriverManager.getConnection(URL); Statement st = con.createStatement(); ResultSet rs = st.executeQuery(strSQL)) {
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				List<String> row = new ArrayList<String>();
				for (int i = 1; i <= n; i++)
					row.add(rs.getString(i));
				rows.add(row);
			}
		}
		return rows;
	}

	/** A program started from its main with the test settings, its output collected. */
	public static class Program {
		public final Process process;
		final StringBuffer m_Output = new StringBuffer();
		final Thread m_Reader;

		public Program(Class<?> mainClass, String... args) throws Exception {
			List<String> cmd = new ArrayList<String>();
			cmd.add(System.getProperty("java.home") + "/bin/java");
			cmd.add("-cp");
			cmd.add(System.getProperty("java.class.path"));
			cmd.add(mainClass.getName());
			cmd.add(PROPS);
			for (String arg : args)
				cmd.add(arg);
			process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			m_Reader = new Thread(() -> {
				try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
					String strLine;
					while ((strLine = in.readLine()) != null) {
						synchronized (m_Output) {
							m_Output.append(strLine).append('\n');
						}
					}
				} catch (Exception ex) {
				}
			});
			m_Reader.setDaemon(true);
			m_Reader.start();
		}

		public String output() {
			synchronized (m_Output) {
				return m_Output.toString();
			}
		}

		/** Waits until the output holds the text; false after the timeout. */
		public boolean waitFor(String strText, long lMillis) throws InterruptedException {
			long lEnd = System.currentTimeMillis() + lMillis;
			while (System.currentTimeMillis() < lEnd) {
				if (output().contains(strText))
					return true;
				Thread.sleep(200);
			}
			return output().contains(strText);
		}

		/** Sends SIGTERM and waits for the program to end; returns its exit code. */
		public int stop() throws Exception {
			// Process.destroy would close the output before the shutdown hook writes to it.
			new ProcessBuilder("kill", "-TERM", "" + process.pid()).start().waitFor();
			process.waitFor();
			m_Reader.join(5000);
			return process.exitValue();
		}
	}
}
