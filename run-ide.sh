#!/bin/bash
# Starts the Eclipse IDE that `mvn clean verify` materializes, with the iDigi Connector for MQX
# plug-ins installed. Usage: ./run-ide.sh [WORKSPACE] [Eclipse arguments, e.g. -pluginCustomization FILE]
# Where there is no display, it starts Xvfb on :77 (see a screenshot with `DISPLAY=:77 import -window root shot.png`).
set -eu
cd "$(dirname "$0")"
ARCH=$(uname -m); [ "$ARCH" = arm64 ] && ARCH=aarch64
IDE=$PWD/product/target/products/com.pelviza.iconnect.ide/linux/gtk/$ARCH
WORKSPACE=${1:-$PWD/target/workspace}; [ $# -gt 0 ] && shift
if [ -z "${DISPLAY:-}" ]; then
  Xvfb :77 -screen 0 1600x1000x24 -nolisten tcp & XVFB=$!
  trap 'kill $XVFB' EXIT
  export DISPLAY=:77; sleep 2
fi
java -Xmx1g -jar "$IDE"/plugins/org.eclipse.equinox.launcher_*.jar -data "$WORKSPACE" -consolelog "$@"
