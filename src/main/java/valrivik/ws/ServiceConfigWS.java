/*
 * Provides one shared entry point for web-service calls that manage services, their policies,
 * keywords, aliases and handler classes. getInstance loads properties from ConfigLoaderWS, builds
 * the service, application and service-mapping managers into static fields, and starts the shared
 * Logger, so it must succeed before any instance method runs. The XML-taking methods parse
 * requests with GWUtil, apply changes through the managers and KeywordManagerWS, write audit
 * records, and answer with APIUtil response XML in which 1000 means success. The integer-returning
 * methods pass back manager result codes, or 100 when their input is empty or does not parse to
 * exactly one service.
 */
package valrivik.ws;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Properties;

import messaging.APIUtil;
import messaging.GWMessages;
import messaging.app.Application;
import messaging.app.ApplicationManager;
import messaging.app.ChargingPolicy;
import messaging.app.PolicyAppInfo;
import messaging.app.Service;
import messaging.app.ServiceManager;
import messaging.common.GWUtil;
import messaging.logger.Logger;
import messaging.router.Keyword;

import valrivik.esme.ServiceMappingInfo;
import valrivik.esme.ServiceMappingManager;

public class ServiceConfigWS 
{
	                                              
	/**
	 * Static, so it outlives a reset of m_objWS and is shared by every call; created from the
	 * loaded properties in getInstance and used by almost every method below.
	 */
	static ServiceManager m_Manager = null;
	static ServiceConfigWS m_objWS = null;
	/**
	 * Created in getInstance and checked for null there; addUpdatePolicy and the int deleteService
	 * rely on it for application lookup, update, creation and removal.
	 */
	private static ApplicationManager m_AppMgr = null;
	/**
	 * Holds queue mappings per service and channel; addUpdatePolicy reads it to decide whether a
	 * new mapping must be added.
	 */
	static ServiceMappingManager m_objSrvcMapping = null; 
	/**
	 * Built when the class loads but only usable for logging after getInstance has called init
	 * with the log server host and port.
	 */
	private static Logger m_Logger = new Logger();
	
	/**
	 * Starts out holding the property key text and is replaced in getInstance by that property's
	 * value, which becomes null when the key is absent; the charging branch of addUpdatePolicy
	 * writes its status file to this path.
	 */
	public static String GATEWAYSTATUSPATH  = "gateway.status.filepath";
	
	
	
	
	
	/**
	 * Private so that instances are created only through getInstance.
	 */
	private ServiceConfigWS()
	{
		
	}
	
	/**
	 * Returns null when properties are missing, the logger cannot start, the application or
	 * service mapping manager is null, or setup throws. In each case m_objWS is reset so a later
	 * call runs setup again.
	 */
	public static synchronized ServiceConfigWS getInstance()
	{
		if(m_objWS == null)
		{
			try
			{
				// The instance is assigned before setup finishes, which is why every failure path
				// below sets it back to null.
				m_objWS = new ServiceConfigWS();
				Properties props = ConfigLoaderWS.getInstance().getProperties();
				
				if(props != null)
				{
					GATEWAYSTATUSPATH = props.getProperty("gateway.status.filepath");
					
					m_Manager = ServiceManager.createInstance(props);
					// Managers are created in this order, so if a later step fails the earlier
					// ones stay in their static fields and are replaced on the next attempt.
					m_objSrvcMapping = ServiceMappingManager.createInstance(props); 
					m_AppMgr = ApplicationManager.createInstance(props);
					
					String strLogServerIP = ConfigLoaderWS.getInstance().getConfigParamVal("log.server.ip");
					// 6009 is passed to GWUtil.intVal as the default port for when the configured
					// value is not usable.
					int nLogServerPort = GWUtil.intVal(ConfigLoaderWS.getInstance().getConfigParamVal("log.server.port"),6009);
		
					
					// The logger is initialised under the name "ServiceConfig" only after the
					// managers exist, so a failed logger start discards the instance even though
					// the managers were built.
					if (m_Logger.init(strLogServerIP, nLogServerPort, "ServiceConfig") == false)
					{
						m_objWS = null;
						return null;
					}
					
					if( m_AppMgr == null || m_objSrvcMapping == null)
						{
							m_Logger.logMessage(1,"Application or Service Mapping Manager init failed.");
							m_objWS = null;
							return null;
						}
					
				}
				else
				{
					m_objWS = null;
					return null;
				}
			}
			catch(Exception e)
			{
				m_objWS = null;
				return null;
			}
		}
		
		return m_objWS;
	}
	//only by single service id
	
	public String getService(String strSrvcId)
	{
		// Passes the id as the only filter, with no name or handler, and a record limit of 1; only
		// the first returned service is wrapped, and null means no match.
		Service[] services = m_Manager.getServicesList(strSrvcId,null,null,1);
		
		if(services != null && services.length > 0)
		{
			
			
			
			return("<xml><services>\r\n" + services[0].toXML() + "</services></xml>");
		}
		else
		{
			return null;
		}
	}
	
	public String getServices(String strServiceIds,String serviceName,String strHandler,int nMaxRecords)
	{
		// Filters by ids, name and handler with a caller-supplied limit, then joins each service's
		// XML in the order the manager returns them; no match gives null rather than an empty
		// wrapper.
		Service[] services = m_Manager.getServicesList(strServiceIds,serviceName,strHandler,nMaxRecords);
		
		if(services != null && services.length > 0)
		{
			StringBuilder buf = new StringBuilder();
			
			for(int i = 0; i < services.length;i++)
			{
				buf.append(services[i].toXML());
			}
			
			return("<xml><services>" + buf.toString() + "</services></xml>");
		}
		else
		{
			return null;
		}
	}
	
	public int addService(String strXML)
	{
		// The request must parse to exactly one Service; empty XML, a parse failure or two or more
		// services all give 100 without touching the manager.
		if(strXML != null && strXML.length() > 0)
		{
			Service[] list = GWUtil.getServices(strXML);
			
			if(list != null && list.length == 1)
			{
				return m_Manager.addService(list[0]);
			}
		}	
		
		return 100;
	}	
	/**
	 * Handles either a charging policy or an application policy for one service id. The
	 * application path updates or creates the application for the request's channel, replaces or
	 * adds keywords and aliases, stores MT sender ids and ensures a service mapping exists. Each
	 * step returns at its first failure, and changes made by earlier steps stay applied.
	 */
	public String addUpdatePolicy(String strXML,String serviceId,String host)
	{
		
		
		
		// The raw request is audited before any validation, so even rejected requests are recorded
		// with their XML.
		m_Logger.logAuditLog("CMS","Policy","ADD/UPDATE","","0","[addUpdatePolicy] srvcid : "+serviceId +", requestXML : " + strXML,host);
		if(strXML != null && strXML.length() > 0)
		{
			// Every exit that uses this buffer appends the closing responses tag itself; the
			// XML-parse failures further down build their answer with getFailResponseXMLString
			// instead.
			StringBuffer sb = new StringBuffer();
			sb.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><responses>");
			// The id is parsed with 0 as the default, so a value of "0", or any value for which
			// intVal falls back to that default, is answered with 1001.
			int nSrvcId = GWUtil.intVal(serviceId,0);
			if(nSrvcId == 0)
			{
				m_Logger.logAuditLog("CMS","Policy","ADD/UPDATE","serviceinfo","1001","serviceid is not available in request",host);
				APIUtil.getResponseXMLString(sb, 1001,"serviceid is not available in request");
				sb.append("</responses>");
				return(sb.toString());
				
				
			}
			
			// A plain substring test: the attribute must appear exactly as policy type="charging",
			// so single quotes or extra spaces send the request down the application path.
			if(strXML.indexOf("policy type=\"charging\"") != -1)
			{
				//charging
				ChargingPolicy chargePolicy = GWUtil.getChargePolicy(strXML);
				
				// 200 survives only when GWUtil.getChargePolicy returns null, which produces the
				// 1002 Invalid XML answer below.
				int nResult = 200;
				if(chargePolicy != null)
				{
					nResult = 0;
					// Only a bulk flag of "1", in any letter case, copies the policy's notify URL
					// onto the service's charge URL.
					if(chargePolicy.getBulkEnable().equalsIgnoreCase("1"))
					{
						m_Manager.updateServiceChargeUrl(serviceId, chargePolicy.getNotifyUrl());
					}
				}
				
				// The status file is written whether or not the charging policy parsed.
				GWUtil.updateStatusFile(GATEWAYSTATUSPATH,"charging updated");
				
				if(nResult == 0)
				{
					m_Logger.logAuditLog("CMS","Policy","ADD/UPDATE","","1000","AddUpatePolicy : Success",host);
					APIUtil.getResponseXMLString(sb, 1000,"Success");	
					sb.append("</responses>");
				}
				else
				{
					m_Logger.logAuditLog("CMS","Policy","ADD/UPDATE","","1002","AddUpatePolicy : Invalid XML",host);
					APIUtil.getResponseXMLString(sb, 1002,"Invalid XML");	
					sb.append("</responses>");				
				}
				
				return sb.toString();
				
			}
			else
			{
				
				
				
				// Exactly one policy entry is accepted; a null list answers "XML Parsing failed"
				// and any other count answers "Invalid XML", both with 1001.
				PolicyAppInfo[] lst = GWUtil.getPolicies(strXML);
				
				if(lst != null && lst.length == 1)
				{
					
				
					PolicyAppInfo pinfo = lst[0];
					
					
					
					// The application name is set from the numeric service id, and the add path
					// later looks up the new application id by this same name.
					pinfo.setAppName(nSrvcId);
					
					
					// An existing application for this service and the request's channel is
					// updated in place; otherwise the else branch creates one.
					Application objApp = m_AppMgr.getApplicationInfo(nSrvcId,pinfo.getApp().getChannel());
					
					if(objApp != null)
					{
						// Only these fields are copied from the request, so the stored application
						// keeps its own id, name and channel.
						objApp.setMOUrl(pinfo.getApp().getMOUrl());
						objApp.setNotifyUrl(pinfo.getApp().getNotifyUrl());
						objApp.setTimeout(pinfo.getApp().getTimeout());
						objApp.setUpdatedOn(GWUtil.now(false));
						objApp.setNotifyFlag(pinfo.getApp().getNotifyFlag());
						objApp.setRetries(pinfo.getApp().getRetries());
						objApp.setExtraParams(pinfo.getApp().getExtraParams());
						
						// channel 2: retries taken from the first field of the MO report policy
						if(objApp.getChannel() == 2)
						{
							String strValue = pinfo.getMoReportPolicy();
							
						
							
							if(strValue != null && strValue.length() > 0)
							{
								String[] arr = strValue.split("\\|");
								
								if(arr.length > 0)
								{
									// For example a policy of "5|x" sets retries to 5; a first
									// field that intVal cannot use keeps the retries value copied
									// just above, which is passed as the default.
									objApp.setRetries(GWUtil.intVal(arr[0],objApp.getRetries()));
								}
							}
						}
						
						// A non-zero update result ends the request, and the response text joins
						// the app name and the GWMessages text with "|".
						int iResult = m_AppMgr.updateApplication(objApp);
						
						if(iResult != 0)
						{
							
						
							m_Logger.logAuditLog("CMS","Policy","UPDATE","application",""+iResult,"App [" +objApp.getAppName() +"] updation failed",host);
							APIUtil.getResponseXMLString(sb, iResult,"App [" +objApp.getAppName() +"] updation failed|" + GWMessages.getMessage(iResult));	
							sb.append("</responses>");
							
							
							
							//failed
							
							return sb.toString();
							
						}
						
						//update keywords
						
						
						Keyword[] kwds = pinfo.getKeywords();
						
						// An empty or missing keyword list clears this service's keywords on the
						// channel, and the delete result is not checked.
						if(kwds == null || kwds.length == 0)
						{
							KeywordManagerWS objKWS = KeywordManagerWS.getInstance();
							objKWS.deleteKeywords(serviceId,objApp.getChannel());
						}
						
						if(kwds != null && kwds.length > 0)
						{
							// Fetched once so that keywords with status -1 can take the service's
							// current status in the loop below.
							Service srvc = m_Manager.getServiceObj(nSrvcId);
							
							KeywordManagerWS objKWS = KeywordManagerWS.getInstance();
							
							// Keywords are replaced rather than merged: existing ones on this
							// channel are deleted first, and a failed delete stops before anything
							// is added.
							int iKwdResult = objKWS.deleteKeywords(serviceId,objApp.getChannel());
							
							if(iKwdResult != 0)
							{
								
								
								
								m_Logger.logAuditLog("CMS","Policy","DELETE","Keyword info",""+iKwdResult,"Delete kwd failed for service id [" +serviceId+"]",host);
								APIUtil.getResponseXMLString(sb, iKwdResult,"Delete kwd failed for service id [" +serviceId+"] : " + GWMessages.getMessage(iKwdResult));
								sb.append("</responses>");
							
								return sb.toString();
							}
							
							for(Keyword kwd : kwds)
							{
								
						
								kwd.setAppId(objApp.getAppId());
								kwd.setServiceId(nSrvcId);
								
								// A status of -1 means the keyword inherits the service's status.
								if(kwd.getStatus() == -1)
								{
									kwd.setStatus(srvc.getStatus());
								}
								
								// Both branches call addKeyword with false and then add aliases;
								// the channel 2 branch first requires the keyword to split into at
								// least one comma-separated part.
								if(kwd.getChannelId() != 2)
								{
									iKwdResult = objKWS.addKeyword(kwd,false);
									
									if(iKwdResult != 0)
									{
										m_Logger.logAuditLog("CMS","Policy","ADD","Keyword info",""+iKwdResult,"Addkwd failed kwd :" + kwd.getKeyword(),host);
										APIUtil.getResponseXMLString(sb, iKwdResult,"Addkwd failed kwd :" + kwd.getKeyword() + " : " +  GWMessages.getMessage(iKwdResult));
										sb.append("</responses>");
										return sb.toString();
									}
									
									String[] arrAlias = kwd.getAliasList();
									
									if(arrAlias != null && arrAlias.length > 0)
									{
										for(int icount = 0;icount < arrAlias.length ;icount++)
										{
											int iAliasResult = 0;
											
											try
											{
												
												// Keyword and alias are URL-decoded as UTF-8, so
												// "a%2Cb" becomes "a,b" and a "+" becomes a space;
												// any exception leaves iAliasResult at 0, so the
												// loop moves on without a failure response.
												iAliasResult = objKWS.addAlias(kwd.getChannelId(),kwd.getOperatorId(),kwd.getShortcode(), URLDecoder.decode(kwd.getKeyword(), "UTF-8"),URLDecoder.decode(arrAlias[icount], "UTF-8"));	
												
												
											}catch(Exception e){}
											
											
											if(iAliasResult != 0)
											{
												m_Logger.logAuditLog("CMS","Policy","ADD","Alias",""+iAliasResult,"Add alias " + arrAlias[icount]+" failed",host);
												APIUtil.getResponseXMLString(sb, iAliasResult,"Add alias " + arrAlias[icount]+" failed : " + GWMessages.getMessage(iAliasResult));
												sb.append("</responses>");
												return sb.toString();
											}
										}
									}
								}
								else
								{
									// split drops trailing empty parts, so a keyword made only of
									// commas such as ",," yields no parts and reaches the Invalid
									// suffix answer with code 200, while "" yields one empty part.
									String[] strKwds = kwd.getKeyword().split(",");
									
									if(strKwds.length > 0)
									{
										iKwdResult = objKWS.addKeyword(kwd,false);
										
										if(iKwdResult != 0)
										{
											m_Logger.logAuditLog("CMS","Policy","ADD","Keyword info",""+iKwdResult,"Addkwd failed kwd :" + kwd.getKeyword(),host);
											APIUtil.getResponseXMLString(sb, iKwdResult,"Addkwd failed kwd :" + kwd.getKeyword() + " : " +  GWMessages.getMessage(iKwdResult));
											sb.append("</responses>");
											return sb.toString();
										}
										
										String[] arrAlias = kwd.getAliasList();
										
										if(arrAlias != null && arrAlias.length > 0)
										{
											for(int icount = 0;icount < arrAlias.length ;icount++)
											{
												int iAliasResult = 0;
												
												try
												{
													iAliasResult = objKWS.addAlias(kwd.getChannelId(),kwd.getOperatorId(),kwd.getShortcode(), URLDecoder.decode(kwd.getKeyword(), "UTF-8"),URLDecoder.decode(arrAlias[icount], "UTF-8"));	
												}catch(Exception e){}
												
												if(iAliasResult != 0)
												{
													m_Logger.logAuditLog("CMS","Policy","ADD","Alias",""+iAliasResult,"Add alias " + arrAlias[icount]+" failed",host);
													APIUtil.getResponseXMLString(sb, iAliasResult,"Add alias " + arrAlias[icount]+" failed : " + GWMessages.getMessage(iAliasResult));
													sb.append("</responses>");
													return sb.toString();
												}
											}
										}
									}
									else
									{
										m_Logger.logAuditLog("CMS","Policy","ADD","Keyword","200","Invalid suffix " + kwd.getKeyword() + " for USSD",host);
										APIUtil.getResponseXMLString(sb, 200,"Invalid suffix " + kwd.getKeyword() + " for USSD");
										sb.append("</responses>");
										return sb.toString();
									}
								}
									
									
									
								
							}
							
							
						}
						
					}
					else
					{
						//add app first
						
						int iAppResult = m_AppMgr.addApplication(pinfo.getApp());
						
						// A failed application add ends the request before any keyword is touched.
						if(iAppResult != 0)
						{
							m_Logger.logAuditLog("CMS","Policy","ADD","Application",""+iAppResult,"Add Application : " +GWMessages.getMessage(iAppResult),host);
							APIUtil.getResponseXMLString(sb, iAppResult,"Add Application : " + GWMessages.getMessage(iAppResult));	
							sb.append("</responses>");
							
//							failed
							return sb.toString();
						}
						
						// The service id, stored earlier as the application name, is passed as
						// both arguments to find the id of the application just added.
						int nAppId = m_AppMgr.getApplicationId(pinfo.getAppName(),pinfo.getAppName());
						
						Keyword[] kwds = pinfo.getKeywords();
						
						if(kwds != null && kwds.length > 0)
						{
							
							KeywordManagerWS objKWS = KeywordManagerWS.getInstance();
							
							// On the new-application path keywords are added without deleting
							// earlier ones, through the single-argument addKeyword, and keywords
							// and aliases are passed without URL decoding.
							for(int count = 0; count < kwds.length;count++)
							{
								Keyword kwd = kwds[count];
								
								kwd.setAppId(nAppId);
								kwd.setServiceId(nSrvcId);
								if(kwd.getStatus() == -1)
									kwd.setStatus(m_Manager.getServiceObj(nSrvcId).getStatus());
								
								int iKwdResult = objKWS.addKeyword(kwd);
								
								if(iKwdResult != 0)
								{
									m_Logger.logAuditLog("CMS","Policy","ADD","Keyword",""+iKwdResult,"Addkwd failed kwd :" + kwd.getKeyword(),host);
									APIUtil.getResponseXMLString(sb, iKwdResult,GWMessages.getMessage(iKwdResult));
									sb.append("</responses>");
									return sb.toString();
								}
								
								String[] arrAlias = kwd.getAliasList();
								
								if(arrAlias != null && arrAlias.length > 0)
								{
									for(int icount = 0;icount < arrAlias.length ;icount++)
									{
										int iAliasResult = objKWS.addAlias(kwd.getChannelId(),kwd.getOperatorId(),kwd.getShortcode(), kwd.getKeyword(),arrAlias[icount]);
										
										if(iAliasResult != 0)
										{
											m_Logger.logAuditLog("CMS","Policy","Add","Alias",""+iAliasResult,"Add alias " + arrAlias[icount]+" failed",host);
											APIUtil.getResponseXMLString(sb, iAliasResult,GWMessages.getMessage(iAliasResult));
											sb.append("</responses>");
											return sb.toString();
										}
									}
								}
							}
						}
					}
					
					// Applies to both the update and add paths, and only when the request carries
					// a non-empty sender id.
					if(pinfo.getMtSenderId() != null && pinfo.getMtSenderId().length() > 0)
					{
						int iResult = m_Manager.addUpdateServiceSenderList(nSrvcId, pinfo.getApp().getChannel(), pinfo.getMtSenderId());
						
						if(iResult != 0)
						{
							m_Logger.logAuditLog("CMS","Policy","ADD/UPDATE","SenderList",""+iResult,"AddSenderId failed :" + pinfo.getMtSenderId(),host);
							APIUtil.getResponseXMLString(sb, iResult,"AddSenderId failed :" + pinfo.getMtSenderId() + " : " + GWMessages.getMessage(iResult));	
							sb.append("</responses>");
							return sb.toString();
						}
					}
					
					
						// The mapping is built from the request's application, but it is stored
						// only when none exists yet for this service and channel; an existing
						// mapping is left as it is.
						ServiceMappingInfo info = getServiceMapping(pinfo.getApp());
						if(m_objSrvcMapping.getServiceMappingInfo(serviceId, pinfo.getApp().getChannel()) == null)
						{
							int iMappingResult = m_objSrvcMapping.addServiceMappingInfo(info);
							
							if(iMappingResult != 0)
							{
								m_Logger.logAuditLog("CMS","Policy","ADD","ServiceMapping",""+iMappingResult,"AddServiceMapping failed :" + info.getService()+"|"+info.getChannel() + "|"+info.getQname(),host);
								APIUtil.getResponseXMLString(sb, iMappingResult,GWMessages.getMessage(iMappingResult));
								sb.append("</responses>");
								return sb.toString();
							}
						}	
					
					
					// Reached only after every step above returned 0.
					m_Logger.logAuditLog("CMS","Policy","ADD/UPDATE","","1000","AddUpatePolicy : Success",host);
					APIUtil.getResponseXMLString(sb, 1000,"Success");	
					sb.append("</responses>");
					
					return sb.toString();
				}
				else
				{
					if(lst == null)
					{
						m_Logger.logAuditLog("CMS","Policy","ADD/UPDATE","XML Parsing","1001","XML Parsing failed",host);
						return(APIUtil.getFailResponseXMLString(1001,"XML Parsing failed"));
					}
					else
					{
						m_Logger.logAuditLog("CMS","Policy","ADD/UPDATE","Invalid XML","1001","Invalid XML",host);
						return(APIUtil.getFailResponseXMLString(1001,"Invalid XML"));
					}
				}
			}
		}	
		
		
		m_Logger.logAuditLog("CMS","Policy","ADD/UPDATE","Invalid XML","1001","No XML defined.",host);
		
		return(APIUtil.getFailResponseXMLString(1001,"Invalid XML"));	
		}
	
	
	public ServiceMappingInfo getServiceMapping(Application app)
	{
		// Picks the queue name by channel: 1, 3 and 2 each get a fixed queue, and any other
		// channel leaves the queue name unset.
		ServiceMappingInfo mappingInfo = new ServiceMappingInfo();
		mappingInfo.setChannel(app.getChannel());
		
		// queue name chosen by channel
		if(app.getChannel() == 1)
		{
			mappingInfo.setQname("NONHTTP_PUSH_MSG");
		}
		else if(app.getChannel() == 3)
		{
			mappingInfo.setQname("MMS_SUBMITQ1");
		}
		else if(app.getChannel() == 2)
		{
			mappingInfo.setQname("USSD_QUEUE1");
		}
		// The mapped service is the application's own service id, not the id passed to
		// addUpdatePolicy.
		mappingInfo.setService(app.getServiceId());
		mappingInfo.setUpdatedOn(GWUtil.now(false));
		return mappingInfo;
		
	}
	
	
	
	/**
	 * Only the first parsed service is used. It is added first, and result 325 switches to an
	 * update followed by a keyword status change chosen by the requested status.
	 */
	public String addUpdateService(String strXML,String host)
	{
		if(strXML != null && strXML.length() > 0)
		{
			m_Logger.logAuditLog("CMS","Service","ADD/UPDATE","","0","[addUpdateService] requestXML : " + strXML,host);
			Service[] list = GWUtil.getServices(strXML);
			
			if(list != null && list.length > 0)
			{
				
				StringBuffer sb = new StringBuffer();
				sb.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><responses>");
				
				// Result 0 means a new service was added, 325 leads to the update branch, and any
				// other code is answered with 1002 together with the manager's message.
				int iSrvResult = m_Manager.addServiceAPI(list[0]);
				
				// 325: service already exists, so update it instead
				if(iSrvResult == 325)
				{	
					// The requested status is kept here because the service's status is
					// overwritten next. For example 5 is stored as 2, 0 as 1, and 1, 3 or any
					// other value as 3.
					int nState = list[0].getStatus();
					
					if(nState == 5)//test
					{
						list[0].setStatus(2);                 
					}
					else if(nState == 0)//live
					{
						list[0].setStatus(1);
					}	
					else
					{
						list[0].setStatus(3);
					}
					
					int iResult = m_Manager.updateService(list[0]);
					
					if(iResult == 0)//success
					{
						
						int nSrvcId = list[0].getServiceID();
						
						KeywordManagerWS objKWS = KeywordManagerWS.getInstance();
					
						// Keyword handling follows the requested status, not the stored one: 5
						// sets keyword status 2, 0 sets 1, 1 sets 3, 3 deletes the service's
						// keywords, and any other value only reports success.
						if(nState == 5)//test
						{
							int iKwdResult = objKWS.updateKeywordStatus(nSrvcId,2);
							
							if(iKwdResult != 0)
							{
								m_Logger.logAuditLog("CMS","Service","UPDATE","Keyword",""+iKwdResult,list[0].getServiceName() + " Keyword testing failed.",host);
								APIUtil.getResponseXMLString(sb, iKwdResult,"Keyword testing failed :" + GWMessages.getMessage(iKwdResult));
							}
							else
							{
								APIUtil.getResponseXMLString(sb, 1000,"Success");
							}
						}
						else if(nState == 0)//live
						{
							int iKwdResult = objKWS.updateKeywordStatus(nSrvcId,1);
							
							if(iKwdResult != 0)
							{
								m_Logger.logAuditLog("CMS","Service","UPDATE","Keyword",""+iKwdResult,list[0].getServiceName() + " Keyword live failed.",host);
								APIUtil.getResponseXMLString(sb, iKwdResult,"Keyword live failed :" + GWMessages.getMessage(iKwdResult));
							}
							else
							{
								APIUtil.getResponseXMLString(sb, 1000,"Success");
							}
							
						}	
						else if(nState == 1)
						{
							int iKwdResult = objKWS.updateKeywordStatus(nSrvcId,3);         
		
							if(iKwdResult != 0)
							{
								m_Logger.logAuditLog("CMS","Service","UPDATE","Keyword",""+iKwdResult,list[0].getServiceName() + " Keyword disable failed.",host);
								APIUtil.getResponseXMLString(sb, iKwdResult,"Keyword disable failed :" + GWMessages.getMessage(iKwdResult));
							}
							else
							{
								APIUtil.getResponseXMLString(sb, 1000,"Success");
							}
						}
						else if(nState == 3)
						{
							
							
							int iKwdResult = objKWS.deleteKeywords(nSrvcId+"");         
		
							if(iKwdResult != 0)
							{
								m_Logger.logAuditLog("CMS","Service","UPDATE","Keyword",""+iKwdResult,list[0].getServiceName() + " deletekwds failed.",host);
								APIUtil.getResponseXMLString(sb, iKwdResult,GWMessages.getMessage(iKwdResult));	
								
							}
							else
							{
								APIUtil.getResponseXMLString(sb, 1000,"Success");
							}
							
						}
						else
						{
							m_Logger.logAuditLog("CMS","Service","UPDATE","Keyword",""+iResult,list[0].getServiceName() + " update success.",host);
							APIUtil.getResponseXMLString(sb, 1000,"Success");
						}
						
					}
					else
					{
						// On a failed update the response carries the manager's code and message,
						// and the audit entry is tagged INFO.
						APIUtil.getResponseXMLString(sb, iResult,"Service " + list[0].getServiceName() + " updating failed :" + GWMessages.getMessage(iResult));
						
						m_Logger.logAuditLog("CMS","Service","INFO","Update",""+iResult,list[0].getServiceName() + " updating failed :",host);
						
					}
					
					
				}
				else if(iSrvResult == 0)
				{
					APIUtil.getResponseXMLString(sb, 1000,"Success");
					
					m_Logger.logAuditLog("CMS","Service","ADD","Service",""+iSrvResult,list[0].getServiceName() + " add success",host);
					
				}
				else
				{
					// The response reports 1002 while the audit record keeps the manager's own
					// result code.
					APIUtil.getResponseXMLString(sb, 1002,"Service " + list[0].getServiceName() + " adding failed :" + GWMessages.getMessage(iSrvResult));
					m_Logger.logAuditLog("CMS","Service","ADD","Service",""+iSrvResult,list[0].getServiceName() + " adding failed",host);
				}
			
				// sb already holds the XML prologue at this point, so this test is always true;
				// the parse-failure answer below is reached only when GWUtil.getServices yields
				// null or no services.
				if(sb.length() > 0)
				{
					sb.append("</responses>");
					return sb.toString();
				}
			}
			
			m_Logger.logAuditLog("CMS","Service","ADD/UPDATE","XML Parsing","1001","XML Parsing failed",host);
			return(APIUtil.getFailResponseXMLString(1001,"XML Parsing failed"));	
			
		}	
		
		m_Logger.logAuditLog("CMS","Service","ADD/UPDATE","Invalid XML","1001","No XML defined.",host);
		
		return(APIUtil.getFailResponseXMLString(1001,"Invalid XML"));	
	}
	

	public int updateService(String strXML)
	{
		// Same guard as addService: the request must parse to exactly one Service, or 100 is
		// returned without an update.
		if(strXML != null && strXML.length() > 0)
		{
			Service[] list = GWUtil.getServices(strXML);
			
			if(list != null && list.length == 1)
			{
				return m_Manager.updateService(list[0]);
			}
		}	
		
		return 100;
	}	
	
	public String[] getServiceIds(String strServAllowed)
	{
		// Passes the allowed-services string to the manager unchanged; the list overload below
		// does the same and returns an ArrayList.
		return m_Manager.getServiceIDs(strServAllowed);
	}
	
	public ArrayList getServiceIdsList(String strServAllowed)
	{
		return m_Manager.getServiceIDsList(strServAllowed);
	}
		
	public String[] getServiceHandlers()
	{
		return m_Manager.getServiceHandlers();
	}		
	
	
	public String getServiceHandlerDetails()
	{
		return m_Manager.getServiceHandlerDetails();
	}
	

	public int addServiceHandler(String strCls,String strDescription)
	{
		// Both the handler class and the description must be non-empty, otherwise 100 is returned
		// without a manager call.
		if(strCls != null && strCls.length() > 0 && strDescription != null && strDescription.length() > 0)
			return m_Manager.addServiceHandler(strCls,strDescription);
		return 100;
	}
	
	public int deleteServiceHandler(String strCls)
	{
		if(strCls != null && strCls.length() > 0)
			return m_Manager.deleteServiceHandler(strCls);
		return 100;
	}
	
	public int deleteService(String strId)
	{
		// Removes only the service record through the manager, unlike the int overload, which also
		// removes keywords and applications first.
		if(strId != null && strId.length() > 0)
		{
			return m_Manager.deleteService(strId);
		}
		else
		{
			return 100;
		}
	}
	
	/**
	 * Deletes keywords, then applications, then the service, stopping at the first non-zero
	 * result, so earlier deletions stay in effect; for example a failed application delete leaves
	 * the service with no keywords.
	 */
	public String deleteService(int nSrvcId, String host)
	{
		// Ids of 0 or below are answered with 1001 and nothing is deleted.
		if(nSrvcId > 0)
		{
			KeywordManagerWS objKWS = KeywordManagerWS.getInstance();
			
			int iResult = objKWS.deleteKeywords(nSrvcId+"");         

			if(iResult != 0)
			{
				m_Logger.logAuditLog("CMS","Service","DELETE","Service",""+iResult,"Keyword/alias deletion failed | " + GWMessages.getMessage(iResult),host);
				return(APIUtil.getResponseXMLString(iResult,"Keyword/alias deletion failed | " + GWMessages.getMessage(iResult)));			
			}
			
			
			iResult = m_AppMgr.deleteApplications(nSrvcId);
			
			if(iResult != 0)
			{
				m_Logger.logAuditLog("CMS","Service","DELETE","Application",""+iResult,"Application deletion failed for serviceid :" + nSrvcId + "|" + GWMessages.getMessage(iResult),host);
				return(APIUtil.getResponseXMLString(iResult,"Application deletion failed |" + GWMessages.getMessage(iResult)));			
			}
			
			
			iResult = m_Manager.deleteService(nSrvcId+"");
			
			if(iResult != 0)
			{
				m_Logger.logAuditLog("CMS","Service","DELETE","Service",""+iResult,"Service ["+nSrvcId+"] deletion failed | " + GWMessages.getMessage(iResult),host);
				return(APIUtil.getResponseXMLString(iResult,"Service deletion failed | " + GWMessages.getMessage(iResult)));			
			}
			else
			{
				m_Logger.logAuditLog("CMS","Service","DELETE","Service","1000","Delete service Success",host);
				return APIUtil.getResponseXMLString(1000,"Success");
			}
		}
		m_Logger.logAuditLog("CMS","Service","DELETE","Service","1001","Invalid service Id " + nSrvcId,host);
		return APIUtil.getResponseXMLString(1001, "Invalid service Id " + nSrvcId);
	}
	
	
	public String getServiceName(int serviceID)
	{
		// Delegates the lookup directly to the service manager with the numeric id.
		return m_Manager.getServiceName(serviceID);
	}
	

	
		
	public String[] getServices(String strServAllowed)
	{
		return m_Manager.getServices(strServAllowed);
	}
	
	public ArrayList getServiceList(String condition)
	{
		// The condition string is passed to the manager unchanged.
		return m_Manager.getServiceList(condition);
	}
	
		
	
	public String[] getServiceIDs()
	{
		// Takes no filter, unlike getServiceIds(String) above, which restricts the result by the
		// allowed-services string.
		return m_Manager.getServiceIds();
	}
	
}
