#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of the AAR dependencies on the
# class path and links the app's resources with Debian's aapt into target/resources.ap_,
# generating the library R classes. Usage: android-prepare.sh <project dir> <target dir>
set -euo pipefail
cd "$1"
T=$2
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/lib-res" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/lib-res" "$T/generated-sources/r" "$T/classes" "$T/test-classes"

# unzip an AAR and its jars into a class folder
unpack() {
  local d=$T/aar/$(basename "$1" .aar)
  unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*'
  done
  return 0
}

packages=()
res=()
for aar in "$T"/aars/main/*.aar; do
  unpack "$aar" "$T/classes"
  n=$(basename "$aar" .aar)
  d=$T/aar/$n
  # material's res needs aapt2 (<macro>); nothing in the app inflates a material widget
  if [ -d "$d/res" ] && [ -s "$d/R.txt" ] && [[ $n != material-* ]]; then
    cp -r "$d/res" "$T/lib-res/$n"
    find "$T/lib-res/$n" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e '/android:lStar/d' {} +
    packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
    res+=(-S "$T/lib-res/$n")
  fi
done
for aar in "$T"/aars/test/*.aar; do
  unpack "$aar" "$T/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" --custom-package com.beltatia.cloudproxy --extra-packages "$extra" \
  -F "$T/resources.ap_"

# the checked-in R classes stay
rm -f "$T/generated-sources/r/com/beltatia/cloudproxy/R.java" "$T/generated-sources/r/androidx/fragment/R.java"
# android:lStar (API 31) is not in this framework: alias the app attribute's index
find "$T/generated-sources/r" -name R.java -exec sed -i \
  's/^\(\s*\)public static final int ColorStateListItem_lStar=\([0-9]*\);/&\n\1public static final int ColorStateListItem_android_lStar=\2;/' {} +
