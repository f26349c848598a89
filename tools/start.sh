#!/usr/bin/env bash
# Starts the app under Robolectric against the stand-in server: tools/start.sh [mode [link]]
# Logs in as LOGIN ("email:password", the stand-in's user ana@demo.test by default; LOGIN= stays on
# the login screen), prints the visible text of the screen it reaches and writes target/screen.png.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dapp.mode="${1:-}" -Dapp.link="${2:-}" -Dapp.login="${LOGIN-ana@demo.test:demo123}"
