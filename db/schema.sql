-- MariaDB schema of the gateway. The settings' config, queues and logs URLs all point at one
-- database holding these tables. Dates are DATETIME(3) because the code binds them as text,
-- sometimes with milliseconds.

-- Settings: rows of the active config set override the properties file (select.configmanager.active).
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

-- The queue of queue.manager.QManager (mq.enable.* = 1): one row per message.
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

-- Message queues in tables (mq.enable.* = 0, the default): one table for all push queues and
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
