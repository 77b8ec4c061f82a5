#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the AAR dependencies that
# maven-dependency-plugin copied into target/aars (their classes into target/classes, test AARs
# into target/test-classes) and links the app's resources with theirs through aapt, which writes
# target/resources.ap_ and the R classes. $1 is the framework-res.apk to link against.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=(-S src/main/res)
pkgs=()
for kind in main test; do
  out="$t/classes"
  [ "$kind" = test ] && out="$t/test-classes"
  for aar in "$t/aars/$kind"/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar)
    [ "$kind" = test ] && [ -f "$t/aars/main/$name.aar" ] && continue
    d="$t/aar-x/$name"
    unzip -qo "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ "$kind" = main ] && [ -d "$d/res" ]; then
      # aapt v1 does not know the short <id name="x"/> form
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
      res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$1" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_" "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
