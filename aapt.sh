#!/usr/bin/env bash
# Run by Maven in generate-sources. Puts the classes of the AARs in target/aar on the class paths
# (androidx ones, which only Robolectric brings, on the test class path), makes R for the app and
# for each library whose classes read their own R with Debian's aapt, and tells Robolectric where
# the manifest and the resources are.
set -eu
cd "$(dirname "$0")"
t=$PWD/target
rm -rf "$t/aar-x"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/aapt"
res=() manifests=()
for aar in "$t"/aar/*.aar; do
    x=$t/aar-x/$(basename "$aar" .aar)
    mkdir -p "$x"
    unzip -qo "$aar" -d "$x"
    out=$t/classes
    case $(basename "$aar") in androidx.*) out=$t/test-classes ;; esac
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
    done
    if [ -d "$x/res" ]; then res+=(-S "$x/res"); fi
    manifests+=("$x/AndroidManifest.xml")
done
packages=()
for manifest in "${manifests[@]}"; do
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)
    if grep -rlqaF "${package//.//}/R\$" "$t/classes"; then packages+=("$package"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    -J "$t/generated-sources/aapt" --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=grant.sdcard.thumbnail.recovery
EOF
