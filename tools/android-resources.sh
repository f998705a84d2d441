#!/usr/bin/env bash
# Android build steps Maven cannot do by itself. Run by exec-maven-plugin in
# the generate-sources phase (see pom.xml), after maven-dependency-plugin has
# copied the AAR files to target/aar-files/{main,test}.
#
#   1. unpack every AAR into target/aars/<artifact>-<version>/
#   2. put the classes of each AAR (classes.jar + libs/*.jar) on the class path:
#      compile/runtime AARs -> target/classes, test-only AARs -> target/test-classes
#   3. patch library res/ for Debian's aapt (aapt1), which predates some aapt2 syntax
#   4. run aapt: app R.java + library R.java (--extra-packages) and resources.ap_
#
# Usage: android-resources.sh <project basedir> <project build directory>
set -euo pipefail

BASE=${1:?basedir}
T=${2:?build directory}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_RES=$BASE/src/main/res
APP_ASSETS=$BASE/src/main/assets
APP_JAVA=$BASE/src/main/java
AARS=$T/aars
GEN=$T/generated-sources/r

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$AARS" "$GEN"
mkdir -p "$AARS" "$GEN" "$T/classes" "$T/test-classes"

# 1 + 2: unpack AARs, extract their classes
for aar in "$T"/aar-files/test/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$AARS/$name
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  if [ -e "$T/aar-files/main/$name.aar" ]; then dest=$T/classes; else dest=$T/test-classes; fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
  done
  rm -f "$dest/META-INF/MANIFEST.MF"
done

# AARs of test scope only (androidx.test:monitor, ...): classes yes, resources no
test_only() { [ ! -e "$T/aar-files/main/$(basename "$1").aar" ]; }

# 3: aapt1 compatibility patches on the unpacked library resources
for dir in "$AARS"/*; do
  [ -d "$dir/res" ] || continue
  test_only "$dir" && continue
  # aapt2 shorthand <id name="x"/> -> <item type="id" name="x"/>
  # <attr format=".." name="android:.."/> inside declare-styleable: aapt1 takes it as a redefinition
  find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
  # aapt1 rejects forward references "@id/x" before "@+id/x" in the same layout:
  # declare every id of the library (from its R.txt) up front
  if [ -s "$dir/R.txt" ] && grep -q '^int id ' "$dir/R.txt"; then
    { echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
      awk '$1=="int" && $2=="id" {print "  <item type=\"id\" name=\"" $3 "\"/>"}' "$dir/R.txt"
      echo '</resources>'; } > "$dir/res/values/aapt1-ids.xml"
  fi
done

# 4: aapt. App res/ first (it takes precedence), then every library res/ as an overlay;
#    app assets/ plus the libraries' assets/ (QMUI ships QMUIWebviewBridge.js).
RES_ARGS=(-S "$APP_RES")
EXTRA=()
REFS=$(for jar in "$AARS"/*/classes.jar; do unzip -p "$jar" 2>/dev/null; done \
        | grep -a -o '[A-Za-z0-9_/]*/R\$[a-z]*' | sed 's#/R\$.*##' | tr / . | sort -u)
ASSET_ARGS=()
[ -d "$APP_ASSETS" ] && ASSET_ARGS+=(-A "$APP_ASSETS")
for dir in "$AARS"/*; do
  test_only "$dir" && continue
  [ -d "$dir/res" ] && RES_ARGS+=(-S "$dir/res")
  [ -d "$dir/assets" ] && ASSET_ARGS+=(-A "$dir/assets")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] || continue
  # Generate <pkg>.R only where something uses it: library bytecode or the app's sources.
  if grep -qxF "$pkg" <<<"$REFS" || grep -rqF "$pkg.R" "$APP_JAVA" 2>/dev/null; then
    EXTRA+=("$pkg")
  fi
done
EXTRA_ARG=()
if [ ${#EXTRA[@]} -gt 0 ]; then EXTRA_ARG=(--extra-packages "$(IFS=:; echo "${EXTRA[*]}")"); fi

set -x
aapt package -f -m --no-crunch --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK_RES" \
  "${RES_ARGS[@]}" \
  "${ASSET_ARGS[@]}" \
  -J "$GEN" \
  --output-text-symbols "$T" \
  -F "$T/resources.ap_" \
  "${EXTRA_ARG[@]}"
