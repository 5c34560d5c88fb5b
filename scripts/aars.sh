#!/usr/bin/env bash
# Unpacks the AARs the build uses into target/aar (Maven puts no AAR on a class path).
set -euo pipefail
cd "$(dirname "$0")/.."
for a in com.android.support:support-v4:22.2.0 com.astuetz:pagerslidingtabstrip:1.0.1 androidx.test:monitor:1.8.0; do
    name=$(echo "$a" | cut -d: -f2)
    [ -f "target/aar/$name/classes.jar" ] && continue
    mvn -q -B dependency:copy -Dartifact="$a:aar" -Dmdep.stripVersion=true -DoutputDirectory=target/aar
    unzip -qo "target/aar/$name.aar" -d "target/aar/$name"
done
