#!/usr/bin/env bash
# Makes the Android parts that Maven can't: unpacks each AAR that the build lists (its classes go to
# the class output, its res to aapt), then runs Debian's aapt once to make R for the app and for every
# library package, and the resource table (resources.ap_) that Robolectric reads.
# Usage: android-res.sh <basedir> <build dir>
set -euo pipefail
base=$1; out=$2
aars=$out/aars.txt; work=$out/aar; classes=$out/classes; gen=$out/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$work" "$classes" "$gen"
stamp=$work/.stamp
if [ ! -f "$stamp" ] || [ "$aars" -nt "$stamp" ]; then
  rm -rf "$work"; mkdir -p "$work"
  tr ':' '\n' < "$aars" | grep '\.aar$' | sort -u | while read -r aar; do
    name=$(basename "$aar" .aar)
    d=$work/$name; mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$classes" -x 'META-INF/*' 2>/dev/null || true
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$classes" -x 'META-INF/*' 2>/dev/null || true; done
    if [ -d "$d/res" ]; then
      # aapt v1 can't read three forms that newer AARs use: mend the unpacked copies.
      find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
      find "$d/res" -path '*values*' -name '*.xml' -exec perl -pi -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="$1"#g; s#(<attr name="android:[^"]*")\s+format="[^"]*"#$1#g' {} +
      find "$d/res" -path '*layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
  done
  touch "$stamp"
fi
args=(); pkgs=()
for d in "$work"/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${args[@]}" \
  --extra-packages "$extra" -I "$framework" -J "$gen" -F "$out/resources.ap_"
