#!/usr/bin/env bash
# Unpacks the AARs that android-libs/pom.xml copied to TARGET/aar: classes.jar and libs/*.jar go into
# TARGET/classes (the module's output, so on the app's class path); each res/ dir with its package is
# listed in TARGET/aar-res.txt and each assets/ dir in TARGET/aar-assets.txt for aapt.
# The support library's res clash with androidx core in aapt: those stay out (Fresco needs only its classes).
set -euo pipefail
target=$1
rm -rf "$target/aar-unpacked"
mkdir -p "$target/aar-unpacked" "$target/classes"
: > "$target/aar-res.txt"
: > "$target/aar-assets.txt"
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar-unpacked/$name"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    case "$name" in com.android.support.*|android.arch.*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        echo "$dir/res $package" >> "$target/aar-res.txt"
    fi
    if [ -d "$dir/assets" ]; then
        echo "$dir/assets" >> "$target/aar-assets.txt"
    fi
done
