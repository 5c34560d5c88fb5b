#!/usr/bin/env bash
# Installs what the build needs (Debian's aapt and framework-res), starts PostgreSQL and the Parse
# Server, and unpacks the AARs into target/aar (Maven puts no AAR on a class path).
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi
bash server/start.sh
for a in com.android.support:support-v4:22.2.0 com.astuetz:pagerslidingtabstrip:1.0.1 androidx.test:monitor:1.8.0; do
    name=$(echo "$a" | cut -d: -f2)
    [ -f "target/aar/$name/classes.jar" ] && continue
    mvn -q -B dependency:copy -Dartifact="$a:aar" -Dmdep.stripVersion=true -DoutputDirectory=target/aar
    unzip -qo "target/aar/$name.aar" -d "target/aar/$name"
done
