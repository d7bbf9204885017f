#!/usr/bin/env bash
# Starts WelmeNex as a server owner would: the tracker site stand-in in the background and the
# server stand-in in the foreground, in server/. The site ends when the server stops.
set -eu
cd "$(dirname "$0")/.."
port=${WELMENEX_SITE_PORT:-8765}
secret=${WELMENEX_SECRET:-letmein}
if [ ! -f WelmeNex/target/WelmeNex.jar ] || [ ! -f stubs/target/stubs.jar ]; then
  mvn -B -q -DskipTests package
fi
mkdir -p server/plugins
cp WelmeNex/target/WelmeNex.jar server/plugins/
java -cp stubs/target/stubs.jar standin.TrackerSite "$port" "$secret" &
site=$!
trap 'kill $site 2>/dev/null' EXIT
sleep 1
cd server
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" -jar ../stubs/target/stubs.jar
