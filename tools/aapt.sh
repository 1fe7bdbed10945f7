#!/usr/bin/env bash
# Compiles the app's resources with Debian's aapt v1 together with the res/ of every AAR that
# android-libs unpacked: writes R.java for the app and each library package, the resource APK (.ap_)
# with the merged assets, and Robolectric's com/android/tools/test_config.properties pointing at them.
set -euo pipefail
app=$1       # the app module dir (sources live one level up)
libs=$2      # android-libs/target
target=$app/target
root=$(cd "$app/.." && pwd)
manifest=$root/src/main/AndroidManifest.xml
gen=$target/generated-sources/r
rm -rf "$gen" "$target/merged-assets" "$target/resources.ap_"
mkdir -p "$gen" "$target/merged-assets" "$target/generated-test-resources/com/android/tools"

res_args=(-S "$root/src/main/res")
packages=()
while read -r dir package; do
    res_args+=(-S "$dir")
    packages+=("$package")
done < "$libs/aar-res.txt"
while read -r dir; do
    cp -r "$dir"/. "$target/merged-assets/"
done < "$libs/aar-assets.txt"
[ -d "$root/src/main/assets" ] && cp -r "$root/src/main/assets"/. "$target/merged-assets/"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$manifest" -I /usr/share/android-framework-res/framework-res.apk \
    "${res_args[@]}" -A "$target/merged-assets" --extra-packages "$extra" \
    -J "$gen" -F "$target/resources.ap_"

cat > "$target/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_custom_package=pis.android.rssplayer.androidtv
PROPS
