#!/bin/bash
# Build step of an app module: unpacks the AARs that Maven copied into target/aars (main) and
# target/test-aars (tests), puts their classes where javac and the tests find them, and has aapt
# make R and target/resources.ap_ from the app's and the AARs' resources.
# Usage: android-resources.sh <app module dir>
set -euo pipefail
cd "$1"
T=target
MANIFEST=src/main/AndroidManifest.xml

# Skip when nothing is newer than the last output.
if [ -f $T/resources.ap_ ] && [ -d $T/classes/android ] &&
   [ -z "$(find $MANIFEST src/main/res src/main/assets $T/aars $T/test-aars -newer $T/resources.ap_ 2>/dev/null | head -1)" ]; then
    exit 0
fi

mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/unpacked
res_args=()
packages=()
unpack() {  # <aar> <classes dir>
    local dir=$T/unpacked/$(basename "$2")/$(basename "$1" .aar)
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    if [ "$2" = $T/classes ]; then
        [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
    return 0
}
for aar in $T/aars/*.aar; do unpack "$aar" $T/classes; done
for aar in $T/test-aars/*.aar; do [ -f "$aar" ] && unpack "$aar" $T/test-classes; done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M $MANIFEST -S src/main/res "${res_args[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_manifest=$(pwd)/$MANIFEST
EOF
