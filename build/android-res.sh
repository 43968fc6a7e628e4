#!/usr/bin/env bash
# Run by Maven (generate-sources) from the project root. Maven puts no AAR on a class path, so this
# unpacks the AARs that maven-dependency-plugin copied: their classes go into target/classes (the
# test-only ones into target/test-classes), and aapt links src/main/res with their res into
# target/resources.ap_ (read by Robolectric) and writes R for the app and for each AAR package.
set -euo pipefail
t=target
unpack() { # $1: folder of copied AARs, $2: where they unpack, $3: classes folder
  mkdir -p "$3"
  for aar in "$1"/*.aar; do
    d=$2/$(basename "$aar" .aar)
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$3" -x 'META-INF/*' || [ $? = 11 ]; fi
    done
  done
}
unpack $t/aars $t/aar $t/classes
unpack $t/test-aars $t/test-aar $t/test-classes

res=() pkgs=()
for d in $t/aar/*; do
  if [ -d "$d/res" ]; then
    # aapt 1 takes no <id name="x"/> where it expects an item.
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
