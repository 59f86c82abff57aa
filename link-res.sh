#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin): unpacks the AARs copied to target/aars, their
# classes into target/classes and their res/ for aapt, which makes R for the app and each library
# and the resource apk that Robolectric reads through test_config.properties.
set -euo pipefail
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=(-S src/main/res)
pkgs=()
for aar in $t/aars/*.aar; do
    d=$t/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    if [ -d "$d/res" ]; then
        # aapt 10 rejects <id name=...> in values: the same id as an item
        for f in $(grep -rl '<id name=' "$d/res" || true); do
            sed -i 's/<id name=/<item type="id" name=/g' "$f"
        done
        res+=(-S "$d/res")
    fi
done
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -M src/main/AndroidManifest.xml -A src/main/assets "${res[@]}" -J $t/generated-sources/r \
    -F $t/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" \
    "$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
