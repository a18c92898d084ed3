-- MariaDB schema of the gateway. The settings' config, queues and logs URLs all point at one
-- database holding these tables. Dates are DATETIME(3) because the code binds them as text,
-- sometimes with milliseconds.

-- Settings of each module (configset_id; 'default' holds the gateway-wide ones): the active rows
-- (status 1) of every module override the properties file (select.configmanager.active).
CREATE TABLE config_params (
	configset_id VARCHAR(64) NOT NULL DEFAULT 'default',
	param_name VARCHAR(128) NOT NULL,
	param_value TEXT,
	description VARCHAR(255),
	status TINYINT NOT NULL DEFAULT 1,
	updated_on DATETIME(3) NULL,
	PRIMARY KEY (configset_id, param_name)
);

-- Alerts raised through GWAlerts, reported once each by AlertMonitor.
CREATE TABLE gw_alerts (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	alert_code VARCHAR(16),
	source VARCHAR(64),
	object VARCHAR(255),
	category INT,
	severity INT,
	message TEXT,
	session_alert TINYINT NOT NULL DEFAULT 0,
	created_on DATETIME(3),
	reported TINYINT NOT NULL DEFAULT 0,
	KEY (reported)
);

-- The queue of queue.manager.QManager (mq.enable.* = 1, the shipped settings): one row per message.
CREATE TABLE mq_messages (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	qname VARCHAR(128) NOT NULL,
	priority INT NOT NULL DEFAULT 0,
	properties VARCHAR(1024),
	payload LONGBLOB,
	created_on DATETIME(3),
	KEY (qname, priority, id)
);

-- The user store (USR) that imi.usr.users.UserConnector stands in for: keyword and USSD sessions
-- (stores valrivik, ussd) and subscriber profiles (store mnp).
CREATE TABLE usr_store (
	store VARCHAR(64) NOT NULL,
	user_id VARCHAR(128) NOT NULL,
	value TEXT,
	updated_on DATETIME(3),
	PRIMARY KEY (store, user_id)
);

-- Message queues in tables (mq.enable.* = 0): one table for all push queues and
-- one for all pull queues, the queue's name in qname (an ESME's push_queue or pull_queue, a
-- router source queue). A poller claims rows by stamping flag and start_time, then reads them.
CREATE TABLE push_queue (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	qname VARCHAR(64) NOT NULL,
	esme_id INT NOT NULL DEFAULT -1,
	service_id VARCHAR(64),
	trans_id VARCHAR(64),
	origin VARCHAR(32),
	destination VARCHAR(32),
	msg_type TINYINT NOT NULL DEFAULT 0,
	msg TEXT NOT NULL,
	dton TINYINT NOT NULL DEFAULT 0,
	dnpi TINYINT NOT NULL DEFAULT 0,
	ston TINYINT NOT NULL DEFAULT 0,
	snpi TINYINT NOT NULL DEFAULT 0,
	dcs INT NOT NULL DEFAULT 0,
	extra_params TEXT,
	datetime DATETIME(3),
	retry_count INT NOT NULL DEFAULT 0,
	validity BIGINT NOT NULL DEFAULT -1,
	sr TINYINT NOT NULL DEFAULT 0,
	priority INT NOT NULL DEFAULT 0,
	flag BIGINT NOT NULL DEFAULT 0,
	start_time DATETIME(3) NULL,
	KEY (qname, flag, priority)
);

CREATE TABLE pull_queue LIKE push_queue;

-- Retry queues: rows whose retry_time has come go back to the queue named by qname.
CREATE TABLE retry_pullq LIKE push_queue;
ALTER TABLE retry_pullq ADD COLUMN retry_time DATETIME(3) NULL;
CREATE TABLE retry_pushq LIKE push_queue;

-- ESMEs: the SMS centres the gateway binds to (esme_status 0 stopped, 1 started, 2 disconnected,
-- 10 stop pending, 11 start pending, 100 disabled). Every write stamps updated_on, which the
-- programs poll to reload. routername lists the applications the ESME is a route of.
CREATE TABLE valrivik_esme (
	esme_id INT NOT NULL PRIMARY KEY,
	operator_id INT NOT NULL DEFAULT 0,
	smsc_name VARCHAR(64),
	smsc_protocol VARCHAR(16),
	short_code VARCHAR(32),
	bind_type TINYINT NOT NULL DEFAULT 9,
	bind_ip VARCHAR(64),
	win_factor INT NOT NULL DEFAULT 1,
	min_sc_len INT NOT NULL DEFAULT 4,
	min_msisdn_len INT NOT NULL DEFAULT 10,
	isd_code VARCHAR(8),
	esme_flag INT NOT NULL DEFAULT 0,
	service_id VARCHAR(32),
	esme_type INT NOT NULL DEFAULT 0,
	push_queue_size INT NOT NULL DEFAULT 1000,
	push_queue VARCHAR(64),
	pull_queue VARCHAR(64),
	routername VARCHAR(255) NOT NULL DEFAULT '',
	unresol_msg VARCHAR(500),
	esme_handler VARCHAR(255),
	channeltype TINYINT NOT NULL DEFAULT 1,
	esme_xid VARCHAR(255),
	esme_status INT NOT NULL DEFAULT 0,
	configured_on DATETIME(3) NULL,
	updated_on DATETIME(3) NULL,
	instance_id INT NOT NULL DEFAULT 0,
	cur_instance INT NOT NULL DEFAULT 0,
	session_flag INT NOT NULL DEFAULT 0,
	no_of_sessions INT NOT NULL DEFAULT 0,
	KEY (updated_on)
);

-- Protocol details of an ESME, one table per protocol.
CREATE TABLE valrivik_smpp_esme (
	esme_id INT NOT NULL PRIMARY KEY,
	VERSION VARCHAR(16),
	SERVER_IP VARCHAR(64),
	SERVER_PORT INT NOT NULL DEFAULT 0,
	SYSTEM_ID VARCHAR(32),
	PASSWORD VARCHAR(64),
	SYSTEM_TYPE VARCHAR(32),
	ADDRESS_RANGE VARCHAR(64),
	ALIVE_RES_INTERVAL INT NOT NULL DEFAULT 0,
	REBIND_DELAY INT NOT NULL DEFAULT 0,
	EXTRAPARAM TEXT,
	TON INT NOT NULL DEFAULT 0,
	DTON INT NOT NULL DEFAULT 0,
	STON INT NOT NULL DEFAULT 0,
	NPI INT NOT NULL DEFAULT 0,
	DNPI INT NOT NULL DEFAULT 0,
	SNPI INT NOT NULL DEFAULT 0
);

CREATE TABLE valrivik_http_esme (
	esme_id INT NOT NULL PRIMARY KEY,
	USER_NAME VARCHAR(64),
	PASSWORD VARCHAR(64),
	MO_URL VARCHAR(1024),
	MT_URL VARCHAR(1024),
	EXTRAPARAM TEXT
);

CREATE TABLE valrivik_cimd_esme (
	esme_id INT NOT NULL PRIMARY KEY,
	VERSION VARCHAR(16),
	SERVER_IP VARCHAR(64),
	SERVER_PORT INT NOT NULL DEFAULT 0,
	USER_NAME VARCHAR(64),
	PASSWORD VARCHAR(64),
	EXTRAPARAM TEXT,
	ALIVE_RES_INTERVAL INT NOT NULL DEFAULT 0,
	REBIND_DELAY INT NOT NULL DEFAULT 0
);

CREATE TABLE valrivik_uap_esme (
	esme_id INT NOT NULL PRIMARY KEY,
	VERSION VARCHAR(16),
	SERVER_IP VARCHAR(64),
	SERVER_PORT INT NOT NULL DEFAULT 0,
	ACCOUNT_NAME VARCHAR(64),
	PASSWORD VARCHAR(64),
	SYSTEM_TYPE VARCHAR(32),
	EXTRAPARAM TEXT,
	ALIVE_RES_INTERVAL INT NOT NULL DEFAULT 0,
	REBIND_DELAY INT NOT NULL DEFAULT 0
);

CREATE TABLE valrivik_ucp_esme (
	esme_id INT NOT NULL PRIMARY KEY,
	version VARCHAR(16),
	server_ip VARCHAR(64),
	server_port INT NOT NULL DEFAULT 0,
	oadc VARCHAR(32),
	password VARCHAR(64),
	opid VARCHAR(16),
	alive_res_interval INT NOT NULL DEFAULT 0,
	rebind_delay INT NOT NULL DEFAULT 0,
	extraparam TEXT,
	oton INT NOT NULL DEFAULT 0,
	lton INT NOT NULL DEFAULT 0,
	onpi INT NOT NULL DEFAULT 0,
	lnpi INT NOT NULL DEFAULT 0,
	address_range VARCHAR(64)
);

-- Bind sessions of a socket ESME (session_status as esme_status).
CREATE TABLE valrivik_esme_sessions (
	esme_id INT NOT NULL,
	session_id INT NOT NULL,
	protocol VARCHAR(16),
	session_status INT NOT NULL DEFAULT 0,
	created_on DATETIME(3) NULL,
	updated_on DATETIME(3) NULL,
	extraparam TEXT,
	instance_id INT NOT NULL DEFAULT 0,
	cur_instance INT NOT NULL DEFAULT 0,
	bind_type TINYINT NOT NULL DEFAULT 9,
	server_ip VARCHAR(64),
	server_port INT NOT NULL DEFAULT 0,
	system_id VARCHAR(32),
	password VARCHAR(64),
	system_type VARCHAR(32),
	address_range VARCHAR(64),
	PRIMARY KEY (esme_id, session_id)
);

-- Live counters of each bound session, written by the ESME binders; the live view shows every
-- started ESME with these counters where there are any.
CREATE TABLE valrivik_esme_live (
	esme_id INT NOT NULL,
	session_id INT NOT NULL DEFAULT 0,
	instance INT NOT NULL DEFAULT 0,
	status INT NOT NULL DEFAULT 0,
	short_code VARCHAR(32),
	bind_mode INT NOT NULL DEFAULT 0,
	inq BIGINT NOT NULL DEFAULT 0,
	outq BIGINT NOT NULL DEFAULT 0,
	mo BIGINT NOT NULL DEFAULT 0,
	mt BIGINT NOT NULL DEFAULT 0,
	last_mo DATETIME(3) NULL,
	last_mt DATETIME(3) NULL,
	max_reached TINYINT NOT NULL DEFAULT 0,
	up_time VARCHAR(32),
	start_time DATETIME(3) NULL,
	disconnects INT NOT NULL DEFAULT 0,
	updated_on DATETIME(3) NULL,
	PRIMARY KEY (esme_id, session_id, instance)
);

-- ESME handler classes (plug-ins implementing IESMEHandler or IESMEHandlerV2).
CREATE TABLE valrivik_esme_handlers (
	class VARCHAR(255) NOT NULL PRIMARY KEY,
	description VARCHAR(255),
	datetime DATETIME(3) NULL
);

-- Operators (mcc, mnc: mobile country and network codes).
CREATE TABLE master_operators (
	operator_id INT NOT NULL PRIMARY KEY,
	operator_name VARCHAR(64) NOT NULL UNIQUE,
	mcc VARCHAR(4),
	mnc VARCHAR(4),
	updated_on DATETIME(3) NULL,
	KEY (updated_on)
);

-- Queues by name: qtype 1 is an outbound push queue (the MT monitors start a push thread only
-- for these); handler and connector name the queue's handler class and connector.
CREATE TABLE queue_list (
	qname VARCHAR(64) NOT NULL PRIMARY KEY,
	qtype INT NOT NULL DEFAULT 0,
	handler VARCHAR(255),
	connector VARCHAR(64),
	description VARCHAR(255)
);

-- MO routing: keywords on a channel, operator and short code, routed to a service's application
-- (status 1 active, 2 testing, 3 stopped; session_flag 1 keeps a keyword session of
-- session_value seconds; expiry_flag 1 stops routing after expiry_date); "*" is the default.
CREATE TABLE router_keywords (
	channel TINYINT NOT NULL,
	operator_id INT NOT NULL,
	shortcode VARCHAR(32) NOT NULL,
	keyword VARCHAR(160) NOT NULL,
	service_id INT NOT NULL DEFAULT -1,
	app_id INT NOT NULL DEFAULT -1,
	keyword_status INT NOT NULL DEFAULT 1,
	session_flag INT NOT NULL DEFAULT 0,
	session_flag_reset INT NOT NULL DEFAULT 0,
	session_value INT NOT NULL DEFAULT 1800,
	expiry_flag INT NOT NULL DEFAULT 0,
	expiry_date VARCHAR(32) NOT NULL DEFAULT '0000-00-00 00:00:00',
	created_on DATETIME(3) NULL,
	updated_on DATETIME(3) NULL,
	PRIMARY KEY (channel, operator_id, shortcode, keyword),
	KEY (service_id)
);

CREATE TABLE router_keyword_alias (
	channel TINYINT NOT NULL,
	operator_id INT NOT NULL,
	shortcode VARCHAR(32) NOT NULL,
	keyword VARCHAR(160) NOT NULL,
	alias VARCHAR(160) NOT NULL,
	created_on DATETIME(3) NULL,
	updated_on DATETIME(3) NULL,
	PRIMARY KEY (channel, operator_id, shortcode, keyword, alias)
);

-- A service's MO router (noofwords: words of a message that make its command) and the
-- routing table of operator and short code to service.
CREATE TABLE routers (
	service_id VARCHAR(32) NOT NULL PRIMARY KEY,
	route_type INT NOT NULL DEFAULT 0,
	route_value VARCHAR(255),
	noofwords INT NOT NULL DEFAULT 0,
	created_on DATETIME(3) NULL
);

CREATE TABLE routing_table (
	operator_id VARCHAR(16) NOT NULL,
	shortcode VARCHAR(32) NOT NULL,
	service_id VARCHAR(32),
	created_on DATETIME(3) NULL,
	PRIMARY KEY (operator_id, shortcode)
);

-- Applications and services (messaging.app stand-ins): an application of a service on a channel
-- (app_type 1 answers with the text in mo_url, 3 puts MO into dest_queue, others send MO to mo_url;
-- app_status 1 active, 0 inactive), application handler classes; a service (status 1 live, 2 test
-- with its MSISDN whitelist, 3 inactive), its handler classes and MT sender ids per channel;
-- delivery-receipt notification subscriptions (status 1 active).
CREATE TABLE valrivik_application (
	app_id INT AUTO_INCREMENT PRIMARY KEY,
	app_name VARCHAR(128),
	service_id INT NOT NULL DEFAULT 0,
	channel TINYINT NOT NULL DEFAULT 1,
	app_type TINYINT NOT NULL DEFAULT 0,
	mo_url VARCHAR(1024),
	notify_url VARCHAR(1024),
	notify_flag TINYINT NOT NULL DEFAULT 0,
	timeout INT NOT NULL DEFAULT 0,
	retries INT NOT NULL DEFAULT 0,
	extra_params TEXT,
	app_handler VARCHAR(255),
	app_queue VARCHAR(64),
	dest_queue VARCHAR(64),
	uname VARCHAR(64),
	password VARCHAR(64),
	app_status TINYINT NOT NULL DEFAULT 1,
	updated_on DATETIME(3),
	KEY (service_id, channel),
	KEY (uname, password)
);

CREATE TABLE valrivik_services (
	service_id INT AUTO_INCREMENT PRIMARY KEY,
	service_name VARCHAR(128) NOT NULL UNIQUE,
	service_key VARCHAR(64),
	service_handler VARCHAR(255),
	status INT NOT NULL DEFAULT 1,
	whitelist TEXT,
	ip_list TEXT,
	ip_validation TINYINT NOT NULL DEFAULT 0,
	charge_url VARCHAR(1024),
	updated_on DATETIME(3)
);

CREATE TABLE valrivik_application_handlers (
	class VARCHAR(255) PRIMARY KEY,
	description VARCHAR(255),
	channel TINYINT NOT NULL DEFAULT 1,
	datetime DATETIME
);

CREATE TABLE valrivik_service_handlers (
	class VARCHAR(255) PRIMARY KEY,
	description VARCHAR(255),
	datetime DATETIME
);

CREATE TABLE valrivik_service_senders (
	service_id INT NOT NULL,
	channel TINYINT NOT NULL,
	sender_ids TEXT,
	updated_on DATETIME(3),
	PRIMARY KEY (service_id, channel)
);

CREATE TABLE notification_delivery (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	correlator VARCHAR(128) NOT NULL,
	service VARCHAR(64) NOT NULL,
	channel TINYINT NOT NULL,
	endpoint VARCHAR(1024),
	interface_name VARCHAR(64),
	status TINYINT NOT NULL DEFAULT 1,
	created_on DATETIME(3),
	updated_on DATETIME(3),
	KEY (correlator, service)
);

-- MO route log: one row per MO message routed or cancelled (status 0 routed, 1 failed).
CREATE TABLE msg_route (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	esme_id INT,
	service_id VARCHAR(64),
	trans_id VARCHAR(64),
	origin VARCHAR(32),
	destination VARCHAR(32),
	dcs INT,
	msg TEXT,
	datetime DATETIME(3) NULL,
	command VARCHAR(255),
	keyword VARCHAR(160),
	app_id VARCHAR(16),
	extra_params TEXT,
	status INT,
	KEY (trans_id)
);

-- Parts of concatenated MO messages waiting to be joined by MultipartMOMonitor ("UDH,UD" in msg).
CREATE TABLE multipart_queue LIKE pull_queue;
ALTER TABLE multipart_queue DROP COLUMN qname;

-- The instance of a component that is active (MultipartMOMonitor: one instance works, others wait).
CREATE TABLE component_instance (
	component VARCHAR(64) NOT NULL PRIMARY KEY,
	instance VARCHAR(64) NOT NULL DEFAULT '',
	status TINYINT NOT NULL DEFAULT 0,
	updated_on DATETIME(3) NULL
);
INSERT INTO component_instance (component) VALUES ('multipartmo');

-- MT push, delivery reports, MT routing, schedule and retry. SMSMTRouter routes the messages of
-- the application queues: the queue_list rows of qtype 2 (select.ftp.appq).
-- Delivery reports of MT messages (report S sent, C cancelled, F failed): the SQL the push
-- threads put on the deliver queue (DELIVER_QUEUE) inserts here.
CREATE TABLE deliver_report (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	esme_id INT,
	session_id INT,
	trans_id VARCHAR(64),
	msg_id VARCHAR(1024),
	origin VARCHAR(32),
	destination VARCHAR(32),
	actual_msg TEXT,
	dcs INT,
	report CHAR(1),
	report_date DATETIME(3) NULL,
	submit_date DATETIME(3) NULL,
	r_esmeid INT,
	appid INT,
	corelation_id VARCHAR(128),
	service_id VARCHAR(64),
	requested TINYINT,
	extraparams TEXT,
	dlvr_referenceid VARCHAR(1024),
	err_code INT,
	status_code INT,
	err_msg VARCHAR(255) NOT NULL DEFAULT '',
	KEY (trans_id)
);

-- Route log of USSD messages (status 0 delivered, 1 failed).
CREATE TABLE ussd_msg_route (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	esme_id INT,
	service_id VARCHAR(64),
	trans_id VARCHAR(64),
	origin VARCHAR(32),
	destination VARCHAR(32),
	dcs INT,
	datetime DATETIME(3) NULL,
	app_id VARCHAR(16),
	session_no VARCHAR(64),
	operation VARCHAR(16),
	msg TEXT,
	extra_params TEXT,
	status TINYINT
);

-- Scheduled MT messages (queue name mt.schedule.queue in qname); a row whose schedule_time has
-- come is claimed once and put into the queue named by x_qname in its extra_params.
CREATE TABLE schedule_queue LIKE push_queue;
ALTER TABLE schedule_queue ADD COLUMN schedule_time DATETIME(3) NULL, ADD COLUMN ack_id VARCHAR(64);

-- MT routes of applications: route_type 1 a fixed ESME (esme_id), 2 by operator (one row per
-- operator name in fragment, matched against the MNP store; the row with an empty fragment
-- gives the route type), 3 the plugin queue (plugin_queue).
CREATE TABLE mt_routing (
	app_id INT NOT NULL,
	fragment VARCHAR(64) NOT NULL DEFAULT '',
	route_type TINYINT NOT NULL DEFAULT 1,
	esme_id INT NOT NULL DEFAULT -1,
	plugin_queue VARCHAR(64),
	updated_on DATETIME(3) NULL,
	PRIMARY KEY (app_id, fragment)
);

-- Campaign status code reported for an operator's error code (x_statusid of a cancelled MT).
CREATE TABLE camp2_statuscode (
	operator_id INT NOT NULL,
	err_code INT NOT NULL,
	status_code INT NOT NULL,
	PRIMARY KEY (operator_id, err_code)
);

-- Routing admin: short codes (type 2 a USSD service code; isdedicate 1 dedicated; status 0 free,
-- 1 has keywords, 2 dedicated and taken), keyword SMS/MMS notifications (status 1 active),
-- service mapping to queues, JBPM routing, rule handlers and their processes, USSD routing,
-- received SMS of a service (flag/picked_on stamp the rows one request takes).
CREATE TABLE master_shortcodes (
	channel TINYINT NOT NULL,
	operator_id INT NOT NULL,
	shortcode VARCHAR(32) NOT NULL,
	type INT NOT NULL DEFAULT 1,
	isdedicate TINYINT NOT NULL DEFAULT 0,
	status INT NOT NULL DEFAULT 0,
	created_on DATETIME(3) NULL,
	updated_on DATETIME(3) NULL,
	PRIMARY KEY (channel, operator_id, shortcode)
);

CREATE TABLE notification_parlayx (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	correlator VARCHAR(128) NOT NULL,
	interface_name VARCHAR(64),
	endpoint VARCHAR(1024),
	channel TINYINT NOT NULL,
	shortcode VARCHAR(255),
	keyword VARCHAR(160),
	service VARCHAR(64) NOT NULL,
	status TINYINT NOT NULL DEFAULT 1,
	created_on DATETIME(3) NULL,
	updated_on DATETIME(3) NULL,
	KEY (correlator, service)
);

CREATE TABLE service_mapping (
	servicekey VARCHAR(32) NOT NULL,
	channel TINYINT NOT NULL,
	qname VARCHAR(64),
	updated_on DATETIME(3) NULL,
	PRIMARY KEY (servicekey, channel)
);

CREATE TABLE jbpm_routing (
	service VARCHAR(64),
	channel TINYINT NOT NULL DEFAULT 1,
	status INT NOT NULL DEFAULT 0,
	short_code VARCHAR(32) NOT NULL,
	keyword VARCHAR(160) NOT NULL,
	handler_name VARCHAR(255),
	extraparam TEXT,
	process_id VARCHAR(128),
	updated_on DATETIME(3) NULL,
	PRIMARY KEY (short_code, keyword)
);

CREATE TABLE see_handler (
	handler_name VARCHAR(255) NOT NULL PRIMARY KEY,
	location VARCHAR(512),
	updated_on DATETIME(3) NULL
);

CREATE TABLE rules_process (
	pid INT AUTO_INCREMENT PRIMARY KEY,
	handler_name VARCHAR(255) NOT NULL,
	process_id VARCHAR(128),
	process_name VARCHAR(128),
	process_package VARCHAR(255),
	process_type VARCHAR(64),
	process_version VARCHAR(32),
	created_on DATETIME(3) NULL,
	KEY (handler_name)
);

CREATE TABLE ussd_routing (
	operator_id VARCHAR(16) NOT NULL,
	serviceCode VARCHAR(32) NOT NULL,
	app_id VARCHAR(16),
	created_on DATETIME(3) NULL,
	updated_on DATETIME(3) NULL,
	PRIMARY KEY (operator_id, serviceCode)
);

CREATE TABLE received_sms (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	service_id VARCHAR(64) NOT NULL,
	oa VARCHAR(32),
	da VARCHAR(32),
	msg TEXT NOT NULL,
	datetime DATETIME(3),
	flag BIGINT NOT NULL DEFAULT 0,
	picked_on DATETIME(3) NULL,
	KEY (service_id, flag)
);

-- Platform admin: SMPP server instances (status: the state asked for, 1 started, 0 stopped) and
-- the ESME accounts on them (account_type 1 ESME, 2 CC); FTP accounts; the status codes of Camp3
-- campaigns (as camp2_statuscode); call flows; console users (status 1 active, 0 blocked;
-- pwd_state set through update.usermanager.password), their access rights, roles with the
-- permission on each action of a screen, and the password policy (one row, policy_id 1).
CREATE TABLE smpp_servers (
	server_id VARCHAR(32) NOT NULL,
	instance_id VARCHAR(32) NOT NULL,
	server_name VARCHAR(64),
	server_ip VARCHAR(64),
	server_port INT NOT NULL DEFAULT 0,
	status TINYINT NOT NULL DEFAULT 0,
	updated_on DATETIME(3),
	PRIMARY KEY (server_id, instance_id)
);

CREATE TABLE smpp_accounts (
	esme_id VARCHAR(32) NOT NULL,
	server_id VARCHAR(32) NOT NULL,
	system_id VARCHAR(32),
	password VARCHAR(64),
	service_id VARCHAR(32),
	in_queue VARCHAR(64),
	report_queue VARCHAR(64),
	account_type TINYINT NOT NULL DEFAULT 1,
	status TINYINT NOT NULL DEFAULT 1,
	updated_on DATETIME(3),
	PRIMARY KEY (esme_id, server_id)
);

CREATE TABLE ftp_accounts (
	ftp_id INT AUTO_INCREMENT PRIMARY KEY,
	host VARCHAR(255),
	port INT NOT NULL DEFAULT 21,
	user_name VARCHAR(64),
	password VARCHAR(64),
	directory VARCHAR(512),
	qname VARCHAR(64),
	status TINYINT NOT NULL DEFAULT 1,
	updated_on DATETIME(3)
);

CREATE TABLE camp3_statuscode LIKE camp2_statuscode;

CREATE TABLE callflow (
	flow_id INT AUTO_INCREMENT PRIMARY KEY,
	service_id VARCHAR(32),
	flow_name VARCHAR(128),
	channel TINYINT NOT NULL DEFAULT 1,
	flow_data TEXT,
	updated_on DATETIME(3),
	KEY (service_id)
);

CREATE TABLE usrmgmt_users (
	user_id VARCHAR(64) PRIMARY KEY,
	password VARCHAR(128),
	user_name VARCHAR(128),
	email VARCHAR(128),
	role_id VARCHAR(64),
	status TINYINT NOT NULL DEFAULT 1,
	failures INT NOT NULL DEFAULT 0,
	last_login DATETIME(3) NULL,
	pwd_state TINYINT NOT NULL DEFAULT 0,
	pwd_changed_on DATETIME(3) NULL,
	updated_on DATETIME(3)
);

CREATE TABLE usrmgmt_user_access (
	user_id VARCHAR(64) PRIMARY KEY,
	operators VARCHAR(1024),
	services VARCHAR(1024),
	updated_on DATETIME(3)
);

CREATE TABLE usrmgmt_roles (
	role_id VARCHAR(64) PRIMARY KEY,
	role_name VARCHAR(128),
	updated_on DATETIME(3)
);

CREATE TABLE usrmgmt_role_access (
	role_id VARCHAR(64) NOT NULL,
	screen VARCHAR(64) NOT NULL,
	action VARCHAR(64) NOT NULL,
	permission VARCHAR(16),
	PRIMARY KEY (role_id, screen, action)
);

CREATE TABLE usrmgmt_pwd_policy (
	policy_id TINYINT PRIMARY KEY,
	min_length INT NOT NULL DEFAULT 0,
	min_digits INT NOT NULL DEFAULT 0,
	min_special INT NOT NULL DEFAULT 0,
	expiry_days INT NOT NULL DEFAULT 0,
	max_failures INT NOT NULL DEFAULT 0,
	updated_on DATETIME(3)
);
