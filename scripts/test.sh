#!/usr/bin/env bash
# Installs what is missing, starts PostgreSQL and the Parse Server, builds and runs all tests.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/prepare.sh
mvn -B test
