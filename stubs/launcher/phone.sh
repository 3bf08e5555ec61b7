#!/bin/sh
# Stand-in for the phone: builds the app, then starts it under Robolectric with the stand-in
# server and reads one command a line from standard input (see launcher/PhoneSession.java).
# The build runs with no standard input, so the commands reach the phone.
set -e
cd "$(dirname "$0")/../.."
mvn -q test-compile < /dev/null >&2
exec mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=launcher.Phone \
    -Drobolectric.usePreinstrumentedJars=false "$@"
