#!/usr/bin/env bash
# Build step, run by Maven in generate-sources: unpacks the AARs, makes R.java and the resource apk
# with Debian's aapt, and writes the test config by which Robolectric finds the app.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aar/x
mkdir -p $t/aar/x $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=()
pkgs=()
for a in $t/aar/all/*.aar; do
    n=$(basename "$a" .aar)
    d=$t/aar/x/$n
    unzip -qo "$a" -d "$d"
    # The app's AARs go to its classes and resources; the test ones (androidx.test) to the tests.
    if [ ! -e "$t/aar/main/$n.aar" ]; then
        [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d $t/test-classes
        continue
    fi
    [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d $t/classes
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    if [ -d "$d/res" ]; then
        # aapt rejects <id name="x"/>: it reads <item type="id" name="x"/>.
        find "$d/res" -path '*values*' -name '*.xml' \
            -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$d/res")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.telvonor.puzzles
PROPS
