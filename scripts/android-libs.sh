#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar: their classes go to
# target/classes, their res is compiled with ours by Debian's aapt into R classes
# (target/generated-sources/r) and a resource table (target/resources.ap_) for Robolectric.
# The test-scope AARs (target/aar-test) only give classes to target/test-classes.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-x
mkdir -p $T/aar-x $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=(-S stubs/res)
pkgs=com.garlelio.absdk
for aar in $T/aar/*.aar; do
    d=$T/aar-x/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes -x 'META-INF/*'
    done
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    if [ -d "$d/res" ]; then
        # aapt2-only syntax that the old aapt rejects
        find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$d/res")
    fi
done
# Test-only AARs (Robolectric's androidx.test): classes only, for the test class path
for aar in $T/aar-test/*.aar; do
    [ -f "$aar" ] && unzip -p "$aar" classes.jar > $T/aar-x/test.jar && unzip -q -o $T/aar-x/test.jar -d $T/test-classes -x 'META-INF/*'
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" \
    -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<EOP
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.garlelio.plug
EOP
