#!/usr/bin/env bash
# Run by the build (generate-sources): unpacks the AARs that Maven copied, puts their classes with the
# app's own (as an APK holds them), lets aapt make R for the app and every AAR package and the resource
# apk that Robolectric reads, and makes the stand-in server's self-signed certificate.
# Usage: scripts/prepare-android.sh <target dir> <framework-res.apk>
set -euo pipefail
cd "$(dirname "$0")/.."
out=$1
framework=$2
mkdir -p "$out/generated-sources/r" "$out/classes" "$out/test-classes/com/android/tools"
res=()
pkgs=()
for f in "$out"/aar/*.aar; do
    d="${f%.aar}"
    mkdir -p "$d"
    (cd "$d" && jar xf "$f")
    case "$d" in */androidx.test.*) continue ;; esac
    if [ -f "$d/classes.jar" ]; then (cd "$out/classes" && jar xf "$d/classes.jar"); fi
    if [ -d "$d/res" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -J "$out/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --auto-add-overlay --extra-packages "$extra" -I "$framework" -F "$out/app.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.quarolor.cedarc\n' \
    "$out/app.ap_" "$PWD/src/main/AndroidManifest.xml" > "$out/test-classes/com/android/tools/test_config.properties"
if [ ! -f "$out/stub-server.p12" ]; then
    names=$(sed -n 's/^127[.0-9]* *//p' stubs/hosts | tr ' ' '\n' | grep . | sed 's/^/dns:/' | paste -sd,)
    keytool -genkeypair -alias stub -keyalg RSA -validity 3650 -dname CN=study-servers -ext "SAN=$names" \
        -keystore "$out/stub-server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
fi
