#!/usr/bin/env bash
# Builds (if needed) and starts the Dakar MIDlet in MicroEmulator's window, 176x208 screen.
#   ./run.sh [-l LANG] [MicroEmulator options...]     e.g. ./run.sh -l de --rms memory
#   MIDLET_LANGUAGE=de ./run.sh    sets the app property MIDlet-Language (same as -l)
#   MIDLET_LOCALE=de ./run.sh      sets microedition.locale (MicroEmulator reports the JVM language)
# With no DISPLAY it starts Xvfb on :99 and stops it on exit.
set -e
cd "$(dirname "$0")"

language="${MIDLET_LANGUAGE:-}"
if [ "$1" = "-l" ]; then language="$2"; shift 2; fi

jar=target/dakar.jar
emu=target/emulator/microemulator-2.0.4.jar
if [ ! -f "$jar" ] || [ ! -f "$emu" ] || [ -n "$(find pom.xml src stubs -newer "$jar" -print -quit 2>/dev/null)" ]; then
  mvn -q -B -DskipTests package
fi

# App properties for MIDlet.getAppProperty: the jar's MIDlet attributes plus MIDlet-Language.
rm -rf target/run && mkdir -p target/run
(cd target/run && jar xf ../dakar.jar META-INF/MANIFEST.MF)
grep -E '^(MIDlet|MicroEdition)-' target/run/META-INF/MANIFEST.MF | tr -d '\r' > target/run/Dakar.jad
if [ -n "$language" ]; then echo "MIDlet-Language: $language" >> target/run/Dakar.jad; fi

if [ -z "$DISPLAY" ]; then
  Xvfb :99 -screen 0 1024x768x24 >/dev/null 2>&1 &
  xvfb=$!
  trap 'kill $xvfb 2>/dev/null' EXIT
  export DISPLAY=:99
  sleep 1
fi

jvm_opts=()
if [ -n "$MIDLET_LOCALE" ]; then jvm_opts+=("-Duser.language=$MIDLET_LOCALE"); fi

java "${jvm_opts[@]}" -cp "$emu:$jar" org.microemu.app.Main \
  --resizableDevice 176 208 --propertiesjad target/run/Dakar.jad "$@" Dakar
