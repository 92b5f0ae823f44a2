#!/bin/bash
# Starts the stand-in game server on 127.0.0.1:PORT, then the program in Robolectric against it
# (the launcher, a new user's login, one whole round); screenshots land in target/*.png.
# Usage: bash tools/start.sh [PORT] [ROUND_SECONDS]
set -e
cd "$(dirname "$0")/.."
PORT=${1:-8765}
mvn -q -B test-compile
java -cp target/classes gameserver.GameServer "$PORT" "${2:-20}" false &
SERVER=$!
trap 'kill $SERVER' EXIT
sleep 1
mvn -q -B surefire:test -Dtest=LauncherRun -Dserver=http://127.0.0.1:$PORT
