#!/usr/bin/env bash
# Android resource step of the Maven build (generate-sources): unpacks the Support Library AARs
# (their classes go on the class path, their res/ into aapt), compiles the app's resources with
# Debian's aapt into R.java and a resource apk, and tells Robolectric where the apk is.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar/unpacked" "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=() pkgs=()
for kind in main test; do
    dest="$t/classes"; [ "$kind" = test ] && dest="$t/test-classes"
    for aar in "$t/aar/$kind"/*.aar; do
        [ -e "$aar" ] || continue
        u="$t/aar/unpacked/$(basename "$aar" .aar)"
        mkdir -p "$u" && unzip -qo "$aar" -d "$u"
        [ -f "$u/classes.jar" ] && unzip -qo "$u/classes.jar" -d "$dest"
        if [ "$kind" = main ]; then
            [ -d "$u/res" ] && res+=(-S "$u/res")
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$u/AndroidManifest.xml" | head -n 1)")
        fi
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -F "$t/app-resources.apk" -J "$t/generated-sources/r"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$PWD/$t/app-resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
EOF
