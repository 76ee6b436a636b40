#!/usr/bin/env bash
# Runs inside the Maven build (generate-sources): puts the classes of the unpacked AARs on the
# class paths (target/classes), makes R.java with aapt for the app and the AARs' packages, the
# resources APK Robolectric reads, and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/generated-sources/r
res=(-S src/main/res)
pkgs=()
for f in $T/aar/*.aar; do
  aar=$T/aar/$(basename "$f" .aar)
  [ -d "$aar" ] && [ "$aar" -nt "$f" ] || { rm -rf "$aar"; unzip -qo "$f" -d "$aar"; }
  if [ -f "$aar/classes.jar" ]; then (cd $T/classes && unzip -qo "../../$aar/classes.jar" -x "META-INF/*" 2>/dev/null) || [ $? = 11 ]; fi  # 11: an empty jar
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res+=(-S "$aar/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_
# The project keeps its own cn/com/valmevo/qcxtaxisj/Manifest.java.
find $T/generated-sources/r -name Manifest.java -delete
mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=cn.com.valmevo.qcxtaxisj
PROPS
