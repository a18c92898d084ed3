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
