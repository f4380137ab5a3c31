#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AARs that copy-dependencies put in
# target/aars, links the resources of the AARs and the app with aapt2 into target/resources.ap_
# and the R classes, writes Robolectric's test_config.properties, and builds stubs/native with gcc.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/flat
mkdir -p $T/aar $T/flat $T/classes $T/generated-sources/r $T/test-classes/com/android/tools $T/native
fw=/usr/share/android-framework-res/framework-res.apk
res=()
pkgs=()
for f in $T/aars/*.aar; do
  n=$(basename "$f" .aar)
  d=$T/aar/$n
  unzip -q -o "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes -x 'META-INF/*'
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    aapt2 compile --dir "$d/res" -o $T/flat/$n.zip
    res+=(-R $T/flat/$n.zip)
  fi
done
aapt2 compile --dir src/main/res -o $T/flat/app.zip
pkgs+=(com.v2ray.ang)
ids=()
[ -f src/main/stable-ids.txt ] && ids=(--stable-ids src/main/stable-ids.txt)
aapt2 link --auto-add-overlay --min-sdk-version 23 --target-sdk-version 34 \
  --manifest src/main/AndroidManifest.xml -A src/main/assets "${res[@]}" -R $T/flat/app.zip "${ids[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I $fw \
  --java $T/generated-sources/r -o $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.alrito.pro
P
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}
for c in stubs/native/*.c; do
  [ -f "$c" ] || continue
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" "$c" -o $T/native/lib$(basename "$c" .c).so
done
