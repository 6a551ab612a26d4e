#!/bin/sh
# Starts the stand-in analytics backend (StandInServer.java) in the foreground after prepare.sh;
# the process id goes to target/stubs/server.pid (stop: kill "$(cat target/stubs/server.pid)").
# Needs root (ports 443 and 80). Extra arguments go to the server (--accounts, --log, --keystore, --storepass).
set -e
here=$(cd "$(dirname "$0")" && pwd)
"$here/prepare.sh"
echo $$ > "$here/../../target/stubs/server.pid"
exec java "$here/StandInServer.java" --storepass "${STOREPASS:-changeit}" "$@"
