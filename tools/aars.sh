#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (target/aars), merges their classes into the class folders,
# makes R with aapt from the app's and the AARs' resources, and writes Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
framework="$1"
t="$PWD/target"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aar-x" \
    "$t/aar-classes/main" "$t/aar-classes/test"
res_args=()
packages=()
for aar in "$t"/aars/main/*.aar "$t"/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    case "$aar" in
        */aars/test/*) [ -f "$t/aars/main/$name.aar" ] && continue; dest="$t/aar-classes/test" ;;
        *) dest="$t/aar-classes/main" ;;
    esac
    x="$t/aar-x/$name"
    if [ ! -d "$x" ]; then
        mkdir -p "$x" && unzip -qo "$aar" -d "$x"
    fi
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
    if [ "$dest" = "$t/aar-classes/main" ]; then
        [ -d "$x/res" ] && res_args+=(-S "$x/res")
        if [ -s "$x/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)")
        fi
    fi
done
cp -r "$t/aar-classes/main/." "$t/classes/"
cp -r "$t/aar-classes/test/." "$t/test-classes/"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    --extra-packages "$extra" -I "$framework" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<CFG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.vellatra.eschool
CFG
