#!/usr/bin/env bash
# Builds the framework jar, lays the example application out under target/example/dqdp and runs it
# in Tomcat 9 (its own main) on 127.0.0.1:8080 at /dqdp. The application is laid out once and then
# kept, since the platform writes its installs into it (web.xml, dqdpConfig.xml, Spring and Struts
# files); remove target/example to start from example/webapp again. Stop it with Ctrl-C.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/example
app=$out/dqdp
mvn -B -q package -DskipTests
if [ ! -d "$app" ]; then
  mkdir -p "$out"
  cp -r example/webapp "$app"
fi
# the framework jar and its runtime dependencies (the servlet API is Tomcat's)
rm -rf "$app/WEB-INF/lib"
mvn -B -q dependency:copy-dependencies -DincludeScope=runtime -DoutputDirectory="$app/WEB-INF/lib"
cp target/dqdp-1.0.jar "$app/WEB-INF/lib/"
# Tomcat (test scope in pom.xml) and its configuration
rm -rf "$out/tomcat"
mvn -B -q dependency:copy-dependencies -DincludeScope=test \
  -DincludeGroupIds=org.apache.tomcat.embed,org.apache.tomcat,org.eclipse.jdt -DoutputDirectory="$out/tomcat/lib"
cp -r example/tomcat/conf "$out/tomcat/"
exec java -Dcatalina.base="$out/tomcat" -cp "$out/tomcat/lib/*" org.apache.catalina.startup.Tomcat \
  --path /dqdp --war "$app" --await </dev/null
