#!/bin/bash
# Unpacks the AARs' classes onto the class path, builds R.java and target/resources.ap_ with Debian's aapt,
# and writes the class-path file through which Robolectric finds the manifest and the resources.
# usage: android-prebuild.sh <basedir>; expects target/aars/main/*.aar and target/aars/test/*.aar
# env RES_ORDER: AAR names (without .aar) in overlay order, dependents before their dependencies
set -euo pipefail
B=$1; T=$B/target
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
S_ARGS=(); PKGS=(); list=()
for n in ${RES_ORDER:-}; do list+=("$T/aars/main/$n.aar"); done
for a in "$T"/aars/main/*.aar; do case " ${RES_ORDER:-} " in *" $(basename "$a" .aar) "*) ;; *) list+=("$a");; esac; done
for a in "${list[@]}"; do
  [ -f "$a" ] || continue
  n=$(basename "$a" .aar); d=$T/aar-x/$n; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes" -x 'META-INF/*'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes" -x 'META-INF/*'; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    S_ARGS+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for a in "$T"/aars/test/*.aar; do
  [ -f "$a" ] || continue
  n=$(basename "$a" .aar); d=$T/aar-x/$n; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/test-classes" -x 'META-INF/*'
done
EXTRA=()
[ ${#PKGS[@]} -gt 0 ] && EXTRA=(--extra-packages "$(IFS=:; echo "${PKGS[*]}")")
RES=(-S "$B/src/main/res")
[ -d "$B/stubs/res" ] && RES+=(-S "$B/stubs/res")
ASSETS=()
[ -d "$B/src/main/assets" ] && ASSETS=(-A "$B/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" "${RES[@]}" "${S_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FW" -J "$T/generated-sources/r" "${EXTRA[@]}" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.allavo
P
