#!/usr/bin/env bash
# Unpacks the support-library AARs onto the class path and runs Debian's aapt: R.java and target/resources.ap_.
set -euo pipefail
exec </dev/null # never touch stdin (it may belong to the start, run by the same mvn call)
base=$1 target=$2 aapt=$3 fwres=$4
gen="$target/generated-sources/r"
rm -rf "$gen" "$target/aar/x"; mkdir -p "$gen" "$target/classes" "$target/test-classes"
res_args=(-S "$base/src/main/res"); pkgs=()
for kind in main test; do
  dest="$target/classes"; [ "$kind" = test ] && dest="$target/test-classes"
  for aar in "$target/aar/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    x="$target/aar/x/$kind/$(basename "$aar" .aar)"; mkdir -p "$x"; unzip -qo "$aar" -d "$x"
    for j in "$x/classes.jar" "$x"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$dest"; rm -f "$dest/META-INF/MANIFEST.MF"; fi
    done
    [ "$kind" = main ] || continue
    if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then res_args+=(-S "$x/res"); fi
    if [ -s "$x/R.txt" ]; then pkgs+=("$(tr '\n' ' ' < "$x/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')"); fi
  done
done
args=(package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}"
      -I "$fwres" -J "$gen" -F "$target/resources.ap_")
[ -d "$base/src/main/assets" ] && args+=(-A "$base/src/main/assets")
pkgs+=(com.dravalor.liblite) # the wallet library reads the same resources through its own R
args+=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
"$aapt" "${args[@]}"
# the source tree keeps its own hand-written Manifest.java (the permission names)
rm -f "$gen/za/co/brivevik/android/app/Manifest.java"
