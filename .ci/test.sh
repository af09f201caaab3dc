#!/usr/bin/env bash
# Installs what the build needs, points the app's host names at this machine, builds and tests.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res >/dev/null
fi
grep -v '^#' stubs/hosts | while read -r ip host; do
    grep -qE "[[:space:]]$host([[:space:]]|\$)" /etc/hosts || echo "$ip $host" >> /etc/hosts
done
mvn -B test "$@"
