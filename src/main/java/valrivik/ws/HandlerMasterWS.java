/*
 * getInstance copies five classpath properties into static fields. Each getter then passes one of
 * these paths to getClassFiles or getClassFilesList, which keep the names of plain files ending in
 * .class. Both forms apply the same filter and return null, never an empty result, when the
 * directory is missing, unreadable or holds no class files. Only the ESME, application and JBPM
 * paths have a list form.
 */
package valrivik.ws;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Lists handler class files from directories named in the configuration. The paths are read once,
 * on the first getInstance that finds the configuration; directory contents are re-read on every
 * call.
 */
public class HandlerMasterWS {

	/**
	 * Empty strings until getInstance runs; afterwards null for any property that is absent from
	 * the configuration.
	 */
	static String			m_strServiceHandlerCP = "";
	static String			m_strApplicationHandlerCP = "";
	static String			m_strESMEHandlerCP = "";
	static String			m_strMTHandlerCP = "";
	static String			m_strJBPMHandlerCP = "";

	static HandlerMasterWS	m_objWS = null;

	private HandlerMasterWS()
	{

	}

	/**
	 * A null configuration returns null without caching, so a later call retries. Once the
	 * instance exists, the paths are never read again.
	 */
	public static synchronized HandlerMasterWS getInstance()
	{
		if(m_objWS==null)
		{
			try
			{
				Properties		props  = ConfigLoaderWS.getInstance().getProperties();
				if(props ==null){
					return null;
				}
				
				m_strServiceHandlerCP = props.getProperty("servicehandlers.classpath");
				m_strApplicationHandlerCP = props.getProperty("apphandlers.classpath");
				m_strESMEHandlerCP  = props.getProperty("esmehandlers.classpath");
				m_strMTHandlerCP  = props.getProperty("mthandlers.classpath");
				m_strJBPMHandlerCP = props.getProperty("jbpmhandlers.classpath");
				m_objWS = new HandlerMasterWS();
				
				return m_objWS;
				
			}
			catch(Exception e)
			{
				return null;
			}
		}
		return m_objWS;
	}
	
	public String[]  getServiceHandlers()
	{
		return getClassFiles(m_strServiceHandlerCP);
	}

	public String[]  getESMEHandlers()
	{
		return getClassFiles(m_strESMEHandlerCP);
	}
	
	public ArrayList getESMEHandlersList()
	{
		return getClassFilesList(m_strESMEHandlerCP);
	}
	
	public String[]  getApplicationHandlers()
	{
		return getClassFiles(m_strApplicationHandlerCP);
	}
	
	public ArrayList getJBPMHandlersList()
	{
		return getClassFilesList(m_strJBPMHandlerCP);
	}
	
	public String[]  getJBPMHandlers()
	{
		return getClassFiles(m_strJBPMHandlerCP);
	}
	
	public ArrayList getApplicationHandlersList()
	{
		return getClassFilesList(m_strApplicationHandlerCP);
	}
	
	public String[]  getMTHandlers()
	{
		return getClassFiles(m_strMTHandlerCP);
	}

	private String[] getClassFiles(String strPath)
	{
		try
		{
			// A null path makes the File constructor throw NullPointerException, which the catch
			// prints and turns into null. listFiles gives null when the path is not a readable
			// directory.
			File	f = new File(strPath);
			File[]	files = f.listFiles();
			if(files == null || files.length<=0)
				return null;
			ArrayList	list = new ArrayList();
			for(int i=0;i<files.length;i++)
			{
				if(files[i].isFile())
				{
					String	strName = files[i].getName();
					// The suffix match is case-sensitive, so Foo.CLASS is skipped, and only file
					// names are kept, not full paths.
					if(strName.endsWith(".class"))
						list.add(strName);
				}
			}
			if(list == null || list.size()<=0)
				return null;
			// The list is non-empty here, so the result holds exactly list.size() names.
			return (String[]) list.toArray(new String[1]);

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	private ArrayList getClassFilesList(String strPath)
	{
		try
		{
			File	f = new File(strPath);
			File[]	files = f.listFiles();
			if(files == null || files.length<=0)
				return null;
			ArrayList	list = new ArrayList();
			for(int i=0;i<files.length;i++)
			{
				if(files[i].isFile())
				{
					String	strName = files[i].getName();
					if(strName.endsWith(".class"))
						list.add(strName);
				}
			}
			if(list == null || list.size()<=0)
				return null;
			return list;

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * Prints the service, ESME and application handler names; Arrays.toString shows a null result
	 * as "null".
	 */
	public static void main(String[] args)
	{
		HandlerMasterWS		ws = HandlerMasterWS.getInstance();
		System.out.println(java.util.Arrays.toString(ws.getServiceHandlers()));
		System.out.println(java.util.Arrays.toString(ws.getESMEHandlers()));
		System.out.println(java.util.Arrays.toString(ws.getApplicationHandlers()));

	}

}
