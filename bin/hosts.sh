#!/usr/bin/env bash
# Installs (when absent) and starts the hosts the program needs on this machine:
# MariaDB with database `fenrito` and user fenrito/fenrito, Redis on localhost:6379, and the stand-ins of stubs/
# It first installs the ES client with relocated Lucene that the build depends on (build/es-client).
set -e
cd "$(dirname "$0")/.."
[ -f "$HOME/.m2/repository/com/fenrito/thirdparty/es-rest-client-lucene-relocated/6.8.23/es-rest-client-lucene-relocated-6.8.23.jar" ] \
  || mvn -B -q -f build/es-client/pom.xml install
need=""
command -v mariadbd >/dev/null 2>&1 || command -v mysqld >/dev/null 2>&1 || need="$need mariadb-server"
command -v redis-server >/dev/null 2>&1 || need="$need redis-server"
# the document centre's online preview converts through JODConverter against a headless office
command -v soffice >/dev/null 2>&1 || need="$need libreoffice-writer-nogui"
if [ -n "$need" ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $need >/dev/null
fi
# the code names tables in upper and lower case alike; its writes assume a lenient SQL mode
cat > /etc/mysql/mariadb.conf.d/99-fenrito.cnf <<'CNF'
[mysqld]
lower_case_table_names = 1
sql_mode = NO_ENGINE_SUBSTITUTION
bind-address = 127.0.0.1
CNF
if ! mysqladmin ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  (mysqld_safe >/dev/null 2>&1 &)
  for i in $(seq 1 60); do mysqladmin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mysql -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS fenrito DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'fenrito'@'localhost' IDENTIFIED BY 'fenrito';
CREATE USER IF NOT EXISTS 'fenrito'@'127.0.0.1' IDENTIFIED BY 'fenrito';
GRANT ALL PRIVILEGES ON *.* TO 'fenrito'@'localhost';
GRANT ALL PRIVILEGES ON *.* TO 'fenrito'@'127.0.0.1';
FLUSH PRIVILEGES;
SQL
if ! redis-cli -h localhost ping >/dev/null 2>&1; then
  redis-server --bind 127.0.0.1 --port 6379 --dir /tmp --daemonize yes >/dev/null
  for i in $(seq 1 30); do redis-cli -h localhost ping >/dev/null 2>&1 && break; sleep 1; done
fi
# stand-ins of stubs/: Elasticsearch 6 (localhost:9200), the CAS server (localhost:9300) and MongoDB (localhost:27017)
up() { (exec 3<>/dev/tcp/127.0.0.1/$1) 2>/dev/null; }
mkdir -p target
up 9200 || (nohup java stubs/elasticsearch/EsStub.java 9200 > target/es-stub.log 2>&1 &)
up 9300 || (nohup java stubs/cas/CasStub.java 9300 > target/cas-stub.log 2>&1 &)
up 27017 || (nohup mvn -B -q -f stubs/mongo/pom.xml compile exec:java > target/mongo-stub.log 2>&1 &)
for i in $(seq 1 120); do up 9200 && up 9300 && up 27017 && break; sleep 1; done
# SMTP stand-in (GreenMail): SMTPS 465 (MailSender), SMTP 3025, POP3 3110, IMAP 3143; writes the trust store that
# .mvn/jvm.config and surefire's argLine name (JDK CA certificates + GreenMail's self-signed certificate)
up 465 || (nohup mvn -B -q -f stubs/greenmail/pom.xml compile exec:java > target/greenmail-stub.log 2>&1 &)
for i in $(seq 1 120); do up 465 && [ -f stubs/greenmail/target/greenmail-truststore.p12 ] && break; sleep 1; done
# headless LibreOffice on the port of the preview settings (WDZX/ZXYL, localhost:8100)
up 8100 || (nohup soffice --headless --invisible --nologo --norestore --nofirststartwizard \
  "--accept=socket,host=127.0.0.1,port=8100;urp;" > target/soffice.log 2>&1 &)
for i in $(seq 1 60); do up 8100 && break; sleep 1; done
