#!/usr/bin/env bash
# Build step, run by pom.xml before compiling: jetifies appintro, puts the classes of every AAR
# on the class path (target/classes), and has aapt make R and the resource apk from the app's
# resources and the AARs'. Then tells Robolectric where they are.
set -euo pipefail
T=$PWD/target
A=$T/aar
java -cp "$JETIFIER_CP" tools/Jetify.java $A/appintro-4.1.0.aar $A/appintro-jetified.aar
rm $A/appintro-4.1.0.aar
res=()
pkgs=()
for aar in $A/*.aar; do
    d=${aar%.aar}
    rm -rf "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes -x 'META-INF/*'
    done
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
done
mkdir -p $T/generated-sources/r $T/classes/com/android/tools
aapt package -f -m --auto-add-overlay --non-constant-id -J $T/generated-sources/r \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.valdafen.radio.islam
PROPS
