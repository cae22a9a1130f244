#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the unpacked AARs' classes on the class path, links the
# app's resources with theirs through Debian's aapt into target/resources.ap_, generates the
# library packages' R classes, and tells Robolectric where the linked resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/generated-sources/aapt $t/test-classes/com/android/tools
for a in $t/aar-files/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  [ -d "$d" ] || { mkdir -p "$d" && unzip -qo "$a" -d "$d"; }
done
res=(-S src/main/res)
pkgs=()
for d in $t/aar/*/; do
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $t/classes
  done
  [ -d "$d"res ] && [ -n "$(ls -A "$d"res)" ] && res+=(-S "$d"res)
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)
  [ -n "$p" ] && [ -d "$d"res ] && pkgs+=("$p")
done
extra=$(printf '%s\n' "${pkgs[@]}" | grep -vx 'com.cyrovo.contacts' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/aapt --extra-packages "$extra" -F $t/resources.ap_
python3 scripts/swap-types.py $t/resources.ap_ $t/generated-sources/aapt
# the first commit's own R classes stay the ones compiled
rm -f $t/generated-sources/aapt/com/cyrovo/contacts/R.java $t/generated-sources/aapt/androidx/recyclerview/R.java
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.cyrovo.contacts
P
