#!/usr/bin/env bash
# Build step (run by the pom in generate-sources): makes R.java and the resources APK with Debian's aapt
# from src/main/res and every unpacked AAR's res/, puts each AAR's classes.jar onto the class path
# (target/classes), and tells Robolectric where the resources are (test_config.properties).
set -euo pipefail
target=${1:-target}
top=$(cd "$(dirname "$0")/.." && pwd)
cd "$top"
framework=/usr/share/android-framework-res/framework-res.apk
gen="$target/generated-sources/r"
mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools"

# each AAR unpacked once, in a folder of its own (group/artifact/version keeps same-named ones apart)
find "$target/aar-files" -name '*.aar' | sort | while IFS= read -r aar; do
    dir="$target/aars/${aar#"$target/aar-files/"}"
    dir="${dir%.aar}"
    [ -d "$dir" ] || { mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"; }
done

res_args=(-S src/main/res)
packages="com.soldaren.common:com.soldaren.ringtone:com.soldaren.slidevideo:com.soldaren.template:com.soldaren.videodesk:com.belrolia.mengliao"
while IFS= read -r manifest; do
    dir=$(dirname "$manifest")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)
        [ -n "$pkg" ] && packages="$packages:$pkg"
    fi
done < <(find "$target/aars" -name AndroidManifest.xml | sort)

asset_args=()
[ -d src/main/assets ] && asset_args=(-A src/main/assets)
rm -rf "$gen"/*
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml "${res_args[@]}" \
    "${asset_args[@]}" -I "$framework" --extra-packages "$packages" -F "$target/resources.ap_"

# each AAR's jars once into target/classes; the stamp lives there too, so a wiped target/classes is filled anew
stamps="$target/classes/META-INF/aar-stamps"
mkdir -p "$stamps"
find "$target/aars" -name classes.jar | sort | while IFS= read -r jar; do
    dir=$(dirname "$jar")
    stamp="$stamps/$(echo "${dir#"$target/aars/"}" | tr '/' '_')"
    [ -f "$stamp" ] && continue
    find "$dir" -name '*.jar' | while IFS= read -r j; do unzip -qo "$j" -d "$target/classes"; done
    touch "$stamp"
done

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(cd "$target" && pwd)/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_custom_package=com.soldaren.wallpaper
PROPS
