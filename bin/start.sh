#!/usr/bin/env bash
# Starts the hosts (MariaDB, Redis, the stand-ins of stubs/) and then the web application on localhost:8080.
set -e
cd "$(dirname "$0")/.."
bash bin/hosts.sh
export PATH="$PWD/stubs/pdf2swf:$PATH"
exec mvn -B -q -Dmaven.test.skip=true jetty:run
