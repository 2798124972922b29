#!/bin/bash
# Unpacks the AAR dependencies (classes onto the class path, res merged), then has Debian's
# aapt build the app's resource table and R (final ids) from res/ and the manifest, and
# writes the config with which Robolectric finds the resources, manifest and assets.
set -e
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aapt" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/aapt" "$T/classes" "$T/generated-sources/r" "$T/robolectric/com/android/tools"

RES_ARGS=()
PACKAGES=()
for aar in "$T"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -o -q "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -o -q "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -o -q "$jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null; done
    if [ -d "$dir/res" ]; then
      # aapt links against Android 10's framework: drop what needs a newer one
      find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\)' -exec rm -rf {} +
      sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]*)">[^<]*</id>#<item type="id" name="\1"/>#g' "$dir"/res/values/values.xml 2>/dev/null || true
      python3 build/dedupe-styleable.py "$dir/res/values/values.xml"
      grep -rlE 'android:(lStar|fontVariationSettings|ttcIndex)' "$dir/res" | xargs -r sed -i -E '/android:(lStar|fontVariationSettings|ttcIndex)/d'
    fi
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
    PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

aapt package -f --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" -A src/main/assets \
  -I "$FRAMEWORK" -J "$T/aapt" -F "$T/resources.ap_"

# this aapt writes one flat R.java; the app and every library package get a copy of it
R_JAVA=$(find "$T/aapt" -name R.java | head -1)
for package in com.sys.cardvr "${PACKAGES[@]}"; do
  out="$T/generated-sources/r/${package//.//}"
  mkdir -p "$out"
  sed "s/^package .*;/package $package;/" "$R_JAVA" > "$out/R.java"
done

cat > "$T/robolectric/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.sys.cardvr
PROPS
