#!/bin/bash
# Installs MariaDB from Debian's packages when it is missing, starts it, creates the gateway's
# user and, when it does not exist yet, the database named in conf/gateway.properties (valrivik),
# loaded from db/schema.sql. The tests make and load their own database with the same user.
set -e
cd "$(dirname "$0")/.."
if ! command -v mariadbd >/dev/null 2>&1 && ! command -v mysqld >/dev/null 2>&1; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
if ! mysqladmin ping >/dev/null 2>&1; then
	service mariadb start
fi
mysql -e "CREATE USER IF NOT EXISTS 'valrivik'@'localhost' IDENTIFIED BY 'valrivik';
	GRANT ALL PRIVILEGES ON \`valrivik%\`.* TO 'valrivik'@'localhost';"
if ! mysql -e "USE valrivik" 2>/dev/null; then
	mysql -e "CREATE DATABASE valrivik CHARACTER SET utf8mb4"
	mysql valrivik < db/schema.sql
fi
