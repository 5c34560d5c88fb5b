#!/usr/bin/env bash
# Starts the app as Android's launcher does, under Robolectric: prints the screen, writes target/start.png.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/prepare.sh
mvn -B -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
