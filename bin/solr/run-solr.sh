#!/bin/sh
# Runs the real Solr 4.10.4 web app (Maven Central org.apache.solr:solr:4.10.4:war) on http://localhost:8983/solr
# with the solr-home beside this script, in Jetty (org.eclipse.jetty:jetty-runner). Solr's logging jars go on the
# server classpath, as Solr 4.x expects. Usage: run-solr.sh [data-dir]
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
M2=${M2_REPO:-$HOME/.m2/repository}
for a in org.apache.solr:solr:4.10.4:war org.eclipse.jetty:jetty-runner:9.4.53.v20231009 org.slf4j:slf4j-api:1.7.6 \
         org.slf4j:jcl-over-slf4j:1.7.6 org.slf4j:jul-to-slf4j:1.7.6 org.slf4j:slf4j-log4j12:1.7.6 log4j:log4j:1.2.17; do
  mvn -q dependency:get -Dartifact=$a -Dtransitive=false
done
DATA=${1:-${TMPDIR:-/tmp}/solr-data}
mkdir -p "$DATA"
LIBS=""
for j in org/slf4j/slf4j-api/1.7.6/slf4j-api-1.7.6.jar org/slf4j/jcl-over-slf4j/1.7.6/jcl-over-slf4j-1.7.6.jar \
         org/slf4j/jul-to-slf4j/1.7.6/jul-to-slf4j-1.7.6.jar org/slf4j/slf4j-log4j12/1.7.6/slf4j-log4j12-1.7.6.jar \
         log4j/log4j/1.2.17/log4j-1.2.17.jar; do
  LIBS="$LIBS --jar $M2/$j"
done
exec java -Dsolr.solr.home="$HERE/solr-home" -Dsolr.data.dir="$DATA/collection1" -Dlog4j.configuration="file:$HERE/log4j.properties" \
  -jar "$M2/org/eclipse/jetty/jetty-runner/9.4.53.v20231009/jetty-runner-9.4.53.v20231009.jar" \
  --port 8983 $LIBS --path /solr "$M2/org/apache/solr/solr/4.10.4/solr-4.10.4.war"
