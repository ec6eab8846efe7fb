#!/usr/bin/env bash
# Unpacks the aars that Maven copied into target/aars (and target/test-aars), puts their classes on
# the class path (target/classes, target/test-classes), and makes R and the resource table
# (target/resources.ap_) with Debian's aapt. Called by Maven in generate-sources.
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
unpacked=$target/aar-unpacked
rm -rf "$unpacked" "$target/generated-sources/r"
mkdir -p "$unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

# support-compat first, so androidx.core's copies of the classes both hold win.
aars=$( (ls "$target"/aars/support-compat-*.aar; ls "$target"/aars/*.aar | grep -v /support-compat-) )
for aar in $aars; do
    dir=$unpacked/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
    done
done
for aar in "$target"/test-aars/*.aar; do
    [ -f "$target/aars/$(basename "$aar")" ] && continue
    unzip -qo "$aar" classes.jar -d "$unpacked/test-$(basename "$aar" .aar)"
    unzip -qo "$unpacked/test-$(basename "$aar" .aar)/classes.jar" -d "$target/test-classes"
done

# aapt 1 reads ids only as <item type="id">, and Android 10's framework lacks android:lStar.
res_dirs=()
packages=()
for dir in $(ls -d "$unpacked"/*/ | sort); do
    dir=${dir%/}
    case $(basename "$dir") in test-*) continue ;; esac
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    uses_r=$(unzip -p "$dir/classes.jar" 2>/dev/null | grep -ac "${package//.//}/R\\\$" || true)
    if [ -n "$package" ] && [ "$uses_r" -gt 0 ]; then
        packages+=("$package")
    fi
    case $(basename "$dir") in support-compat-*) continue ;; esac
    [ -d "$dir/res" ] || continue
    find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i \
        -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
        -e '/<attr name="android:lStar"/d' {} +
    res_dirs+=(-S "$dir/res")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-crunch --target-sdk-version 28 \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$base/src/main/res" "${res_dirs[@]}" -A "$base/src/main/assets" \
    -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"
