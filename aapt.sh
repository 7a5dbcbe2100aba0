#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that copy-dependencies left in target/aar into
# the class folders, then Debian's aapt makes R and the resource package that Robolectric loads.
set -e
cd target
res=(-S ../src/main/res) packages=
for a in aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
  case $a in aar/androidx.test*) unzip -qo "$d/classes.jar" -d test-classes; continue ;; esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d classes
  [ -d "$d/res" ] && res+=(-S "$d/res")
  packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p;T;q' "$d/AndroidManifest.xml")
done
mkdir -p r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -J r -M ../src/main/AndroidManifest.xml "${res[@]}" \
  --extra-packages "${packages#:}" -I /usr/share/android-framework-res/framework-res.apk -F app.apk
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=oryx.tecna.locateme\n' \
  "$PWD/../src/main/AndroidManifest.xml" "$PWD/app.apk" > test-classes/com/android/tools/test_config.properties
