#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar, puts their classes on the
# class path (target/classes; androidx.test's monitor on the test class path) and runs Debian's
# aapt over the app's res and every AAR's res: R.java for the app and each AAR package, and the
# resources.ap_ that Robolectric reads.
set -euo pipefail
base=$1; target=$2
aars=$target/aar; gen=$target/generated-sources/r; classes=$target/classes
mkdir -p "$gen" "$classes" "$target/test-aar-classes" "$target/res-out"
res_args=(); pkgs=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar); dir=$aars/$name
  [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    if [ "$name" = test-monitor ]; then
      unzip -qo "$dir/classes.jar" -d "$target/test-aar-classes" -x 'META-INF/*'
    else
      unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
    fi
  fi
  [ "$name" = test-monitor ] && continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res"); pkgs+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$target/res-out/resources.ap_" --extra-packages "$extra" 2>&1 \
  | grep -v -e "no default translation" -e "has no default translation" -e "^ *$" || true
test -f "$gen/com/dorvatix/platform/drinkingwar/R.java"
