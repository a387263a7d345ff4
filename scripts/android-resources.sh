#!/usr/bin/env bash
# Part of the Maven build (generate-sources): unpacks the AAR/apklib libraries that Maven copied to
# target/libs, puts their classes on the class path (target/classes), and runs Debian's aapt to make
# R.java for the app and each library package and the resource apk that Robolectric loads.
set -euo pipefail
base=$1
target=$base/target
out=$target/unpacked
mkdir -p "$out" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res=(-S "$base/src/main/res")
pkgs=()
for f in "$target"/libs/*.aar "$target"/libs/*.apklib; do
  d=$out/$(basename "$f")
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"; fi
  # An apklib is built from its sources; the old support jar in its libs/ stays out.
  if [ "${f%.aar}" != "$f" ]; then
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$target/classes"
    done
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
# The app keeps its own com.gardafen.android.Manifest (the custom permission), so aapt's copy goes.
rm -f "$target/generated-sources/r/com/gardafen/android/Manifest.java"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.gardafen.android
PROPS
