#!/usr/bin/env bash
# Builds the Android side that Maven cannot: links src/main/res, the assets and the AARs' resources
# with Debian's aapt2 at package id 0x79 (ids pinned to the hand-written R.java), writes the R classes
# of the AARs, unpacks the AARs' classes and writes the config that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
out=target/aapt
java=target/generated-sources/aapt
pkg=com.alvalin.tws.phoneside.plugin.band2.pair
rm -rf "$out" "$java"
mkdir -p "$out" "$java" target/classes target/test-classes/com/android/tools

# One stable id a line, from R.java's nested classes and int fields.
perl -ne '$t = $1 if /class (\w+) \{/; printf "%s:%s/%s = 0x%08x\n", "'$pkg'", $t, $1, $2 if /int (\w+) = (\d+);/' \
    src/main/java/com/alvalin/tws/phoneside/plugin/band2/pair/R.java > "$out/ids.txt"

aapt2 compile --dir src/main/res -o "$out/app.zip"
zips=("$out/app.zip")
# Compile-scope AARs go to the main classes, test-scope ones to the test classes.
for dir in aar:classes aar-test:test-classes; do
    for aar in target/${dir%%:*}/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        mkdir -p "$out/$name"
        (cd "$out/$name" && jar xf "$top/$aar")
        [ ! -f "$out/$name/classes.jar" ] || (cd "target/${dir#*:}" && jar xf "$top/$out/$name/classes.jar")
        if [ -n "$(ls -A "$out/$name/res" 2>/dev/null)" ]; then
            aapt2 compile --dir "$out/$name/res" -o "$out/$name.zip"
            zips+=("$out/$name.zip")
        fi
    done
done

aapt2 link -o "$out/res.apk" --manifest src/main/AndroidManifest.xml -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --package-id 0x79 --allow-reserved-package-id --stable-ids "$out/ids.txt" \
    --java "$java" --custom-package com.airbnb.lottie --extra-packages android.support.v7.appcompat \
    "${zips[@]}"

cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/$out/res.apk
android_custom_package=$pkg
PROPS
