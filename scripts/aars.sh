#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin has copied the AARs:
#   target/aars/main/*.aar  main scope (compile + runtime)
#   target/aars/all/*.aar   every scope; those not in main/ are test-only
# Maven puts no AAR on a class path, so this script
#   1. unpacks each AAR into target/aar/<name>/ and its classes.jar (and libs/*.jar) into
#      target/classes (main) or target/test-classes (test-only),
#   2. rewrites <id name="x"/> in AAR values*.xml as <item type="id" name="x"/> (aapt v1 rejects the former),
#   3. runs aapt over src/main/res plus every AAR's res: R.java for the app and each AAR package in
#      target/generated-sources/r, resources in target/resources.ap_,
#   4. writes com/android/tools/test_config.properties (Robolectric's) into target/test-classes.
# Re-running over an existing target/ is fine.
set -euo pipefail

base=$(cd "${1:-.}" && pwd)
target=${2:-$base/target}
fw=/usr/share/android-framework-res/framework-res.apk

command -v aapt >/dev/null || { echo "aapt not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$fw" ] || { echo "$fw not found (apt-get install android-framework-res)" >&2; exit 1; }

mkdir -p "$target/classes" "$target/test-classes" "$target/aar" "$target/generated-sources/r"

unpack() { # $1 = aar file, $2 = class output dir
  local aar=$1 out=$2 name dir
  name=$(basename "$aar" .aar)
  dir=$target/aar/$name
  rm -rf "$dir"
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  if [ -d "$dir/res" ]; then
    find "$dir/res" -path '*/values*/*.xml' -exec \
      sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
  fi
  return 0
}

res_args=()
pkgs=()
for aar in "$target"/aars/all/*.aar; do
  [ -e "$aar" ] || continue
  if [ -e "$target/aars/main/$(basename "$aar")" ]; then
    unpack "$aar" "$target/classes"
  else
    unpack "$aar" "$target/test-classes"
  fi
  dir=$target/aar/$(basename "$aar" .aar)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
  fi
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$fw" \
  -S "$base/src/main/res" "${res_args[@]}" \
  ${extra:+--extra-packages "$extra"} \
  "${assets[@]}" \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_"

cfg=$target/test-classes/com/android/tools
mkdir -p "$cfg"
merged_assets=$base/src/main/assets
cat > "$cfg/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$merged_assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.veldario
EOF
