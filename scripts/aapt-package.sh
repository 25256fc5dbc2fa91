#!/usr/bin/env bash
# Links the app's resources plus every unpacked AAR's res/ with Debian's aapt (v1)
# against framework-res.apk (API 29). Writes:
#   target/generated-sources/aapt/**/R.java  (app package + one R per library package)
#   target/resources.ap_                     (binary resource apk for Robolectric)
#   target/test-classes/com/android/tools/test_config.properties
set -euo pipefail
BASE=$1; TARGET=$2; PKG=$3
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
bash "$BASE/scripts/install-tools.sh"

GEN="$TARGET/generated-sources/aapt"
rm -rf "$GEN"; mkdir -p "$GEN"
RES=(-S "$BASE/src/main/res")
EXTRA=()
for d in "$TARGET"/aars/*/; do
  d=${d%/}
  [ -f "$d/AndroidManifest.xml" ] || continue
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p')
  # aapt v1 predates two forms that newer AARs use in res/values*: <id name=".."/> (v1 wants
  # <item type="id" name=".."/>) and a format= on a redeclared android: attr in a declare-styleable.
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
    -e 's#<id \([^>]*[^/]\)/>#<item type="id" \1/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
    -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' {} +
  RES+=(-S "$d/res")
  [ -n "$pkg" ] && [ "$pkg" != "$PKG" ] && EXTRA+=("$pkg")
done
# aapt v1 can't resolve a forward @id/x whose @+id/x comes later in the same layout (material's
# time picker does that): declare every @+id of the libraries up front in a values file.
IDS="$TARGET/aapt-ids/res/values"; mkdir -p "$IDS"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  for ((i = 1; i < ${#RES[@]}; i += 2)); do grep -rhoE '@\+id/[A-Za-z0-9_.]+' "${RES[$i]}" || true; done \
    | sed 's#@+id/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$IDS/ids.xml"
RES+=(-S "$TARGET/aapt-ids/res")
EXTRA_JOINED=$(printf '%s\n' "${EXTRA[@]}" | sort -u | paste -sd: -)
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${RES[@]}" "${ASSETS[@]}" \
  --extra-packages "$EXTRA_JOINED" \
  -J "$GEN" \
  -F "$TARGET/resources.ap_"

CFG="$TARGET/test-classes/com/android/tools"
mkdir -p "$CFG"
{
  echo "android_merged_manifest=$BASE/src/main/AndroidManifest.xml"
  echo "android_resource_apk=$TARGET/resources.ap_"
  echo "android_custom_package=$PKG"
} > "$CFG/test_config.properties"

echo "[aapt] linked $(( ${#RES[@]} / 2 )) res dirs; R for $PKG + $(echo "$EXTRA_JOINED" | tr ':' '\n' | grep -c .) library packages"
