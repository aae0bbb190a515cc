#!/usr/bin/env bash
# Installs what a fresh machine lacks (Debian's aapt and framework-res.apk), then builds the app
# and runs its tests ("test", the default) or starts it under Robolectric ("start").
set -eu
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update -q && apt-get install -y -q aapt android-framework-res
fi
case "${1:-test}" in
    test) mvn -B test ;;
    start) mvn -B -q test -Dtest=AppStartTest -Dsurefire.failIfNoSpecifiedTests=false ;;
    *) echo "usage: $0 [test|start]" >&2; exit 2 ;;
esac
