#!/usr/bin/env bash
# The generator example: builds the project, then GenerateDemo makes table TB_GEN_DEMO in the
# database of example/generator/jdbc.properties and generates its component into target/generator-demo.
set -euo pipefail
cd "$(dirname "$0")/../.."
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/generator-demo.classpath
java -cp "example/generator:target/classes:$(cat target/generator-demo.classpath)" example/generator/GenerateDemo.java
