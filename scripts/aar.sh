#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes on the class path and,
# for the main build, makes R and the resource apk with Debian's aapt.
# Usage: aar.sh TARGET_DIR main|test
set -e
target=$1; kind=$2
aars=$target/aars-$kind; out=$target/aar-$kind
classes=$target/classes; [ "$kind" = test ] && classes=$target/test-classes
mkdir -p "$out" "$classes"
for a in "$aars"/*.aar; do
  [ -e "$a" ] || continue
  d=$out/$(basename "$a" .aar)
  rm -rf "$d"; unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -e "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$classes"
  done
done
[ "$kind" = main ] || exit 0
res=(); pkgs=()
for d in "$out"/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# The app keeps its own com.soltatro.Manifest (the permission names) in src/main/java.
rm -f "$target/generated-sources/r/com/soltatro/Manifest.java"
