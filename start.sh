#!/bin/bash
# Starts the program: the stand-in server as a process, then the app under Robolectric, which
# follows the app's own intents and saves a PNG of each screen under target/screens/.
set -e
cd "$(dirname "$0")"
PORT=${PORT:-8080}
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" stubserver.ShowServer "$PORT" &
SERVER=$!
trap 'kill $SERVER' EXIT
sleep 1
mvn -B -q surefire:test -Dtest=StartProgram -Dapi.base.url="http://localhost:$PORT" -Dapp.channel="${CHANNEL:-official}"
