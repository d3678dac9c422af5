#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources. Arg 1: ${project.build.directory}.
# Needs: Debian packages aapt + android-framework-res, and unzip.
set -euo pipefail
BASE="$(cd "$(dirname "$0")" && pwd)"
T="$1"
GEN="$T/android"
FRAMEWORK="${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
rm -rf "$GEN"; mkdir -p "$GEN/r" "$T/classes" "$T/test-classes"

# unzip each .aar copied by maven-dependency-plugin into a folder of the same name
for a in "$T"/aars/*.aar "$T"/test-aars/*.aar; do
  [ -f "$a" ] || continue
  [ -d "${a%.aar}" ] || unzip -qo "$a" -d "${a%.aar}"
done
res_args=(); pkgs=()
for d in "$T"/aars/* "$T"/test-aars/*; do
  [ -d "$d" ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  # every AAR with a non-empty R.txt gets its own R class (its code refers to it)
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")

aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${res_args[@]}" \
  -A "$BASE/src/main/assets" \
  -I "$FRAMEWORK" \
  ${extra:+--extra-packages "$extra"} \
  -J "$GEN/r" \
  -F "$GEN/resources.ap_"

# AAR classes: main-scope AARs next to the app's classes, test-scope AARs next to the tests'
unpack_jars() { # $1 aar root, $2 destination
  for d in "$1"/*; do
    [ -d "$d" ] || continue
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
  done
  return 0
}
unpack_jars "$T/aars" "$T/classes"
unpack_jars "$T/test-aars" "$T/test-classes"
echo "android-build: $(echo "${res_args[@]}" | grep -o -- '-S' | wc -l) AAR res dirs, R packages: ${extra:-none}"

# self-signed certificate for the Wikipedia stand-in (stubs/wikipedia); the tests' JVM trusts it
[ -f "$T/wikipedia.p12" ] || keytool -genkeypair -noprompt -alias wikipedia -keyalg RSA -keysize 2048 \
  -validity 3650 -dname "CN=*.wikipedia.org" -ext "SAN=dns:*.wikipedia.org" -storetype PKCS12 \
  -keystore "$T/wikipedia.p12" -storepass changeit -keypass changeit
