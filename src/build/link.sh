#!/usr/bin/env bash
# Run by Maven in generate-sources, after the AARs were copied to target/aar: puts each AAR's
# classes on the class path (androidx.test's on the tests' one), links the app's resources with
# theirs in one aapt call (R for every package) and tells Robolectric where the app is.
set -euo pipefail
cd "$(dirname "$0")/../.."
t=$PWD/target
res=()
pkgs=()
for aar in "$t"/aar/*.aar; do
    d=${aar%.aar}
    rm -rf "$d"
    unzip -q -o "$aar" -d "$d"
    case $(basename "$d") in
        androidx.test*) out=$t/test-classes ;;
        *) out=$t/classes ;;
    esac
    mkdir -p "$out"
    if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$out"; fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
    if [ -d "$d/res" ]; then
        # aapt 1 reads neither the <id/> shorthand nor API 31's android:lStar.
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' {} +
        res+=(-S "$d/res")
    fi
done
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$t/generated-sources/r" -F "$t/app.apk"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<END
android_resource_apk=$t/app.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.tv.igratv
END
