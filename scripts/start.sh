#!/usr/bin/env bash
# Starts the app under Robolectric as Android does: the launcher activity, or with a link as the
# launch intent's data URI (bash scripts/start.sh 'http://links.example/app/portuguese/40N/1/1').
# Prints the screen it ends on and saves a screenshot to target/start.png.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dstart.uri="${1:-}" \
  -DtrimStackTrace=false -Dsurefire.useFile=false
