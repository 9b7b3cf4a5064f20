#!/bin/bash
# app module, generate-sources. $1 = app dir, $2 = deps/target/aar, $3 = app/target.
# aapt over app res + every AAR's res -> target/resources.ap_ (Robolectric's android_resource_apk)
# and R.java for the app and every AAR package with resources (library code reads e.g. androidx.core.R$id).
set -euo pipefail
app=$1; aars=$2; out=$3
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f $FW ]; then
  (apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res) >/dev/null
fi
gen=$out/generated-sources/r; rm -rf "$gen" && mkdir -p "$gen"
args=(); pkgs=()
for d in "$aars"/*/*/; do
  [ -s "$d/R.txt" ] || continue
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -d "$d/res" ]; then args+=(-S "$d/res"); fi
done
aapt package -f -m --auto-add-overlay --min-sdk-version 26 --target-sdk-version 35 \
  -M "$app/src/main/AndroidManifest.xml" -S "$app/src/main/res" "${args[@]}" \
  -I $FW --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" -J "$gen" -F "$out/resources.ap_"
