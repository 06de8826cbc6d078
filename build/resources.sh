#!/usr/bin/env bash
# Unpacks the AARs, compiles res/ with Debian's aapt 1 into R classes and the
# resource table Robolectric loads, and builds the Zinnia JNI glue.
# Usage: build/resources.sh <framework-res.apk> <build directory>
set -euo pipefail
framework=$1
out=$2
aars=$out/aar
mkdir -p "$aars" "$out/classes" "$out/generated-sources/r" "$out/native"

res_args=()
packages=org.solvonex.recognizer
for aar in "$out"/aars/*.aar; do
  [ -e "$aar" ] || continue
  dir=$aars/$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # aapt 1 does not know aapt2's <id name="x"/> form.
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
  fi
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out/classes" -x 'META-INF/*' > /dev/null
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  fi
done

# AARs that only the tests use (Robolectric's androidx.test) go to the test classes.
mkdir -p "$out/test-classes"
for aar in "$out"/test-aars/*.aar; do
  [ -e "$aar" ] && [ ! -e "$out/aars/$(basename "$aar")" ] || continue
  unzip -q -o -p "$aar" classes.jar > "$out/test-aar.jar"
  unzip -q -o "$out/test-aar.jar" -d "$out/test-classes" -x 'META-INF/*'
  rm -f "$out/test-aar.jar"
done

aapt package -f -m --auto-add-overlay \
  -J "$out/generated-sources/r" \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" \
  --extra-packages "$packages" \
  -I "$framework" \
  -F "$out/resources.ap_"

if [ -f src/main/c/zinnia_jni.c ]; then
  jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" \
    -o "$out/native/libzinnia_jni.so" src/main/c/zinnia_jni.c -lzinnia
fi
