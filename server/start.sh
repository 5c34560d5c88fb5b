#!/bin/bash
# Starts PostgreSQL (with PostGIS) and the Parse Server on 127.0.0.1:1337, installing what is
# missing (Debian bookworm, as root). Harmless when already running.
set -e
cd "$(dirname "$0")"
health=http://127.0.0.1:1337/parse/health
dir=/tmp/sleepambience-parse
pkgs="postgresql-15 postgresql-15-postgis-3 curl"

if ! command -v curl >/dev/null || ! curl -sf $health >/dev/null; then
  missing=$(for p in $pkgs; do dpkg -s $p >/dev/null 2>&1 || echo $p; done)
  if [ -n "$missing" ]; then
    apt-cache policy postgresql-15-postgis-3 | grep -q 'Candidate: [0-9]' || apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y $missing
  fi
  pg_lsclusters -h | grep -q '^15 *main ' || pg_createcluster 15 main
  pg_lsclusters -h | grep -q '^15 *main .* online' || pg_ctlcluster 15 main start
  sql() { PGOPTIONS='-c client_min_messages=warning' runuser -u postgres -- psql -qtA -d "$1" -c "$2"; }
  [ "$(sql postgres "SELECT 1 FROM pg_roles WHERE rolname = 'sleepambience'")" = 1 ] ||
    sql postgres "CREATE ROLE sleepambience LOGIN PASSWORD 'sleepambience'"
  [ "$(sql postgres "SELECT 1 FROM pg_database WHERE datname = 'sleepambience'")" = 1 ] ||
    sql postgres "CREATE DATABASE sleepambience OWNER sleepambience"
  sql sleepambience "CREATE EXTENSION IF NOT EXISTS postgis"
  [ -d node_modules ] || npm ci --no-audit --no-fund
  mkdir -p $dir
  setsid nohup node index.js >>$dir/server.log 2>&1 </dev/null &
  echo $! >$dir/server.pid
  for i in $(seq 60); do
    curl -sf $health >/dev/null && break
    sleep 1
  done
fi
curl -sf $health >/dev/null || { tail -20 $dir/server.log; exit 1; }
