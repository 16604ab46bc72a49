#!/usr/bin/env bash
# Does the Android build's resource step for Maven: unpacks the library AARs, puts their classes on
# the class path, compiles the app's and the libraries' resources with aapt into R and
# target/resources.ap_, and tells Robolectric where the manifest and the resources are.
set -euo pipefail
framework=$1
top=$(cd "$(dirname "$0")/.." && pwd)
t=$top/target
rm -rf "$t/aar" "$t/assets" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/assets" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"

unpack() { # aar file, dir its classes go to
    local d=$t/aar/$(basename "$1" .aar)
    mkdir -p "$d" && unzip -q -o "$1" -d "$d"
    # aapt 10 doesn't know the <id name="x"/> shorthand of newer libraries.
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qq -o "$j" -x 'META-INF/*' -d "$2"
    done
    true
}
for a in "$t"/aars/*.aar; do unpack "$a" "$t/classes"; done
for a in "$t"/test-aars/*.aar; do [ -f "$a" ] && unpack "$a" "$t/test-classes"; done

res=(-S "$top/src/main/res")
pkgs=()
[ -d "$top/src/main/assets" ] && cp -r "$top/src/main/assets/." "$t/assets/"
for d in "$t"/aar/*/; do
    # The old support library is here only for iconify's classes: its resources clash with androidx.
    case $d in */support-compat-*) continue;; esac
    [ -d "$d/assets" ] && cp -rn "$d/assets/." "$t/assets/"
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-crunch -M "$top/src/main/AndroidManifest.xml" "${res[@]}" \
    -A "$t/assets" -I "$framework" -J "$t/generated-sources/r" --extra-packages "$extra" \
    -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=mobile.safaryab.charterflight
PROPS
